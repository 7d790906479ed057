/*
 * Lets page script ask the client to open a URL: the JSON event data supplies a "url" value, and
 * the loading is posted to the WebView's queue and handed to HxURLIntent together with the current
 * activity.
 */
package com.calrenor.hexin.android.component.webjs;

import android.webkit.WebView;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;

import com.calrenor.hexin.middleware.HxURLIntent;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各种类型页面跳转处理的统一处理类
 * 
 * @param url
 *            需要内部跳转处理的内容，把该内容内部处理后在内部loading即可。
 * 
 */
public class ClientJumpJsInterface extends BaseJavaScriptInterface {
	/**
	 * jump url
	 */
	private static final String KEY_URL = "url";

	@Override
	public void onEventAction(final WebView webView, String eventType, String data) {
		super.onEventAction(webView, eventType, data);
		if (webView != null && eventType != null && data != null) {
			String jumpUrl = null;
			try {
				JSONObject jsonObject = new JSONObject(data);
				jumpUrl = jsonObject.optString(KEY_URL);
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON ends handling here, so nothing is posted and no page is opened.
				return;
			}
			final String url = jumpUrl;
			// The URL is copied into a final local so the posted Runnable can use it after this
			// method returns.
			webView.post(new Runnable() {
				@Override
				public void run() {
					new HxURLIntent().urlLoading(null, url, null, MiddlewareProxy.getCurrentActivity(), null, true);
				}
			});
		}
	}
}
