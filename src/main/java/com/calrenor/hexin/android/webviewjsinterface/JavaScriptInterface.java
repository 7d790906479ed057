/*
 * Declares a native handler: three onEventAction overloads differ in which of callback id,
 * response data, response id and handler name come with the data; onActionCallBack and
 * onInterfaceRemoved complete it.
 */
package com.calrenor.hexin.android.webviewjsinterface;

import android.webkit.WebView;

/**
 * 网页通过 js 桥调用的一个本地接口; 回复经 onActionCallBack 送回网页
 */
public interface JavaScriptInterface {
    void onInterfaceRemoved();

    void onEventAction(WebView webView, String callbackId, String data);

    void onEventAction(WebView webView, String callbackId, String handlerName, String data);

    void onEventAction(WebView webView, String responseData, String responseId, String handlerName, String data);

    void onActionCallBack(Object data);
}
