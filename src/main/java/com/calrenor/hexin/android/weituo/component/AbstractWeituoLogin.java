/*
 * Base layout for broker trade-login screens: subclasses build the views and supply session checks
 * and trade-result handling, while this class holds the chosen branch and account and turns server
 * responses into dialogs, toasts or a finished login. A login goes through loginWithBindCheck,
 * which may first show a phone-binding view. Trade responses come into handleTradeResponse and
 * query responses into handleQueryResponse. Both can end in onLoginComplete, which counts the
 * login per user and either closes the login page after a short delay or fires the follow-up page
 * action, depending on pendingRefresh.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.TradeConfigManager;
import com.calrenor.hexin.android.weituo.TradeLimitManager;
import com.calrenor.hexin.android.weituo.account.AccountGroup;
import com.calrenor.hexin.android.weituo.account.BindRequest;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoBindPhoneView;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager2;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.android.weituo.helper.WeituoCallback;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;

import unnamed.BinaryResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;

/**
 * 登录验证组件
 */

public abstract class AbstractWeituoLogin extends RelativeLayout {
	/**
	 * Branch info chosen for this login; buildAccountInfo reads it through getHandleWeituoYYBInfo,
	 * so setCurrentWeiTuoYybInfo must run before a bind request is built.
	 */
	protected AccountGroup weituoYybInfo;
	
	public AbstractWeituoLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AbstractWeituoLogin(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children exist, so subclasses can look up their child views in
		// initViews.
		initViews();
	}
	
	/**
	 * 初始化UI
	 */
	protected abstract void initViews();


	
	

	/**
	 * 设置登陆的交易账户
	 * @param account
	 */
	protected void setCurrentAccount(WeituoAccount account) {
		currentAccount = account;
	}

	/**
	 * 设置当前券商
	 * @param qsinfo
	 */
	protected void setCurrentWeiTuoYybInfo(AccountGroup qsinfo) {
		this.weituoYybInfo = qsinfo;
	}



	/**
	 * 判断是否登录，如果临时登录，跳到登录界面
	 * @return true，临时登录
	 */
	protected boolean checkUserInfoTemp() {
		// Returns true for a temporary user and sends them to the login page first, so callers can
		// stop their own flow on true.
		boolean isTemp = MiddlewareProxy.isUserInfoTemp();
		if (isTemp) {
			gotoLoginPage();
		}
		return isTemp;
	}

	/**
	 * 跳到同花顺登录
	 */
	protected void gotoLoginPage() {
		MiddlewareProxy.gotoThsLoginPage();
	}


	/**
	 * 组装绑定的新帐户信息
	 * @param account 帐户号
	 * @param pwd 密码
	 * @param capitalPwd
	 * @param yybType 营业厅
	 *  @return 账户信息，营业部参数为空时返回null
	 */
	protected BindRequest buildAccountInfo(String account, String pwd, String capitalPwd, String yybType) {
		// 绑定帐户
		String accountInfo = BindRequest.buildBranchParam(getHandleWeituoYYBInfo());//组装营业部机构参数
		if (!TextUtils.isEmpty(accountInfo)) {
			BindRequest bindOrUnbindAccount = new BindRequest(capitalPwd, yybType, account, "0", "1", pwd, accountInfo, "1");
			return bindOrUnbindAccount;
		}else{
			return null;
		}
	}

	/**
	 * 用户交易登录，需要时先弹窗绑定手机
	 * @param wb
	 * @param account
	 * @param loginType
	 * @param branchInfo
	 */
	protected void loginWithBindCheck(final WeituoCallback wb, final BindRequest account,
			final int loginType, final AccountGroup branchInfo) {
		// The bind check answers through a callback, so the login starts inside it rather than
		// when this method returns.
		MiddlewareProxy.isBindMobile(new BullTHSUserInterface.THSIsBindPhone() {
			
			@Override
			public void callBack(int isBind) {
				if (isBind == 1) {
					final WeituoLoginManager mLoginManager = WeituoLoginManager.getInstance();
					// When the check reports 1, the phone-binding view (login view type 6) opens
					// first, and the trade login starts only after binding succeeds.
					mLoginManager.setBindPhoneListener(new WeituoBindPhoneView.BindPhoneCallback() {

						@Override
						public void onBindPhoneSuccess() {
							mLoginManager.dismissLoginDialog();
							WeituoLoginManager2.getInstance().loginWeiTuo(wb,account,loginType, branchInfo);
							// The listener is cleared after use so a later binding elsewhere does
							// not start this login again.
							mLoginManager.setBindPhoneListener((WeituoBindPhoneView.BindPhoneCallback) null);
						}

					});
					mLoginManager.showLoginView(getContext(),6,null);
				} else {
					WeituoLoginManager2.getInstance().loginWeiTuo(wb,account,loginType, branchInfo);
				}
			}
		});
	}

	


	/**
	 * 获取当前选中的营业部信息
	 * @return
	 */
	protected AccountGroup getHandleWeituoYYBInfo() {
		return weituoYybInfo;
	}


	/**
	 * 交易响应结果处理，需要时子类重写
	 * @param response
	 * @return true表示已处理
	 */
	protected boolean handleTradeResponse(MessageResponse response) {
		int cbCode = response.getCallbackCode();//回调码
		String title = response.getTitle();
		String content = response.getContent();
		// Only responses from frames 11601, 22300 and 1817 can redirect a temporary user or show
		// the HTML notice. A 3046 response that has both title and content also falls through to
		// the generic dialog at the end, so two dialogs appear.
		if (response.getFrameId() == 11601 || response.getFrameId() == 22300 || response.getFrameId() == 1817) {
			if (cbCode == 3026 || response.getCallbackCode() == 1026 || response.getCallbackCode() == 1013) {
				boolean isTemp = MiddlewareProxy.isUserInfoTemp();
				if (isTemp) {
					MiddlewareProxy.gotoThsLoginPage();
				}
			}
			if(cbCode == 3046 && content != null){
				showEmergyDialog(content);
			}
		}

		if (cbCode == 3135) {
			onLoginComplete();
			return true;
		}else if( cbCode == 3136){
			// The password-error text is matched as a substring of the server content to decide
			// whether to swap in the trade-password message.
			String f_4 = getResources().getString(R.string.lj_weituo_login_fail_pwd_error);//交易密码错误  
            String dTitle=content;
            if(!TextUtils.isEmpty(content) && content.contains(f_4)){
            	dTitle = getResources().getString(R.string.lj_weituo_login_jy_fail_pwd_error);
            }
            ToastUtils.showToast(getContext(), dTitle, 2000, 3);
            // Outside page 11601, a password error with a current account reopens the delayed
            // login view and reports the response as handled. Otherwise it returns false after the
            // toast.
            if(MiddlewareProxy.getCurrentPageId()!=11601 && 
            		content != null && content.contains(f_4)){
            	if(WeituoAccountManager.getInstance().getCurrentAccount()!=null){
                    WeituoLoginManager.getInstance().showLoginViewDelayed(getContext(), 1, WeituoAccountManager.getInstance().getCurrentAccount(), false);
            		return true;
            	}
            }
			return false;
		}else if (cbCode == 3054) {
			return onTradeResult(response);
		}
		
		// Codes not matched above show a dialog only when both title and content are non-null; the
		// method still returns false.
		if (title != null && content != null) {
			showDialog(title, content);
		}
		
		return false;
	}

	/**
	 * 查询响应处理
	 * @param response
	 * @param errMsg
	 * @return true表示已处理
	 */
	protected boolean handleQueryResponse(BinaryResponse response, String errMsg) {
		// Status 1 is the only case treated as handled; it is logged and then routed through
		// dispatchQueryError, which subclasses can override.
		if (response.getStatus() == 1) {
			Logger.record(11601, 22300, response.getInstanceId(), 10, "COMPONENT_SHOW_ENTILY");
			dispatchQueryError(response, errMsg);
			return true;
		}
		return false;
	}

	protected void handleQueryError(BinaryResponse response, String errMsg){
		// A payload on the response counts as a finished login. A null response or null payload
		// shows the system notice dialog instead; errMsg is not used here.
		if (response != null && response.getPayload() != null ) {
			onLoginComplete();
		} else{
			showDialog(getContext().getResources().getString(R.string.lj_system_info),getContext().getResources().getString(R.string.lj_weituo_notice));
		}
	}
	
	/**
	 * 分发查询错误处理
	 * 
	 * @param response
	 * @param errMsg
	 */
	protected void dispatchQueryError(BinaryResponse response, String errMsg) {
		handleQueryError(response, errMsg);
	}

	protected abstract boolean onTradeResult(MessageResponse response);

	protected abstract boolean isValidSession();
	
	/** 组件实例 */
	protected PageComponent componentInstance;

	/** 组件实例id，失败返回-1 */
	protected int getInstanceid() {
		// Stays -1 when the registry queue is full, so callers must treat -1 as having no
		// instance.
		int mInstanceId = -1;
		try {
			mInstanceId = InstanceRegistry
					.createInstanceId(componentInstance);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		return mInstanceId;
	}
	
	
	protected void onLoginComplete() {
		// 处理统计
		recordLoginCount();
		// With pendingRefresh set, the login page is closed and limits refreshed 100 ms later on
		// the poster, and the follow-up page action is skipped.
		if (pendingRefresh) {
			ThreadPoster.postDelayed(new Runnable() {
				@Override
				public void run() {
					WeituoLoginManager.getInstance().closeLoginPage();
					notifyWeituoChanged();
				}
			}, 100L);
		} else {
			executeLoginAction();
			resetWeituoState();
			notifyWeituoChanged();
		}
	}

	
	private void resetWeituoState() {
		TradeConfigManager.getInstance();
	}

	private void notifyWeituoChanged() {
		TradeLimitManager.getInstance().refresh();
	}

	/**
	 * 真实操作
	 */
	protected void executeLoginAction() {
			// Opens the next page without animation and with forced refresh, carrying the stock
			// selected before login when it is valid.
			EventActionWithParam action = new EventActionWithParam(
					1, 11605, 11606);
			action.setAnimated(false);
			RuntimeParam param = new RuntimeParam(
					1, null);
			RuntimeDataManager runtimeDataMgr = MiddlewareProxy
					.getmRuntimeDataManager();
			if (runtimeDataMgr != null) {
				EQBasicStockInfo stock = runtimeDataMgr.getSelectedStock();
				if (stock != null && stock.isValid()) {
					param.setStockInfo(stock);
				}
				// 取出后清除股票信息
				runtimeDataMgr.setSelectedStock((EQBasicStockInfo) null);
			}
			action.setForceRefresh(true);
			action.setPayload(param);
			MiddlewareProxy.executorAction(action);

	}

	/**
	 * 登录次数统计
	 */
	private void recordLoginCount() {
		// Temporary users and empty user ids are not counted. The key is per user, so a stored 2
		// for one user id becomes 3 and other users' counts stay as they are.
		if (!MiddlewareProxy.isUserInfoTemp()
				&& !TextUtils.isEmpty(MiddlewareProxy.getUserId())) {
			int xzcount = PreferenceStore.getInt("trade",
					"trade_account_login_count_" + MiddlewareProxy.getUserId(), 0);
			int tempCount = xzcount + 1;
			// 存数据
			PreferenceStore.putInt("trade",
					"trade_account_login_count_" + MiddlewareProxy.getUserId(), tempCount);
		}
	}

	/**
	 * 显示验证框
	 * 
	 * @param title
	 * @param notice
	 */
	public void showDialog(final String title, final String notice) {
		// Posting to the view's queue lets callers on any thread show the dialog on the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				// While the fingerprint lock flag is set, the button reads as password login;
				// dismissing the dialog in any way clears the flag, so the next dialog shows the
				// plain OK text.
				String btnText = FingerprintBindingStore.getInstance().getFingerprintLocked() ? getResources().getString(R.string.lj_fp_login_by_password) : getResources().getString(R.string.lj_button_ok);
				final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) notice,
						btnText);
					Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
					okBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}

					});
					
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							FingerprintBindingStore.getInstance().setFingerprintLocked(false);
						}
					});
					dialog.show();
				}
		});
	}

	/**
	 * Calls trim on notice, so notice must be non-null; the caller passes it only after a null
	 * check.
	 */
	public void showEmergyDialog(final String notice) {
		post(new Runnable() {
			@Override
			public void run() {

				final String dialogNotice = notice.trim();
				final Dialog dialog = new Dialog(getContext(), R.style.LJ_JiaoYiDialog);
				LayoutInflater inflater = LayoutInflater.from(getContext());
				View dialogLyaout = inflater.inflate(R.layout.lj_view_emergy_notice, null);
				
				dialogLyaout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_global_bg));
				
				final TextView coneten = (TextView) dialogLyaout.findViewById(R.id.dialog_title);
				coneten.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_text_dark_color));
				
				dialogLyaout.findViewById(R.id.top_line).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_list_divide_color));
				dialogLyaout.findViewById(R.id.bottom_line).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_new_blue));
				
				WebView wv = (WebView) dialogLyaout.findViewById(R.id.webviewnotice);
				Button okBtn = (Button) dialogLyaout.findViewById(R.id.ok_btn);
				okBtn.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_jiaoyi_dialog_btn_bg));
				okBtn.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_new_blue));
				coneten.setText("公告");
				// The notice is rendered as HTML in the WebView, so markup in the server content
				// is shown formatted, not as text.
				wv.loadDataWithBaseURL("", dialogNotice, "text/html", "utf-8", "");
				okBtn.setText(R.string.lj_button_ok);
				okBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				});
					dialog.setContentView(dialogLyaout);
					dialog.show();
					
				}
		});
	}
	
	/** 当前成功查询的账号信息 */
	protected WeituoAccount currentAccount;

	protected long lastActionTime = 0;

	/***
	 * 是否需要刷新
	 */
	protected boolean pendingRefresh = false;

	private final String noticeTitle = "公告";
	
	protected Handler handler;
}
