/*
 * Keeps one shared login dialog and its view, shows and rebuilds them through ThreadPoster, tells
 * registered LoginDialogListeners when the dialog appears or is dismissed, and forwards results
 * and cancellation to a single LoginCallback. Each full show first calls release(), so a fresh
 * dialog and view are built every time. loginState 5 blocks outside dismiss, hide and show calls;
 * setting state 5 on page 11601 starts a five-minute window, and a later state 2 past that window
 * dismisses the dialog. cancelLogin records the current page in pendingPageId, which
 * closeLoginPage later navigates back to.
 */
package com.calrenor.hexin.android.weituo.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ResponseData;

public class WeituoLoginManager {

	/**
	 * The holder class is initialised on first call, and Java class initialisation makes that
	 * creation happen once across threads.
	 */
	public static WeituoLoginManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final WeituoLoginManager INSTANCE = new WeituoLoginManager();
	}

	/**
	 * Null after release(); set again on the next full show.
	 */
	private CustomDialog loginComponent;

	private WeituoLoginComponentBaseView loginView;

	private LoginCallback loginCallback;

	/**
	 * 绑定手机号回调
	 */
	private WeituoBindPhoneView.BindPhoneCallback bindPhoneListener;

	public interface LoginCallback {
		/**
		 * 登录成功
		 * 
		 * @param param
		 * @param isRetryDispatchRunning
		 */
		void onLoginSuccess(ResponseData param, boolean isRetryDispatchRunning);

		/**
		 * 添加委托
		 * 
		 * @param isMultiTrade
		 */
		void onAddAccount(boolean isMultiTrade);

	}

	/**
	 * 登录框显隐监听
	 */
	private List<LoginDialogListener> listeners;

	/**
	 * -1 means no page was recorded, and closeLoginPage then does nothing.
	 */
	private int pendingPageId = -1;

	private String pendingKey = null;

	private boolean released = true;

	/**
	 * 是否可取消
	 */
	private boolean cancelable = true;

	private boolean fingerprintFlag = false;

	/**
	 * State 5 locks the dialog against dismissLoginDialog, hideLoginDialog and showLoginDialog;
	 * lastStateTime holds when state 5 was set on page 11601.
	 */
	private int loginState = 0;

	private long lastStateTime = 0;

	public boolean showLogin(Context context) {
		WeituoAccount acc = getCurrentAccount();
		return showLoginWithAccount(context, acc);
	}

	public boolean showLoginWithAccount(Context context, WeituoAccount acc) {
		return showLoginWithBundle(context, acc, null);

	}

	public boolean showLoginWithBundle(Context context, WeituoAccount acc, Bundle bundle) {
		// getLoginType returns 1 for any account, so a null account always returns false without
		// showing anything.
		int loginType = getLoginType(acc);
		if (acc == null && loginType != 6) {
			return false;
		}
		showLoginView(context, loginType, acc);

		return true;
	}

	public void showLoginView(Context context, int loginType, WeituoAccount account) {
		showLoginViewWithFlag(context, loginType, account, false);
	}

	void showLoginViewWithFlag(Context context, int loginType, WeituoAccount account, boolean isFingerprintLogin) {
		showLoginViewWithData(context, loginType, account, isFingerprintLogin, null);
	}

	/**
	 * 展示登录页面
	 * 
	 * @param context
	 * @param loginType
	 * @param account
	 * @param isFingerprintLogin
	 * @param hashMapData
	 */
	public void showLoginViewWithData(final Context context, final int loginType, final WeituoAccount account,
			final boolean isFingerprintLogin, final Map<String, String> hashMapData) {

		// release() runs first and nulls both dialog and view, so every call inflates a new view
		// and builds a new dialog with its own dismiss listener.
		ThreadPoster.post(new Runnable() {

			@Override
			public void run() {
				release();
				if (loginComponent == null) {

					if (loginView == null) {
						loginView = (WeituoLoginComponentBaseView) LayoutInflater.from(context).inflate(
								R.layout.lj_view_weituo_base_login_component, null);
					}

					loginComponent = DialogFactory.createCustomDialog(context, loginView);
					loginComponent.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// The dismissal is reported later, through the dialog's handler: a
							// dialog that release() replaced leaves the new dialog's view alone.
							if (loginComponent != null && dialog != loginComponent) {
								return;
							}
							if (loginView != null) {
								loginView.hideLoginComponentBaseView();
							}
							notifyDialogVisibility(false);
						}
					});

				}

				// Extra data reaches the view only when the map is non-empty.
				if (null != hashMapData && hashMapData.size() > 0) {
					loginView.putHashMapData(hashMapData);
				}

				initLoginView(loginType, account, isFingerprintLogin);

				// Listeners hear about the show right after the dialog is shown.
				loginComponent.show();
				notifyDialogVisibility(true);
			}
		});
	}

	public WeituoBindPhoneView.BindPhoneCallback getBindPhoneListener() {
		return bindPhoneListener;
	}

	public void setBindPhoneListener(WeituoBindPhoneView.BindPhoneCallback bindPhoneListener) {
		this.bindPhoneListener = bindPhoneListener;
	}

	void initLoginView(int loginType, final WeituoAccount account, boolean isFingerprintLogin) {

		if (loginView != null) {
			// The view is initialised with a trailing 0 on every show.
			loginView.initBaseView(loginType, account, isFingerprintLogin, 0);
		}

	}

	/**
	 * 刷新登录界面
	 * 
	 * @param loginType
	 * @param account
	 * @param isFingerprintLogin
	 */
	public void updateLoginView(int loginType, WeituoAccount account, boolean isFingerprintLogin) {
		if (loginView != null) {
			loginView.updateBaseView(loginType, account, isFingerprintLogin, false);
		}
	}

	/**
	 * 展示登陆框
	 * 
	 * @param context
	 * @param loginType
	 * @param account
	 * @param isFingerprintLogin
	 */
	public void showLoginViewDelayed(final Context context, final int loginType, final WeituoAccount account,
			final boolean isFingerprintLogin) {
		// When a dialog and view already exist they are shown and re-initialised without
		// release(), and listeners are not notified of the show.
		ThreadPoster.post(new Runnable() {
			public void run() {
				// This fallback builds the dialog with the loginType and account passed in.
				if (loginComponent == null || loginView == null) {
					showLoginViewWithFlag(context, loginType, account, isFingerprintLogin);
				} else {
					loginComponent.show();
					initLoginView(loginType, account, isFingerprintLogin);
				}
			}
		});
	}

	/**
	 * 回调登录成功的结果
	 * 
	 * @param responseData
	 */
	public void notifyLoginSuccess(ResponseData responseData) {
		if (loginCallback != null) {
			loginCallback.onLoginSuccess(responseData, false);
		}
	}

	public void setLoginState(int state) {
		loginState = state;
		checkLoginTimeout();
	}

	/**
	 * Example: state 5 set at time t on page 11601; setLoginState(2) at t + 301 s exceeds 300000
	 * ms, so the dialog is dismissed and the time reset, while at t + 200 s nothing happens and
	 * the time is kept.
	 */
	private void checkLoginTimeout() {
		switch (loginState) {
		case 2:
			if (lastStateTime > 0) {
				if ((System.currentTimeMillis() - lastStateTime) > 5 * 60 * 1000) {
					dismissLoginDialog();
					lastStateTime = 0;
				}
			}
			break;
		case 5:
			// The window starts, and the dialog is marked not cancelable, only when state 5 is set
			// while the current page is 11601.
			if (MiddlewareProxy.getCurrentPageId() == 11601) {
				lastStateTime = System.currentTimeMillis();
				WeituoLoginManager.getInstance().setCancelable(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The page is recorded before navigating away, so closeLoginPage can later return to the page
	 * the user cancelled from.
	 */
	void cancelLogin() {
		dismissLoginDialog();

		if (loginCallback != null) {
			loginCallback.onAddAccount(false);
		}

		setPendingPageId(MiddlewareProxy.getCurrentPageId());

		if (MiddlewareProxy.getCurrentPageId() == 2360) {
			RuntimeDataManager.setPausedAndUpdated(true, true);
		}

		// Cancelling navigates to page 11601 with runtime parameter 61.
		PageRequest pageRequest = new PageRequest(0, 11601);
		pageRequest.setPayload(new RuntimeParam(61, null));
		MiddlewareProxy.executorAction(pageRequest);
	}

	void notifyLoginCallbackSuccess() {
		if (loginCallback != null) {
			loginCallback.onLoginSuccess(null, false);
		}
	}

	/**
	 * 关闭当前登陆页面
	 * 
	 */
	public void closeLoginPage() {
		if (pendingPageId == -1)
			return;
		PageRequest action = new PageRequest(0, pendingPageId);
		// Pages 11606 and 11633 are reached through a blocking action with 11605 instead of a
		// plain page request.
		if (pendingPageId == 11606 || pendingPageId == 11633) {
			action = new EventActionWithParam(1, 11605, pendingPageId);
			action.setBlocking(true);
		}
		MiddlewareProxy.executorAction(action);
	}

	public void dismissLoginDialog() {
		// A dialog in state 5 cannot be dismissed from here; release() dismisses regardless of
		// state.
		if (loginState != 5) {
			CustomDialog problem = loginComponent;
			if (problem != null) {
				problem.dismiss();
			}
		}
	}

	public void hideLoginDialog() {
		if (loginState != 5) {
			if (loginComponent != null)
				loginComponent.hide();
		}
	}

	public void showLoginDialog() {
		if (loginState != 5) {
			if (loginComponent != null)
				loginComponent.show();
		}
	}

	public void setCancelable(boolean flag) {
		cancelable = flag;
	}

	public void setLoginCallback(LoginCallback cb) {
		loginCallback = cb;
	}

	public void clearLoginCallback() {
		loginCallback = null;
	}

	public void release() {
		released = true;
		// Dismissing here fires the dismiss listener (later, through the dialog's handler), which
		// notifies listeners with false unless a new dialog has replaced this one by then.
		if (loginComponent != null) {
			if (loginComponent.isShowing())
				loginComponent.dismiss();
			loginComponent = null;
		}
		// The view is told it is removed and dropped, so the next show inflates a new one.
		if (loginView != null) {
			loginView.onRemove();
			loginView = null;
		}
	}

	public boolean isLoginShowing() {
		if (loginComponent != null && loginComponent.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * 指纹登陆是否展示
	 * 
	 * @return
	 */
	public boolean isFingerprintLogin() {
		// True only while the dialog is showing and its view reports login type 6.
		if (loginComponent != null && loginComponent.isShowing()) {
			if (loginView != null && loginView.getLoginType() == 6) {
				return true;
			}
		}

		return false;
	}

	private void setPendingPageId(int key) {
		pendingPageId = key;
	}

	public int getLoginType(WeituoAccount account) {
		return 1;
	}

	private WeituoAccount getCurrentAccount() {
		final WeituoAccount acc = WeituoAccountManager.getInstance().getLatestAccount();
		return acc;
	}

	private void notifyDialogVisibility(boolean isDisplay) {
		if (listeners != null) {
			// A false flag sends onLoginDialogDissmiss to each listener; null entries are skipped.
			for (LoginDialogListener p : listeners) {
				if (p != null) {
					if (isDisplay) {
						p.onLoginDialogShow();
					} else {
						p.onLoginDialogDissmiss();
					}
				}
			}
		}
	}

	public void addListener(LoginDialogListener listener) {
		// The list is created on first add; null listeners and ones already present by equals are
		// ignored.
		if (listeners == null) {
			listeners = new ArrayList<LoginDialogListener>();
		}
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}

	}

	public void removeListener(LoginDialogListener listener) {
		if (listeners == null) {
			return;
		}
		if (listener != null) {
			listeners.remove(listener);
		}
	}
}
