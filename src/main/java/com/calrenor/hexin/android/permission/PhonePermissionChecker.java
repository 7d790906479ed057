/*
 * Reports whether READ_PHONE_STATE is granted, checked against the current Activity through
 * PermissionChecker.
 */
package com.calrenor.hexin.android.permission;

import com.calrenor.hexin.middleware.MiddlewareProxy;

/**
 * READ_PHONE_STATE 是否已授予
 */
public class PhonePermissionChecker {

    public static boolean isGranted() {
        return PermissionChecker.hasPermission(MiddlewareProxy.getCurrentActivity(),
                "android.permission.READ_PHONE_STATE");
    }
}
