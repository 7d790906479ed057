/*
 * Answers a web page's request for login details. The JSON message's infotype picks one of two
 * callback shapes, both filled from the latest trading account, and the result goes back to the
 * page through onActionCallBack. Type "1" sends tradeno, qsid and wtid. Type "2" sends
 * tradeAccount, deviceId, qsid and wtid. Any other type sends nothing.
 */
package com.calrenor.hexin.android.component.webjs;

import android.webkit.WebView;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class getLoginInfoInterface extends BaseJavaScriptInterface {
	
	private final static String INFOTYPE_VALUE_1 = "1";
	private final static String INFOTYPE_VALUE_2 = "2";
	
	private final static String KEY_INFOTYPE = "infotype";
	private final static String KEY_QSID = "qsid";
	private final static String KEY_WTID = "wtid";
	private final static String KEY_TRADENO = "tradeno";
	private final static String KEY_CALLBACK_DEVICE_ID = "deviceId";
	private final static String KEY_CALLBACK_TRADE_ACCOUNT = "tradeAccount";
	
	private final static String TAG = "getLoginInfoInterface";
	
	@Override
	public void onEventAction(WebView webview, String action, String message) {
		super.onEventAction(webview, action, message);
		if (webview != null && message != null) {
			Logger.info(TAG, "message=" + message);
			try {
				JSONObject json = new JSONObject(message);
				// getString throws when infotype is absent; the catch below logs it and the page
				// gets no callback.
				String infoType = json.getString(KEY_INFOTYPE);
				doByInfoTyoe(infoType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When no account exists the three values stay empty strings, so the page still gets a
	 * callback, only with blank fields.
	 */
	private void doByInfoTyoe(String infoType) {
		if (INFOTYPE_VALUE_1.equals(infoType)) {
			String accountText = "";
			String qsid = "";
			String wtid = "";
			WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
			if (account != null) {
				accountText = account.getAccount();
				qsid = account.getBranchId();
				// wtid is filled from the branch name, and qsid from the branch id.
				wtid = account.getBranchName();
			}
			JSONObject jsonObject = getCallbackJsonObj(accountText, qsid, wtid);
			Logger.info(TAG, "jsonObject=" + jsonObject);
			onActionCallBack(jsonObject);
		} else if (INFOTYPE_VALUE_2.equals(infoType)){
			String accountText = "";
			String qsid = "";
			String wtid = "";
			WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
			if (account != null) {
				accountText = account.getAccount();
				qsid = account.getBranchId();
				wtid = account.getBranchName();
			}
			// Only type "2" needs the device id, which is taken from the current activity.
			String deviceId = HexinUtils.getDeviceId(MiddlewareProxy.getCurrentActivity());
			JSONObject jsonObject = getCallbackJsonObj2(accountText, deviceId, qsid, wtid);
			Logger.info(TAG, "accountText=" + accountText
					+ " ,deviceId=" + deviceId +" ,callBackObj=" + jsonObject);
			onActionCallBack(jsonObject);
		}
	}
	
	/**
	 * JSONObject.put with a null value removes the key, so a null account field leaves that key
	 * out of the object instead of writing null.
	 */
	public JSONObject getCallbackJsonObj(String tradeno, String qsid, String wtid) {
		JSONObject callbackObj = new JSONObject();
		try {
			callbackObj.put(KEY_TRADENO, tradeno);
			callbackObj.put(KEY_QSID, qsid);
			callbackObj.put(KEY_WTID, wtid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callbackObj;
	}
	
	/**
	 * Same rule as getCallbackJsonObj, with trade account and device id added.
	 */
	public JSONObject getCallbackJsonObj2(String tradeAccount, String deviceId, String qsid, String wtid) {
		JSONObject callbackObj = new JSONObject();
		try {
			callbackObj.put(KEY_CALLBACK_TRADE_ACCOUNT, tradeAccount);
			callbackObj.put(KEY_CALLBACK_DEVICE_ID, deviceId);
			callbackObj.put(KEY_QSID, qsid);
			callbackObj.put(KEY_WTID, wtid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callbackObj;
	}
	
}
