/*
 * Two identical wrappers over android.util.Base64.encodeToString; flags such as NO_WRAP pass
 * straight through.
 */
package com.calrenor.hexin.util;

import android.util.Base64;

/**
 * Base64 编码, flags 同 android.util.Base64
 */
public class Base64Utils {

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
