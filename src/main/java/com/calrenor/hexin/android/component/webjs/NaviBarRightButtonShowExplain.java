/*
 * Lets page script add a right-hand title-bar button that opens an explanation dialog.
 * handlerEvent parses the payload into NavBarRightBean and, when content is present, posts the
 * button setup to the WebView's queue. Tapping the button opens showTipDialog. Its confirm button
 * dismisses the dialog, records a statistics event and reports resultcode "1" to the page.
 * onInterfaceRemoved takes the right-hand view off the title bar again.
 */
package com.calrenor.hexin.android.component.webjs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.calrenor.hexin.android.statistics.StatisticsHelper;
import com.calrenor.hexin.android.component.Browser;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.weituo.jsonbean.NavBarRightBean;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * native渲染导航条的右侧按钮，点击后弹框（带明白了按钮），点击明白了按钮后执行配置的回调方法
 * 
 */
public class NaviBarRightButtonShowExplain extends BaseJavaScriptInterface {
	/**
	 * Key and value of the only result this interface ever sends back, on dialog confirmation.
	 */
	private static final String RESULT_CODE = "resultcode";
	private static final String SUCESS_CODE = "1";

	@Override
	public void onEventAction(WebView webView, String eventType, String data) {
		super.onEventAction(webView, eventType, data);
		handlerEvent(webView, eventType, data);
	}

	@Override
	public void onEventAction(WebView webView, String eventType, String data, String param1) {
		super.onEventAction(webView, eventType, data, param1);
		// The four-argument form reads its JSON from param1.
		handlerEvent(webView, eventType, param1);
	}

	private void handlerEvent(final WebView webView, String eventType, String data) {
		if (webView != null && !TextUtils.isEmpty(data)) {
			final NavBarRightBean bean;
			Gson gson = new Gson();
			try {
				bean = gson.fromJson(data, NavBarRightBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				// A malformed payload returns at once, so the title bar is left unchanged.
				return;
			}
			// content is the only required field; showTipDialog falls back to string resources for
			// an empty title or button label.
			if (bean != null && !TextUtils.isEmpty(bean.content)) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
						if (uiManager != null && uiManager.getTitleBar() != null) {
							// Only a Browser can show the button, so for any other WebView the
							// request has no effect.
							if (webView instanceof Browser) {
								((Browser) webView).setmShouldShowRightImage(true);
								((Browser) webView).setRightViewOnclick(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// bean is captured here, so each tap builds a fresh dialog
										// from the same payload.
										showTipDialog(bean);
									}
								});
								((Browser) webView).toRefreshTitleBar();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Clears the right-hand view when the interface is detached, so the button does not stay on
	 * the title bar after its page is gone.
	 */
	@Override
	public void onInterfaceRemoved() {
		super.onInterfaceRemoved();
		BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
		if (uiManager != null && uiManager.getTitleBar() != null) {
			uiManager.getTitleBar().removeRight();
		}
	}

	/**
	 * 显示tip提示信息
	 */
	private void showTipDialog(final NavBarRightBean bean) {
		if (bean == null) {
			return;
		}
		// An empty title or button label falls back to a string resource from the current
		// activity.
		String title = TextUtils.isEmpty(bean.title) ? MiddlewareProxy.getCurrentActivity().getResources()
				.getString(R.string.lj_revise_notice) : bean.title;
		String surebtnname = TextUtils.isEmpty(bean.surebtnname) ? MiddlewareProxy.getCurrentActivity().getResources()
				.getString(R.string.lj_i_know) : bean.surebtnname;
		final Dialog tipDialog = DialogFactory.createPromptDialog((Context) MiddlewareProxy.getCurrentActivity(), title,
				(CharSequence) bean.content, surebtnname);
		if (tipDialog != null) {
			// The confirm button is found by id, so the dialog's layout must contain R.id.ok_btn.
			Button button = (Button) tipDialog.findViewById(R.id.ok_btn);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tipDialog != null) {
						tipDialog.dismiss();
					}
					// Records the statistics event before the result is reported, on every confirm
					// tap.
					sendShuoMingCbas();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put(RESULT_CODE, SUCESS_CODE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Every confirmation sends the same payload, with resultcode "1"; closing the
					// dialog any other way sends nothing.
					onActionCallBack(jsonObject);
				}
			});
			tipDialog.show();
		}
	}

	// 交易日结单，说明，确定，打点埋点
	private void sendShuoMingCbas() {
		StatisticsHelper.recordEvent("jiaoyi_rijiedan.shuoming", false);
	}
}
