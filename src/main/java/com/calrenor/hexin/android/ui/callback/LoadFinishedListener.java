/*
 * Callback interface that reports a loaded web page's title and address.
 */
package com.calrenor.hexin.android.ui.callback;

/**
 * 网页加载完成时通知标题与地址
 */
public interface LoadFinishedListener {
    void onLoadFinished(String title, String url);
}
