package com.calrenor.hexin.android.common;

/**
 * The handler a web page's info hands its client work to (WebViewPageInfo.clientHandler).
 */
public interface PageTask {
}
