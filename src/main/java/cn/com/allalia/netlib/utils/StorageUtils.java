/*
 * Saves one object per class as Gson JSON in SpUtils, keyed by the class's full name, and loads it
 * back. It returns null when nothing is stored or the JSON does not parse.
 */
package cn.com.allalia.netlib.utils;

import android.app.Application;
import android.text.TextUtils;

import cn.com.allalia.netlib.util.SpUtils;

import com.google.gson.Gson;

/**
 * Keeps one object per class, as JSON under the class name.
 */
public class StorageUtils {

    public static <T> T load(Application app, Class<T> cls) {
        // The "" default makes SpUtils read a String.
        String json = (String) SpUtils.get(app, cls.getName(), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(Application app, Object value) {
        // The key is the runtime class, so a subclass instance is not found by load with its
        // parent class.
        SpUtils.put(app, value.getClass().getName(), new Gson().toJson(value));
    }

    public static void remove(Application app, Class<?> cls) {
        // A null value makes SpUtils remove the key.
        SpUtils.put(app, cls.getName(), null);
    }
}
