/*
 * Static helpers over one private SharedPreferences file that holds fingerprint snapshots; writes
 * go through apply, so they update memory at once and reach disk asynchronously.
 */
package com.evtanix.biometric.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * 存储所有数据类，注意管理所有的keys
 */
public final class BiometricPrefs {

    /**
     * Prefix only; callers append an account name to form each key.
     */
    public static final String BIOMETRIC_LOCAL_FINGERPRINT_IDS_KEY = "local_finger_ids";


    private static SharedPreferences getPrefs(@NonNull Context context){

        return Preconditions.requireNonNull(context).getSharedPreferences("hx_biometric_module", Context.MODE_PRIVATE);

    }
    /**
     * Dispatches on the runtime type; values other than String, Integer, Boolean, Float or Long
     * are stored as their toString text and read back only as strings.
     */
    public static void put(Context context, String key, @NonNull Object value){

        SharedPreferences.Editor editor = getPrefs(context).edit();

        if (value instanceof String) {
            editor.putString(key, (String)value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        editor.apply();

    }

    public static String getString2(Context context, String key, String defValue) {

        return getPrefs(context).getString(key, defValue);
    }

    public static void remove2(Context context, String key) {

        getPrefs(context).edit().remove(key).apply();

    }


}
