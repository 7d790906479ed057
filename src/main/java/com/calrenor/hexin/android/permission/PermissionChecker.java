/*
 * Checks whether a single runtime permission is granted for the given context.
 */
package com.calrenor.hexin.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 单个权限是否已授予
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        // A null context or permission counts as not granted.
        if (context == null || permission == null) {
            return false;
        }
        // Before Android 6.0, permissions are granted at install time, so any requested permission
        // is treated as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
