package com.calrenor.hexin.util.common;

/**
 * 屏幕密度参数, 由 Hexin 启动时写入
 */
public class DensityConfig {
    /** densityDpi / 100 */
    public static float scale = 1.0f;
    /** DisplayMetrics.density */
    public static float density = 1.0f;
}
