package com.calrenor.hexin.android.theme;

/**
 * 日夜间主题切换通知 (ThemeManager 注册和回调)
 */
public interface ThemeChangeListener {
    void notifyThemeChanged();
}
