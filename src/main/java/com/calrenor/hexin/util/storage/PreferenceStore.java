/*
 * Typed get, put and remove helpers over named SharedPreferences files, where preferenceId or
 * fileName names the file and id or key names the entry. Each Context-taking method does nothing,
 * or returns the default, when the context is null. Writes use commit, so the value is stored
 * before the call returns. The shorter overloads pass MiddlewareProxy.getCurrentActivity() to the
 * full versions, which then decide the outcome when no activity is current. Long values are the
 * exception to the MODE_PRIVATE mode used everywhere else and are opened with MODE_MULTI_PROCESS.
 */
package com.calrenor.hexin.util.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calrenor.hexin.middleware.MiddlewareProxy;

import java.util.Map;

/**
 * SharedPreferences helpers. The overloads without a Context use the current
 * activity.
 */
public class PreferenceStore {


    /**
     * 设置sharedpreference里的int信息
     */
    public static void putInt(Context context, String preferenceId, String id,
                              int state) {
        // A null context makes this a silent no-op. The boolean that commit returns is discarded,
        // so callers cannot tell whether the write succeeded.
        if (context == null) {
            return;
        }
        Editor editor = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE).edit();
        editor.putInt(id, state);
        editor.commit();
    }

    /**
     * 设置sharedpreference里的boolean信息
     */
    public static void putBoolean(Context context, String preferenceId, String id,
                                  boolean state) {
        if (context == null) {
            return;
        }
        Editor editor = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE).edit();
        editor.putBoolean(id, state);
        editor.commit();
    }

    /**
     * 设置sharedpreference里的long信息
     */
    public static void putLong(Context context, String preferenceId, String id,
                               long state) {
        if (context == null) {
            return;
        }
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it. Reads of the same entry must go through getLong, which opens the file the
        // same way.
        Editor editor = context.getSharedPreferences(preferenceId, Context.MODE_MULTI_PROCESS).edit();
        editor.putLong(id, state);
        editor.commit();
    }

    /**
     * 获取sharedpreference的long值
     */
    public static long getLong(Context context, String preferenceId, String id) {
        // A null context, a null id or a missing entry all give 0, so a stored 0 cannot be told
        // apart from an absent value.
        if (context == null) {
            return 0;
        }
        long result = 0l;
        SharedPreferences prefs = context.getSharedPreferences(preferenceId, Context.MODE_MULTI_PROCESS);
        if (prefs != null && id != null) {
            result = prefs.getLong(id, 0l);
        }
        return result;
    }

    /**
     * 设置sharedpreference里的String信息
     */
    public static void putString(Context context, String preferenceId, String id,
                                 String state) {
        if (context == null) {
            return;
        }
        Editor editor = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE).edit();
        editor.putString(id, state);
        editor.commit();
    }

    /**
     * 获取sharedpreference的String值
     */
    public static String getString(Context context, String preferenceId, String id) {
        // Returns null for a null context, a null id or a missing entry.
        if (context == null) {
            return null;
        }
        String result = null;
        SharedPreferences prefs = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE);
        if (prefs != null && id != null) {
            result = prefs.getString(id, null);
        }
        return result;
    }

    /**
     * Takes the current activity, so with no activity it returns defValue.
     */
    public static String getStringOr(String fileName, String key, String defValue) {
        return getStringOr(MiddlewareProxy.getCurrentActivity(), fileName, key, defValue);
    }

    /**
     * Like getString but with a caller-supplied fallback; a null key also yields defValue without
     * touching the file.
     */
    public static String getStringOr(Context context, String fileName, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (prefs != null && key != null) {
            return prefs.getString(key, defValue);
        }
        return defValue;
    }


    /**
     * 获取sharedpreference的int值
     */
    public static int getInt(Context context, String preferenceId, String id, int defValue) {
        // Unlike the string getters, id is passed on without a null check.
        if (context == null) {
            return defValue;
        }
        int result = defValue;
        SharedPreferences prefs = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE);
        if (prefs != null) {
            result = prefs.getInt(id, defValue);
        }
        return result;
    }

    /**
     * 获取sharedpreference的boolean值
     */
    public static boolean getBoolean(Context context, String preferenceId, String id,
                                     boolean defValue) {
        // A null context gives defValue; otherwise the file's entry or defValue is returned.
        if (context == null) {
            return defValue;
        }
        boolean result = defValue;
        SharedPreferences prefs = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE);
        if (prefs != null) {
            result = prefs.getBoolean(id, defValue);
        }
        return result;
    }

    /**
     * 删除指定id的sharedpreference的值
     */
    public static void remove(Context context, String preferenceId, String id) {
        if (context == null) {
            return;
        }
        // Removing a key that is not present leaves the file unchanged.
        Editor editor = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE).edit();
        editor.remove(id);
        editor.commit();
    }

    // ---- shorthands bound to the current activity ----
    public static void putString(String sharedpreferencesName,
                                 String sharedpreferencesKey, String prefStockCodeString) {
        // With no current activity the full overload returns at its null check, so nothing is
        // stored.
        putString(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey, prefStockCodeString);
    }

    public static void putInt(String sharedpreferencesName,
                              String sharedpreferencesKey, int prefStockCodeString) {
        putInt(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey, prefStockCodeString);
    }

    public static void putLong(String sharedpreferencesName,
                               String sharedpreferencesKey, long prefStockCodeString) {
        putLong(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey, prefStockCodeString);
    }

    /**
     * Returns 0 when no activity is current, the same as for a missing entry.
     */
    public static long getLong(String sharedpreferencesName,
                               String sharedpreferencesKey) {
        return getLong(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey);
    }

    public static String getString(String sharedpreferencesName,
                                   String sharedpreferencesKey) {
        return getString(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey);
    }


    public static int getInt(String sharedpreferencesName,
                             String sharedpreferencesKey, int sharedpreferencesValue) {
        return getInt(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey, sharedpreferencesValue);
    }

    public static boolean getBoolean(String sharedpreferencesName,
                                     String sharedpreferencesKey, boolean sharedpreferencesValue) {
        return getBoolean(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey, sharedpreferencesValue);
    }

    public static void putBoolean(String sharedpreferencesName,
                                  String sharedpreferencesKey, boolean sharedpreferencesValue) {
        putBoolean(MiddlewareProxy.getCurrentActivity(), sharedpreferencesName, sharedpreferencesKey, sharedpreferencesValue);
    }

    public static void remove(String stockPrefName, String prefkey) {
        remove(MiddlewareProxy.getCurrentActivity(), stockPrefName, prefkey);
    }

    /**
     * Returns every entry of the named file, or null when no activity is current. The map from
     * getAll must not be modified; changes go through the put and remove helpers.
     */
    public static Map<String, ?> getAll2(String preferenceId) {
        Activity context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getAll();
        }
        return null;
    }
}
