/*
 * Base handler for calls from page JavaScript that answers them through the page's
 * WebViewJavascriptBridge. An onEventAction overload stores the WebView as a soft reference,
 * together with the request's callback id and, in two overloads, its handler name.
 * onActionCallBack later packs a result with those values into JSON, escapes it for a
 * single-quoted JavaScript string and runs it on the main thread. Only one request is remembered,
 * so each onEventAction overwrites the last and a callback answers the latest. onInterfaceRemoved
 * releases the stored state and any queued script tasks.
 */
package com.calrenor.hexin.android.webviewjsinterface;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJavaScriptInterface implements JavaScriptInterface {
    private static final String TAG = "BaseJavaScriptInterface";

    /**
     * Soft reference to the WebView of the latest request; it is also the lock that
     * onActionCallBack and onInterfaceRemoved synchronize on.
     */
    private SoftReference<WebView> mWebViewRef = null;
    private String mCallBackId = null;

    private String mHandlerName = null;

    private Handler mCallbackHandler = null;

    @Override
    public void onInterfaceRemoved() {
        if (mWebViewRef != null) {
            synchronized (mWebViewRef) {
                mWebViewRef.clear();
                mWebViewRef = null;
            }
        }

        if (mCallbackHandler != null) {
            mCallbackHandler.removeCallbacksAndMessages(null);
            mCallbackHandler = null;
        }

        mCallBackId = null;
    }

    @Override
    public void onEventAction(WebView webView, String callbackId, String data) {
        if (webView == null || callbackId == null) {
            return;
        }

        mWebViewRef = new SoftReference<WebView>(webView);
        mCallBackId = callbackId;
    }

    @Override
    public void onActionCallBack(Object data) {
        if (mWebViewRef == null || mWebViewRef.get() == null) {
            return;
        }

        // Holding this lock makes a concurrent onInterfaceRemoved wait until the script has been
        // handed off.
        synchronized (mWebViewRef) {
            JSONObject json = new JSONObject();
            String escapedData = null;
            try {
                // Android's JSONObject.put drops a key whose value is null, so a missing callback
                // id or handler name is simply absent from the message.
                json.put("responseId", mCallBackId);
                json.put("handlerName", mHandlerName);
                json.put("responseData", data);
                escapedData = json.toString();
                // A JSONException leaves escapedData null, and the check below then ends the call
                // quietly.
                escapedData = escapeString(escapedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (escapedData == null || mWebViewRef == null || mWebViewRef.get() == null) {
                return;
            }

            WebView webView = mWebViewRef.get();
            if (webView != null) {
                loadJavascriptOnMainThread(webView, escapedData);
            }
        }
    }

    // 转义后放入js单引号字符串中
    private String escapeString(String data) {
        if (data == null) {
            return null;
        }

        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; for example, a'b\c becomes a\'b\\c.
        return data.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onEventAction(WebView webView, String callbackId, String handlerName, String data) {
        if (webView == null) {
            return;
        }

        // Accepts a null callback id, unlike the three-argument form.
        mWebViewRef = new SoftReference<WebView>(webView);
        mCallBackId = callbackId;
        mHandlerName = handlerName;
    }

    @Override
    public void onEventAction(WebView webView, String responseData, String responseId, String handlerName, String data) {
        if (webView == null) {
            return;
        }

        // Stores responseId as the callback id; responseData and data are not kept.
        mWebViewRef = new SoftReference<WebView>(webView);
        mCallBackId = responseId;
        mHandlerName = handlerName;
    }

    /**
     * 将js统一放到主线程执行
     */
    protected void loadJavascriptOnMainThread(WebView webView, String javascript) {
        if (webView == null || TextUtils.isEmpty(javascript)) {
            return;
        }

        // WebView calls belong on the main thread, so callers on other threads post a task to a
        // main-looper handler that is created on first use.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadJavascript(webView, javascript);
        } else {
            if (mCallbackHandler == null) {
                mCallbackHandler = new Handler(Looper.getMainLooper());
            }

            mCallbackHandler.post(new LoadJavascriptTask(webView, javascript));
        }
    }

    protected void loadJavascript(WebView webView, String javascript) {
        if (webView == null || TextUtils.isEmpty(javascript)) {
            Log.e(TAG, "loadJavascript --> webView == null || TextUtils.isEmpty(javascript)");
            return;
        }

        // Wraps the escaped JSON as a single-quoted argument to the page bridge's
        // _handleMessageFromObjC.
        String loadUrl = "javascript:window.WebViewJavascriptBridge._handleMessageFromObjC('" + javascript
                + "')";
        // API levels below 19 lack evaluateJavascript, so they load a javascript: URL instead.
        if (Build.VERSION.SDK_INT < 19) {
            webView.loadUrl(loadUrl);
        } else {
            webView.evaluateJavascript(loadUrl, null);
        }
    }

    /**
     * Holds the WebView strongly until the posted task runs or onInterfaceRemoved removes it.
     */
    private class LoadJavascriptTask implements Runnable {
        private WebView webView;
        private String javascript;

        public LoadJavascriptTask(WebView webView, String javascript) {
            this.webView = webView;
            this.javascript = javascript;
        }

        @Override
        public void run() {
            loadJavascript(webView, javascript);
        }
    }

}
