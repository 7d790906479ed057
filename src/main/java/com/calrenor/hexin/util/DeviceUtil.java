package com.calrenor.hexin.util;

import android.os.Build;

/**
 * 设备判断
 */
public class DeviceUtil {

    /**
     * 不支持透明状态栏的设备 (Android 4.4 以下)
     */
    public static boolean isSpecialDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * 需要把网页回调 post 到 WebView 线程的设备：没有已知的此类设备
     */
    public static boolean shouldPostCallback() {
        return false;
    }

    /**
     * Android 7.x 上可以直接回调网页加载完成
     */
    public static boolean shouldCallDirectly() {
        return true;
    }
}
