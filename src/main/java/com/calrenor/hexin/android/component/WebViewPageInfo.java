/*
 * Package-visible holder for a web page's title, url, handler, request code and display flags.
 * toString shows only the title and url, and isCloseEnabled is the only field with a public
 * setter.
 */
package com.calrenor.hexin.android.component;

import com.calrenor.hexin.android.common.PageTask;

/**
 * Title, url and display state of a web page.
 */
public class WebViewPageInfo {
    String title;
    String url;
    String tag = null;
    PageTask clientHandler;
    int requestCode = -1;
    boolean isRefreshing;
    int titleBarType = -1;
    boolean isCacheEnabled = false;
    boolean isTitleVisible = true;

    boolean isBackEnabled = false;
    boolean isCloseEnabled = false;

    @Override
    public String toString() {
        return "title=" + title + ",url=" + url;
    }

    public void setCloseEnabled(boolean isCloseEnabled) {
        this.isCloseEnabled = isCloseEnabled;
    }
}
