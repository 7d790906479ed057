/*
 * Decides whether the current trade account may trade by combining a flag from a server query with
 * an equity value supplied through mergeResult. refresh allows trading, clears both inputs and,
 * when the feature is enabled, queries in the background unless preferences already flag the
 * account. Each input is stored on arrival, and applyTradeLimit runs only once both are present.
 * It sets tradeAllowed, may record and upload a per broker id and account flag, and notifies the
 * result listener. A static method builds a confirm dialog whose buttons report statistics and
 * dismiss it.
 */
package com.calrenor.hexin.android.weituo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.AsyncExecutor;
import com.calrenor.hexin.util.DESCrypt;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeLimitManager {
	private static TradeLimitManager instance;

	public synchronized static TradeLimitManager getInstance() {
		if (instance == null) {
			instance = new TradeLimitManager();
		}
		return instance;
	}

	private String errorCodeKey = "errorcode";
	private String resultKey = "result";
	private String sendCountKey = "send_count";
	private String successCountKey = "success_count";
	private String successCode = "0";
	private String successFlag = "1";
	private TradeLimitListener tradeLimitListener;
	private ResultAnalyzedListener resultListener;

	/**
	 * Marks that no server flag has arrived yet; parseTradeLimitFlag yields only -1, 0 or 1, so it
	 * cannot be confused with a reply.
	 */
	private int noTradeFlag = -2;

	private int tradeFlag = noTradeFlag;
	private boolean tradeAllowed = true;
	/**
	 * -1 means no equity value yet, since mergeResult waits for a value of at least 0.
	 */
	private double profitLoss = -1;
	private static CustomDialog tradeLimitDialog;

	public boolean isTradeAllowed() {
		return tradeAllowed;
	}

	public void setTradeAllowed(boolean tradeAllowed) {
		this.tradeAllowed = tradeAllowed;
	}

	public interface TradeLimitListener {
		void onTradeLimitChanged();
	}

	public interface ResultAnalyzedListener {
		void onResultAnalyed();
	}

	private void queryTradeLimit() {
		if (!VersionControlManager.isLimitTradeEnabled()) {
			return;
		}
		
		// Waits 200 ms, then moves the network work onto the executor.
		ThreadPoster.postDelayed(new Runnable() {
			@Override
			public void run() {
				AsyncExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						boolean isLimited = TradeLimitManager.isTradeLimited(
								MiddlewareProxy.getCurrentAccount(),
								MiddlewareProxy.getLastLoginAccountQsId());
						// An account already flagged in preferences skips the request and counts
						// as flag 1.
						int tradeFlag = 1;
						if (!isLimited) {
							String urlTemplate = ResourceHelper
									.getString(R.string.lj_user_trade_limit_url);
							String currentAccount = MiddlewareProxy.getCurrentAccount();
							String lastLoginAccountQsId = MiddlewareProxy
									.getLastLoginAccountQsId();
							String entity = MiddlewareProxy.getUserId()
									+ "|" + currentAccount
									+ "|" + lastLoginAccountQsId;
							String url = String
									.format(urlTemplate, encryptParams(entity));
							
							String jsonString = HexinUtils.requestJsonString(url);
							Logger.debug("TradeLimitManager",
									"requestTradeLimitFlag: " + jsonString);
							tradeFlag = parseTradeLimitFlag(jsonString);
						}
						// dataFrom 2 stores only this flag, and the decision still waits for an
						// equity value.
						mergeResult(tradeFlag, -1, 2);
					}
				});
			}
		}, 200);
	}

	public void uploadTradeLimitFlag() {
		
		AsyncExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String urlTemplate = ResourceHelper
						.getString(R.string.lj_update_trade_limit_url);
				String currentAccount = MiddlewareProxy.getCurrentAccount();
				String lastLoginAccountQsId = MiddlewareProxy
						.getLastLoginAccountQsId();
				String entity = MiddlewareProxy.getUserId() + "|"
						+ currentAccount + "|" + lastLoginAccountQsId;

				String url = String.format(urlTemplate, encryptParams(entity));
				String jsonString = HexinUtils.requestJsonString(url);
				Logger.debug("TradeLimitManager", "uploadTradeLimitFlag: "
						+ jsonString);
				// Records per broker id and account whether the last upload failed, which
				// hasUploadFailed reads later.
				if (!isUploadSuccess(jsonString)) {
					PreferenceStore.putBoolean("sp_name_upload_fail",
								"sp_key_upload_fail_" + lastLoginAccountQsId
										+ "_" + currentAccount, true);
				} else {
					PreferenceStore.putBoolean("sp_name_upload_fail",
								"sp_key_upload_fail_" + lastLoginAccountQsId
										+ "_" + currentAccount, false);
				}
			}
		});
	}

	/**
	 * @param dataFrom
	 *            1:from quanyi 2:from tradelimit
	 */
	public void mergeResult(int tradeFlag, double quanyi, int dataFrom) {
		// Each source updates only its own field, so the two can arrive in either order; e.g.
		// equity 30000 first leaves the decision pending, then a server flag of 0 triggers
		// applyTradeLimit. Once both are set, every later call runs it again until refresh resets
		// them. With the feature off, trading is allowed and the value is dropped.
		Logger.debug("TradeLimitManager", "mergeResult "
				+ " dataFrom:" + dataFrom
				+ ",tradeFlag:" + tradeFlag
				+ ",quanyi:" + quanyi);
		if (!VersionControlManager.isLimitTradeEnabled()) {
			tradeAllowed = true;
			return;
		}
		
		if (dataFrom == 1) {
			profitLoss = quanyi;
		} else if (dataFrom == 2) {
			this.tradeFlag = tradeFlag;
		}
		if (this.tradeFlag != noTradeFlag && profitLoss >= 0) {
			applyTradeLimit();
		}
	}

	/**
	 * Reads the flag that applyTradeLimit writes; it is false when never written.
	 */
	public static boolean isTradeLimited(String currentAccount,
			String lastLoginAccountQsId) {
		return PreferenceStore.getBoolean("sp_name_trade_limit_flag",
				"trade_limit_" + lastLoginAccountQsId + "_" + currentAccount,
				false);
	}

	/**
	 * False when no upload has been recorded for the current broker id and account.
	 */
	public boolean hasUploadFailed() {
		String currentAccount = MiddlewareProxy.getCurrentAccount();
		String lastLoginAccountQsId = MiddlewareProxy.getLastLoginAccountQsId();
		return PreferenceStore.getBoolean("sp_name_upload_fail",
				"sp_key_upload_fail_" + lastLoginAccountQsId + "_"
						+ currentAccount, false);
	}

	/**
	 * A dialog still showing is dismissed first, so the static field holds only one; a current
	 * activity is required.
	 */
	public static void showTradeLimitDialog() {
		if (tradeLimitDialog != null && tradeLimitDialog.isShowing()) {
			tradeLimitDialog.dismiss();
		}
		Context activity = MiddlewareProxy.getCurrentActivity();
		tradeLimitDialog = DialogFactory.createConfirmDialog(activity,
				activity.getResources()
						.getString(R.string.lj_trade_limit_dialog_tip_title),activity.getResources().getString(R.string.lj_trade_limit_dialog_tip),activity.getResources()
				.getString(R.string.lj_button_cancel),
		activity.getResources()
				.getString(R.string.lj_trade_limit_dialog_ok_btn));
		
		Button cancelBtn = (Button) tradeLimitDialog
				.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PageStatistics.reportPage("jiaoyi_xiadan_wwtk.back", false);
				if (tradeLimitDialog != null) {
					tradeLimitDialog.dismiss();
				}
			}
		});
		
		Button okBtn = (Button) tradeLimitDialog
				.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PageStatistics.reportPage("jiaoyi_xiadan_wwtk.rujin", false);
				MiddlewareProxy.executorAction(new EventActionWithParam(1,
						11620,
						11621));
				if (tradeLimitDialog != null) {
					tradeLimitDialog.dismiss();
				}
				
			}
		});
		if (tradeLimitDialog != null) {
			tradeLimitDialog.show();
		}
	}

	private void applyTradeLimit() {
		// Blocks when the flag is anything but -1 or 1, such as 0, and equity is below 49900; e.g.
		// flag 0 with 10000 blocks, while flag 0 with 50000, flag 1 or flag -1 allows.
		if (tradeFlag != -1 && tradeFlag != 1 && !(profitLoss >= 49900D)) {
			tradeAllowed = false;
		} else {
			String currentAccount = MiddlewareProxy.getCurrentAccount();
			String lastLoginAccountQsId = MiddlewareProxy
					.getLastLoginAccountQsId();
			// On allow, the account is flagged in preferences unless it is already flagged or the
			// flag is -1, and only flag 0, allowed by equity, also uploads.
			if (!TradeLimitManager.isTradeLimited(currentAccount,
					lastLoginAccountQsId) && tradeFlag != -1) {
				PreferenceStore.putBoolean(
						"sp_name_trade_limit_flag",
								"trade_limit_" + lastLoginAccountQsId + "_"
										+ currentAccount, true);
				if (tradeFlag == 0) {
					uploadTradeLimitFlag();
				}

			}
			tradeAllowed = true;
		}

		// Called on both outcomes, on the caller's thread, which for the query path is the
		// executor's.
		if (resultListener != null) {
			resultListener.onResultAnalyed();
		}
	}

	// errorcode=0且send_count == success_count表示成功
	private boolean isUploadSuccess(String resultString) {
		// Besides the rule above, an empty send_count fails, and a missing result object or text
		// that does not parse also returns false.
		if (TextUtils.isEmpty(resultString)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			String errorCode = jsonObject.optString(errorCodeKey);
			if (!TextUtils.equals(errorCode, successCode)) {
				return false;
			}

			JSONObject resultObject = jsonObject.optJSONObject(resultKey);
			if (resultObject != null) {
				String sendCount = resultObject.optString(sendCountKey);
				String successCount = resultObject.optString(successCountKey);
				return TextUtils.equals(sendCount, successCount) && !TextUtils.isEmpty(sendCount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * DES-encrypts the entity, then URL-encodes it for the URL template. Empty input gives null,
	 * and if either step throws, the value held at that point is returned.
	 */
	private String encryptParams(String params) {
		if (TextUtils.isEmpty(params)) {
			return null;
		}
		DESCrypt desCrypt = new DESCrypt("YOUR_DES_KEY");
		String result = "";

		try {
			result = desCrypt.encryptString(params);
			result = URLEncoder.encode(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private int parseTradeLimitFlag(String resultString) {
		// With errorcode "0", result "0" maps to 0 and "1" to 1; an empty reply, any other
		// errorcode or result, or bad JSON gives -1.
		int result = -1;
		if (TextUtils.isEmpty(resultString)) {
			return result;
		}
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			String errorCode = jsonObject.optString(errorCodeKey);
			String resultCode = jsonObject.optString(resultKey);
			if (!TextUtils.equals(errorCode, successCode)) {
				return result;
			}

			if (TextUtils.equals(resultCode, successCode)) {
				result = 0;
			} else if (TextUtils.equals(resultCode, successFlag)) {
				result = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setTradeLimitListener(TradeLimitListener listener) {
		this.tradeLimitListener = listener;
	}

	public void setResultListener(ResultAnalyzedListener listener) {
		this.resultListener = listener;
	}

	public void notifyTradeLimitChanged() {
		if (tradeLimitListener != null) {
			tradeLimitListener.onTradeLimitChanged();
		}
	}

	private void resetState() {
		tradeFlag = noTradeFlag;
		profitLoss = -1;
	}
	
	/**
	 * Trading is allowed and both inputs are cleared before the new query, so a stale flag or
	 * equity value cannot complete a decision early.
	 */
	public void refresh() {
		setTradeAllowed(true);
		resetState();
		queryTradeLimit();
	}
}
