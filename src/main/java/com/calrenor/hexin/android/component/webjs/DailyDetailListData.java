/*
 * Answers a page request for one day's match-flow records. Both onEventAction overloads lead into
 * handlerEvent, which reads queryDate from the JSON payload and starts a paged match-flow query
 * for that one day. The reply arrives through an HttpObserver, is turned back into JSON, and is
 * posted to the WebView before onActionCallBack returns it to the page.
 */
package com.calrenor.hexin.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.allalia.netlib.entity.trade.rsp.QueryMatchFlowListEntity;
import cn.com.allalia.netlib.function.TradeRequestManager;
import cn.com.allalia.netlib.function.observer.HttpObserver;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;
import com.calrenor.hexin.android.weituo.jsonbean.StatementDataBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日详单--成交详细
 * 
 * @param queryDate
 *            日期值yyyymmdd格式字符串,必填.
 */
public class DailyDetailListData extends BaseJavaScriptInterface {

	/**
	 * Fixed paging: the first page, with a page size of 999, so a single request asks for up to
	 * 999 rows.
	 */
	private static final String CURR_PAGE = "1";
	private static final String PAGINAL_NUM = "999";

	@Override
	public void onEventAction(WebView webView, String eventType, String data) {
		super.onEventAction(webView, eventType, data);
		handlerEvent(webView, eventType, data);
	}

	@Override
	public void onEventAction(WebView webView, String eventType, String data, String param1) {
		super.onEventAction(webView, eventType, data, param1);
		// In the four-argument form the JSON payload comes in param1, and data is ignored.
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
			// A parse failure leaves bean null, and an empty queryDate also stops here; in both
			// cases no request is sent and the page never gets a callback.
			if (bean != null && !TextUtils.isEmpty(bean.queryDate)) {
				// queryDate fills both the start and end bounds, so the range is that single
				// yyyymmdd day.
				TradeRequestManager.getInstance().reqQueryMatchFlow(2, CURR_PAGE, PAGINAL_NUM,
						"", bean.queryDate, bean.queryDate, new HttpObserver() {

							@Override
							public void loadSucceeded(Object t) {
								QueryMatchFlowListEntity entity = (QueryMatchFlowListEntity) t;
								callbackMatchFlow(entity);
							}

							public void callbackMatchFlow(QueryMatchFlowListEntity entity) {
								if (entity != null) {
									// The entity is serialized with Gson and re-parsed as an
									// org.json object; if that parse fails, the callback still
									// runs, with null.
									String json = new Gson().toJson(entity);
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									final JSONObject callbackObject = jsonObject;
									// Posting moves onActionCallBack onto the WebView's message
									// queue rather than the thread that delivered the network
									// reply.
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
