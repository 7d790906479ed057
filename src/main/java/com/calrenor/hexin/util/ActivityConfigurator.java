/*
 * Applies the translucent status bar setting only to activities that are TranStatusParentActivity;
 * any other activity, or null, is left unchanged.
 */
package com.calrenor.hexin.util;

import android.app.Activity;

import com.calrenor.hexin.plat.android.TranStatusParentActivity;

/**
 * Activity 窗口配置
 */
public class ActivityConfigurator {

    /**
     * 设置 Activity 是否使用透明状态栏
     */
    public static void configure(Activity activity, boolean translucent) {
        if (activity instanceof TranStatusParentActivity) {
            ((TranStatusParentActivity) activity).setTranslucentEnabled(translucent);
        }
    }
}
