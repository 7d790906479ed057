package com.calrenor.hexin.util;

import android.util.Log;

import com.calrenor.hexin.middleware.MiddlewareProxy;

/**
 * 日志工具, 输出到 android.util.Log; 调试开关取 appconfig.properties 的 debugmode
 */
public class Logger {

    private static final String DEFAULT_TAG = "Hexin";

    /** 调试模式 (appconfig.properties 中 debugmode=true) */
    public static boolean isDebug() {
        return MiddlewareProxy.getDebugMode();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(Throwable t) {
        Log.e(DEFAULT_TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(DEFAULT_TAG, String.valueOf(t), t);
    }

    public static void printStackTrace(Throwable t) {
        Log.w(DEFAULT_TAG, String.valueOf(t), t);
    }

    public static void traceMessage(String msg) {
        Log.v(DEFAULT_TAG, String.valueOf(msg));
    }

    /**
     * 页面/请求跟踪: 页面 id, 帧 id, 实例 id, 类型和说明
     */
    public static void log(String tag, int pageId, int frameId, int instanceId, String msg) {
        Log.d(tag, "page=" + pageId + " frame=" + frameId + " instance=" + instanceId + " " + msg);
    }

    public static void tracePage(int pageId, int frameId, int instanceId, int type, String msg) {
        Log.v(DEFAULT_TAG, "page=" + pageId + " frame=" + frameId + " instance=" + instanceId + " type=" + type + " " + msg);
    }

    public static void record(int frameId, int pageId, int instanceId, int type, String msg) {
        Log.v(DEFAULT_TAG, "frame=" + frameId + " page=" + pageId + " instance=" + instanceId + " type=" + type + " " + msg);
    }
}
