package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.List;

/**
 * Null-safe checks used when reading account groups.
 */
public class Validator {

    /** True when every string is non-empty; false for a null or empty array. */
    public static boolean isNotEmpty(String[] values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static int getLength(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    public static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
