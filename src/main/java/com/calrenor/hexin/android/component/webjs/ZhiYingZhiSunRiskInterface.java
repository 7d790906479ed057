/*
 * Handles messages that a web page posts for a risk step: it parses the JSON message on the main
 * thread, stores agreement or exam results in preferences, and navigates back to the page that
 * opened the flow. The origin comes from the runtime data manager. Value 1 returns to one page and
 * 2 to another. Any other value, including the default 0 when the manager is null, navigates
 * nowhere. After a passed exam it also starts a login through ZhiYingZhiSunManager and, only on
 * success, opens a follow-up page matching the origin.
 */
package com.calrenor.hexin.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;
import com.calrenor.hexin.android.weituo.RiskStatusHelper;
import com.calrenor.hexin.android.weituo.model.ConditionOrder;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiYingZhiSunRiskInterface extends BaseJavaScriptInterface {
	private static final String TAG = "ZhiYingZhiSunRiskInterface";
	/**
	 * Bound to the main looper, so the parsing, preference writes and navigation in onEventAction
	 * run on the UI thread whatever thread delivers the call.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private static final String KEY_PASSEXAM = "passExam";
	private static final String KEY_AGREEPROTOCOL = "agreeProtocol";

	@Override
	public void onEventAction(final WebView webview, String action, final String message) {
		super.onEventAction(webview, action, message);
		Logger.info(TAG, "onEventAction(), webview=" + webview + " ,message=" + message);
		// With a null webview or message nothing is posted, so the page's request has no effect.
		if (webview != null && message != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// 来源页面：1 下单页，2 我的资金页
						int from = 0;
						if (MiddlewareProxy.getmRuntimeDataManager() != null) {
							from = MiddlewareProxy.getmRuntimeDataManager().getZhiYingZhiSunFrom();
						}
						// Malformed JSON throws here and is caught below, so nothing is stored and
						// no page opens.
						JSONObject jsonObject = new JSONObject(message);
						// The presence of the key, not its value, picks the branch:
						// {"agreeProtocol":false,"passExam":true} takes this branch, goes back to
						// the origin and never records the exam.
						if (jsonObject.has(KEY_AGREEPROTOCOL)) {
							// optBoolean yields false for a value that is neither a boolean nor a
							// "true"/"false" string, so such a value counts as refusal.
							boolean agreeProtocol = jsonObject.optBoolean(KEY_AGREEPROTOCOL);
							if (agreeProtocol) {
								// Writes 1 under a key built from "statusread", then refreshes the
								// risk status so later readers see the agreement.
								PreferenceStore.putInt("zhiyingzhisun_risk",
										RiskStatusHelper.buildCacheKey("statusread"),
										1);
								RiskStatusHelper.refreshRiskStatus();
							} else {
								// On refusal nothing is stored; the user only returns to the
								// origin page.
								if (from == 1) {
									gotoXiadanFrame();
								} else if (from == 2) {
									gotoMyCapitalPage();
								}
							}
						} else {
							// A message with neither key is ignored.
							if (jsonObject.has(KEY_PASSEXAM)) {
								boolean passExam = jsonObject.optBoolean(KEY_PASSEXAM);
								if (passExam) {
									PreferenceStore.putInt("zhiyingzhisun_risk",
											RiskStatusHelper.buildCacheKey("statusexam"),
											1);
									if (from == 1) {
										// The origin page opens first and the setting page only
										// later, when the login callback reports success; a failed
										// login leaves the user on the origin page.
										gotoXiadanFrame();
										ZhiYingZhiSunManager.LoginCallback callback = new ZhiYingZhiSunManager.LoginCallback() {
											@Override
											public void onLoginResult(boolean success) {
												if (success) {
													gotoZhiYingZhiSunSettingPage();
												}
											}
											
										};
										ZhiYingZhiSunManager.getInstance().login(callback);
									} else if (from == 2) {
										gotoMyCapitalPage();
										ZhiYingZhiSunManager.LoginCallback callback = new ZhiYingZhiSunManager.LoginCallback() {
											@Override
											public void onLoginResult(boolean success) {
												if (success) {
													gotoZhiYingZhiSunWeiChuFaPage();
												}
											}
											
										};
										ZhiYingZhiSunManager.getInstance().login(callback);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}
	}
	
	/**
	 * Copies name, code, available volume, direction and open average price from the current
	 * position into a ConditionOrder and sends it as payload 18 with page request 4301. If the
	 * runtime data manager or the session is null it returns silently, so a successful login may
	 * open nothing.
	 */
	private void gotoZhiYingZhiSunSettingPage() {
		if (MiddlewareProxy.getmRuntimeDataManager() == null) {
			return;
		}
		PositionListModel positionModel = MiddlewareProxy.getmRuntimeDataManager().getWeituoSession();
		if (positionModel == null) {
			return;
		}
		final PageRequest pageRequest = new PageRequest(1, 4301);
		final ConditionOrder condition = new ConditionOrder();
		condition.setName(positionModel.getName());
		condition.setSecurity(positionModel.getCode());
		condition.setKeYong(positionModel.getAvailableVolumeText());
		condition.setDuoKong(positionModel.getDirection());
		condition.setKaiCangJunJia(positionModel.getOpenAvgPrice());
		pageRequest.setPayload(new ResultRequest(18, condition));
		MiddlewareProxy.executorAction(pageRequest);
	}
	
	private void gotoXiadanFrame() {
		MiddlewareProxy.executorAction(new EventActionWithParam(1, 11605, 11606));
	}
	
	private void gotoMyCapitalPage() {
		MiddlewareProxy.executorAction(new EventActionWithParam(1, 11605, 11633));
	}
	
	private void gotoZhiYingZhiSunWeiChuFaPage() {
		MiddlewareProxy.executorAction(new EventActionWithParam(1, 4302, 4303));
	}
	
}
