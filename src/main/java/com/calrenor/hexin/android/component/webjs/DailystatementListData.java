/*
 * Returns account fund-flow records for a date range to the page. Both onEventAction overloads
 * lead into handlerEvent, which parses startDate and endDate from the JSON payload into
 * StatementListBean. It then calls reqQueryHistoryFund for page 1 with up to 999 rows. The reply
 * is converted to an org.json object and posted to the WebView, where onActionCallBack returns it.
 */
package com.calrenor.hexin.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.allalia.netlib.entity.trade.rsp.QueryHistoryFundListEntity;
import cn.com.allalia.netlib.function.TradeRequestManager;
import cn.com.allalia.netlib.function.observer.HttpObserver;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;
import com.calrenor.hexin.android.weituo.jsonbean.StatementListBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正规化-获取资金账号资金流水业务(交割单)。
 * 
 * @param startDate
 *            日期值yyyymmdd格式字符串,必填.
 * @param endDate
 *            日期值yyyymmdd格式字符串,必填.
 */
public class DailystatementListData extends BaseJavaScriptInterface {

	/**
	 * 资金流水交易数据请求页码，从1开始，必填
	 */
	private static final String CURR_PAGE = "1";
	/**
	 * 资金流水交易数据分页数量，必填
	 */
	private static final String PAGINAL_NUM = "999";

	@Override
	public void onEventAction(WebView webView, String eventType, String data) {
		super.onEventAction(webView, eventType, data);
		handlerEvent(webView, eventType, data);
	}

	@Override
	public void onEventAction(WebView webView, String eventType, String data, String param1) {
		super.onEventAction(webView, eventType, data, param1);
		// In the four-argument form the payload is taken from param1, and data is ignored.
		handlerEvent(webView, eventType, param1);
	}

	private void handlerEvent(final WebView webView, String eventType, String data) {
		if (webView != null && !TextUtils.isEmpty(data)) {
			StatementListBean bean = null;
			Gson gson = new Gson();
			try {
				bean = gson.fromJson(data, StatementListBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Both bounds are required; if either is empty, or the JSON does not parse, no request
			// is made and the page receives nothing.
			if (bean != null && !TextUtils.isEmpty(bean.startDate) && !TextUtils.isEmpty(bean.endDate)) {
				// The dates go through unchanged as yyyymmdd strings, and the 2 and the empty
				// string are passed as they stand.
				TradeRequestManager.getInstance().reqQueryHistoryFund(2, CURR_PAGE, PAGINAL_NUM, "",
						bean.startDate, bean.endDate, new HttpObserver() {

							@Override
							public void loadSucceeded(Object t) {
								QueryHistoryFundListEntity entity = (QueryHistoryFundListEntity) t;
								callbackHistoryFund(entity);
							}

							public void callbackHistoryFund(QueryHistoryFundListEntity entity) {
								if (entity != null) {
									// Gson output is re-parsed into an org.json object; if that
									// fails, the callback still runs, with null.
									String json = new Gson().toJson(entity);
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									final JSONObject callbackObject = jsonObject;
									// Posting runs onActionCallBack from the WebView's message
									// queue instead of the thread that delivered the HTTP result.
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
