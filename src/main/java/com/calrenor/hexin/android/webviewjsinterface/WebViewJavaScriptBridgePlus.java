/*
 * Wraps one WebView and drives the shared WebviewJavaScriptBridge instance. The constructor
 * registers the view, and most lifecycle calls make it current through onWebviewShow. The
 * hasRegisterJavaScriptBridge flag is cleared at page start and set either by the setter or after
 * injection, so each page load injects at most once.
 */
package com.calrenor.hexin.android.webviewjsinterface;

import android.webkit.WebView;

/**
 * 每个 Browser 一个的 js 桥: 随网页生命周期驱动共用的 WebviewJavaScriptBridge
 * (注册 window.android, 页面显示时成为当前网页, 加载完成时注入桥脚本)
 */
public class WebViewJavaScriptBridgePlus {
    private final WebView webView;
    /** 网页已拿到桥脚本 (经 sjcgls 协议或注入) */
    private boolean hasRegisterJavaScriptBridge;

    public WebViewJavaScriptBridgePlus(WebView webView) {
        this.webView = webView;
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);
    }

    public boolean isHasRegisterJavaScriptBridge() {
        return hasRegisterJavaScriptBridge;
    }

    public void setHasRegisterJavaScriptBridge(boolean hasRegister) {
        this.hasRegisterJavaScriptBridge = hasRegister;
    }

    /** 新页面需要重新取得桥脚本 */
    public void onWebViewPageStarted() {
        hasRegisterJavaScriptBridge = false;
        // The flag is cleared before the view is made current, so a new page is never taken as
        // already having the script.
        WebviewJavaScriptBridge.getInstance().onWebviewShow(webView);
    }

    /** 页面未自行载入桥脚本时注入一次 */
    public void onWebViewPageFinished() {
        WebviewJavaScriptBridge bridge = WebviewJavaScriptBridge.getInstance();
        // onWebviewPageLoadFinish takes no WebView, so this view is made current just before it.
        bridge.onWebviewShow(webView);
        if (!hasRegisterJavaScriptBridge) {
            bridge.onWebviewPageLoadFinish();
            hasRegisterJavaScriptBridge = true;
        }
    }

    /** 脚本在页面完成时注入, 进度只用于把本网页设为当前 */
    public void onWebViewPageProgressChanged(WebView view, int progress) {
        // Progress reports from any other view are ignored.
        if (view == webView) {
            WebviewJavaScriptBridge.getInstance().onWebviewShow(webView);
        }
    }

    public void onWebViewPageShowed() {
        WebviewJavaScriptBridge.getInstance().onWebviewShow(webView);
    }

    /**
     * Hiding leaves the bridge state as it was.
     */
    public void onWebViewPageHided() {
    }

    public void onWebViewPageRemove() {
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove(webView);
    }
}
