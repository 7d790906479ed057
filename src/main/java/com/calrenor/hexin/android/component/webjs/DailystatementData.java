/*
 * Returns the daily settlement statement for one date to the page. Both onEventAction overloads
 * lead into handlerEvent, which reads queryDate from the JSON payload and calls reqQuerySettle
 * with it. On success the CheckDayListEntity is converted to an org.json object and posted to the
 * WebView, where onActionCallBack hands it to the page.
 */
package com.calrenor.hexin.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.allalia.netlib.entity.trade.rsp.CheckDayListEntity;
import cn.com.allalia.netlib.function.TradeRequestManager;
import cn.com.allalia.netlib.function.observer.HttpObserver;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;
import com.calrenor.hexin.android.weituo.jsonbean.StatementDataBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日详单-获取资金账号每日详单。
 * 
 * @param queryDate
 *            日期值yyyymmdd格式字符串,必填.
 */
public class DailystatementData extends BaseJavaScriptInterface {

	@Override
	public void onEventAction(WebView webView, String eventType, String data) {
		super.onEventAction(webView, eventType, data);
		handlerEvent(webView, eventType, data);
	}

	@Override
	public void onEventAction(WebView webView, String eventType, String data, String param1) {
		super.onEventAction(webView, eventType, data, param1);
		// The four-argument form takes its payload from param1, not data.
		handlerEvent(webView, eventType, param1);
	}

	private void handlerEvent(final WebView webView, String eventType, String data) {
		if (webView != null && !TextUtils.isEmpty(data)) {
			StatementDataBean bean = null;
			Gson gson = new Gson();
			try {
				bean = gson.fromJson(data, StatementDataBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// A malformed payload or an empty queryDate ends handling silently, with no request
			// and no callback to the page.
			if (bean != null && !TextUtils.isEmpty(bean.queryDate)) {
				TradeRequestManager.getInstance().reqQuerySettle(bean.queryDate, new HttpObserver() {

					@Override
					public void loadSucceeded(Object t) {
						// The cast assumes this observer only ever receives a CheckDayListEntity;
						// any other type would throw here.
						CheckDayListEntity entity = (CheckDayListEntity) t;
						callbackSettle(entity);
					}

					public void callbackSettle(CheckDayListEntity entity) {
						if (entity != null) {
							// The entity goes through a Gson to org.json round trip; a failed
							// parse still posts a callback, carrying null.
							String json = new Gson().toJson(entity);
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final JSONObject callbackObject = jsonObject;
							// The reply is delivered on the WebView's message queue rather than on
							// the observer's thread.
							webView.post(new Runnable() {
								@Override
								public void run() {
									onActionCallBack(callbackObject);
								}
							});
						}
					}
				});
			}
		}
	}
}
