/*
 * The two callbacks a browser page makes on a component it hosts.
 */
package com.calrenor.hexin.android.image;

/**
 * 浏览器页托管的组件: 页面退到后台与移除时通知它
 */
public interface ComponentHolder {
    void onBackground();

    void release();
}
