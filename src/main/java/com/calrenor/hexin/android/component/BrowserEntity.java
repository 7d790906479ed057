/*
 * Plain holder of the options for opening a built-in browser page; callers write the public fields
 * directly.
 */
package com.calrenor.hexin.android.component;

import com.calrenor.hexin.android.image.ComponentHolder;

/**
 * 打开内置浏览器页的参数, 由 CommonBrowserLayout.createCommonBrowserEnity 生成, applyEntity 读取
 */
public class BrowserEntity {
    public String url;
    public String title;
    public String fontZoom;
    public boolean cacheDisabled;
    /**
     * keepCookies starts as true, unlike the other flags; titleMode and titleValue start at -1
     * rather than 0.
     */
    public boolean keepCookies = true;
    public boolean hideTitleBar;
    public boolean hardwareAccelerated;
    public int titleMode = -1;
    public int titleValue = -1;
    public boolean themeEnabled;
    public boolean fixed;
    public ComponentHolder containerComponent;

    public void setNeedTheme(boolean needTheme) {
        this.themeEnabled = needTheme;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
