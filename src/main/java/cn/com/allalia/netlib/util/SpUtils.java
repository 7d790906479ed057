/*
 * Stores and reads SDK values in the private preferences file "allalia_sdk". put chooses the typed
 * setter from the value's runtime type, and get chooses the getter from the default's runtime
 * type.
 */
package cn.com.allalia.netlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the SDK in its own shared preferences; the default's type decides the type read.
 */
public class SpUtils {
    private static final String FILE = "allalia_sdk";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        // Types other than Boolean, Integer and Long are stored as their toString text, so a Float
        // 1.5f comes back only as the String "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // If the stored value has another type than the default, SharedPreferences throws
        // ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default reads the value as a String and returns null when the key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
