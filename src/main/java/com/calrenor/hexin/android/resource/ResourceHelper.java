/*
 * Reads string resources through whichever Activity MiddlewareProxy reports as current. getUrl is
 * the same lookup under another name.
 */
package com.calrenor.hexin.android.resource;

import android.app.Activity;

import com.calrenor.hexin.middleware.MiddlewareProxy;

/**
 * 从当前 Activity 读取字符串资源 (地址、文案); 没有 Activity 时返回 null
 */
public class ResourceHelper {

    private static final ResourceHelper INSTANCE = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    public static String getString(int resId) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // Callers must handle null whenever no Activity is current.
        if (activity == null) {
            return null;
        }
        return activity.getResources().getString(resId);
    }

    public static String getUrl(int resId) {
        return getString(resId);
    }
}
