/*
 * Handles a web page's JavaScript event whose message is a JSON object with a url and a stackmode,
 * and passes both to the hosting WebView when that WebView implements the nested listener. The
 * listener call is posted to the WebView's queue, so adjustStack runs on the UI thread instead of
 * the thread that delivered the event.
 */
package com.calrenor.hexin.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewStackInterface extends BaseJavaScriptInterface {

    public static final String STACKMODE_STANDARD = "standard";
    public static final String STACKMODE_SINGLE_STACK = "singleStack";
    private static final String KEY_URL = "url";
    private static final String KEY_STACKMODE = "stackmode";

    @Override
    public void onEventAction(final WebView webView, String captionTitle, final String message) {
        super.onEventAction(webView, captionTitle, message);
        // The base handler has already run at this point, so null arguments skip only the stack
        // adjustment.
        if (webView == null || captionTitle == null || message == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            final String url = jsonObject.optString(KEY_URL);
            final String stackMode = jsonObject.optString(KEY_STACKMODE);
            // optString gives an empty string for a missing key, so a message such as {"url":"x"}
            // with no stackmode is ignored.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(stackMode)) {
                if (webView instanceof WebViewStackAdjustListener) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((WebViewStackAdjustListener) webView).adjustStack(url, stackMode);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface WebViewStackAdjustListener {
        void adjustStack(String url, String stackMode);
    }
}
