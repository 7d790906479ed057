/*
 * Drives a trading-account login form. initViews wires the account and password fields, the yyb
 * picker, the protocol checkbox and the password links. Field watchers keep the login button and
 * clear icons in step with the input, and a login validates the fields, builds a BindRequest and
 * passes it with loginCallback to the inherited loginWithBindCheck. onBackground clears the
 * password and resets runtime flags unless a login succeeded, while onForeground rebuilds the yyb
 * display, resets the inputs and reattaches the soft keyboard; the login_input_state preference,
 * set when the protocol page opens, makes both phases keep the input once. Keyboard show and hide
 * events scroll and stretch the ScrollView content.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard.ViewLifecycleListener;
import com.calrenor.hexin.android.weituo.account.AccountGroup;
import com.calrenor.hexin.android.weituo.account.BindRequest;
import com.calrenor.hexin.android.weituo.account.ReLoginManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager2;
import com.calrenor.hexin.android.weituo.account.WeituoPasswordLoginView;
import com.calrenor.hexin.android.weituo.account.WeituoYybInfoManager.SyncListener;
import com.calrenor.hexin.android.weituo.helper.WeituoCallback;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.namechange.NameChangeListener;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.storage.PreferenceStore;

import unnamed.PageComponent;
import unnamed.ResponseData;
import unnamed.BinaryResponse;
import unnamed.MessageResponse;

public class WeituoLogin extends AbstractWeituoLogin implements View.OnClickListener ,View.OnTouchListener,PageComponent, PageLifecycle,ComponentContainer,SyncListener, YybSelectListLayout.YybListSelectListener,NameChangeListener {
	protected CheckBox protocolCheck;
	private LinearLayout protocolLayout;
	/**
	 * Mode value passed to loginWithBindCheck by loginThs.
	 */
	public static final int DEFAULT = 0;
	protected TextView loginButton;
	protected EditText accountEdit;
	protected EditText passwordEdit;
	protected TextView forgetPasswordView;
	protected TextView initPasswordView;	//初始化密码（又名：修改绑定银行卡）
	
	private RelativeLayout checkboxArea;
	/**
	 * Mirrors the checkbox state on each change; isValidSession reads the CheckBox itself, not
	 * this copy.
	 */
	private boolean protocolChecked;
	private View dividerLine;
	
	protected ImageView deletePasswordIcon;
	protected ImageView yybArrow;
	protected ImageView deleteAccountIcon;
	protected YybSelectListLayout yybSelectList;
	protected ScrollView scrollFrame;

	protected SoftKeyboardManager keyboard;

	private final String tag = "WeituoLogin";
	
	/**
	 * Set by onNameChanged and consumed by the next onForeground, which then navigates away
	 * instead of refreshing the form.
	 */
	private boolean nameChanged = false;
	
	/**
	 * Set only by a successful account result; while true, onBackground leaves the runtime flags
	 * alone, and onBackground sets it back to false at its end.
	 */
	private boolean loginSucceeded = false;

	/**
	 * Tracks whether the yyb list is meant to be open; the arrow icon is chosen from it, and
	 * onForeground and a list selection reset it to false.
	 */
	private boolean yybListShown = false;
	protected ViewLifecycleListener keyboardListener;

	/**
	 * Installed as the inherited handler in initViews; a message whose what is 1 empties both
	 * input fields on the handler's thread, and any other message is ignored.
	 */
	class ResetHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				resetInputFields();				
			}

		}
	}

	public WeituoLogin(Context context) {
		this(context, null);
	}

	public WeituoLogin(Context context,AttributeSet set){
		super(context,set);

		// Scrolls the form when the keyboard panel appears so the login button stays visible, and
		// undoes the same amounts when the panel goes away.
		keyboardListener = new ViewLifecycleListener() {
			private int scrollDelta = 0;
			private int restoredOffset = 0;

			@Override
			public void onViewAttached(int what, View view) {
				// A negative offset means the button is already visible, so it is clamped to 0 and
				// nothing scrolls; the content is first stretched by the same delta so the
				// ScrollView has room to scroll that far.
				int delta = keyboard.computeScrollOffset(loginButton, view);
				if (delta < 0) {
					delta = 0;
				}
				scrollDelta = delta;
				// Keeps the content's original bottom, for example 800 when delta is 200, so that
				// onViewDetached can restore 800 after the bottom was raised to 1000.
				restoredOffset = adjustScrollOffset(delta, true);
				scrollFrame.scrollBy(0, delta);
			}

			@Override
			public void onViewDetached(int what, View view) {
				scrollFrame.scrollBy(0, -scrollDelta);
				adjustScrollOffset(restoredOffset, false);
			}
		};

		// Each outcome sets lastActionTime back to 0; only a successful account result marks the
		// login as succeeded.
		loginCallback = new WeituoCallback() {

			@Override
			public void onAccountResult(final String yybId, final String yyb, final String username, BindRequest bindRequest) {

				lastActionTime = 0;
				loginSucceeded = true;
			}

			@Override
			public void onAccountFailed(final String yybId, final String yyb, final String username, BindRequest bindRequest) {
				lastActionTime = 0;
			}

			@Override
			public void onCallback(ResponseData response, BindRequest bindRequest) {
				lastActionTime = 0;
				
				boolean handled = false;
				if (response instanceof MessageResponse) {
					handled = handleTradeResponse((MessageResponse) response);
				} else if (response instanceof BinaryResponse) {
					handled = handleQueryResponse((BinaryResponse) response,null);
				}
				
				// An unhandled response triggers a relogin attempt only when the account manager
				// already holds a latest account.
				if (!handled && WeituoAccountManager.getInstance().getLatestAccount() != null) {
					ReLoginManager.getInstance().tryReLogin(false,false);
				}

			}

		};
	}

	protected boolean inputEnabled = true;
	protected WeituoCallback loginCallback;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Registers for user-name changes once the layout is inflated; onRemove undoes this.
		registerUserListener();
	}

	@Override
	protected void initViews() {
		handler = new ResetHandler();
		componentInstance = this;
		scrollFrame = (ScrollView) findViewById(R.id.scrollViewFrame);
		scrollFrame.setOnTouchListener(this);

		forgetPasswordView = (TextView) findViewById(R.id.forgetPassword);
		forgetPasswordView.setOnClickListener(this);

		initPasswordView = (TextView) findViewById(R.id.initPassword);
		initPasswordView.setOnClickListener(this);
		
		dividerLine = findViewById(R.id.tv_line);
		checkboxArea = (RelativeLayout)findViewById(R.id.layout_checkbox_area);
		loginButton = (TextView) findViewById(R.id.weituo_btn_login);
		loginButton.setOnClickListener(this);
		loginButton.setOnTouchListener(this);
		
		protocolCheck = (CheckBox)findViewById(R.id.check_protocol);
		protocolLayout = (LinearLayout)findViewById(R.id.protocol_ll);
		//先把默认值设置为false
        PreferenceStore.putBoolean("login_input_state","login_input_state", false);

		TextView checkProtocol = (TextView) findViewById(R.id.check_protocol_tv);
		checkProtocol.setText(R.string.lj_weituo_jiaoyi_agreement_read);
		// Returning true consumes the long press, so the agreement text gets no long-press
		// behaviour.
		checkProtocol.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		SpannableString spannableString = new SpannableString(getContext().getResources().getString(R.string.lj_weituo_jiaoyi_agreement));
		// Clicking the agreement span closes the login dialog and opens the agreement URL through
		// a page request with id 2804; clearTradeRuntimeFlag later recognises that page id.
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View view) {
				WeituoLoginManager.getInstance().dismissLoginDialog();
				String url =  ResourceHelper.getString(R.string.lj_webview_jiaoyiexposure_url);
				PageRequest request = new PageRequest(1, 2804, false);
				request.setPayload(new ResultRequest(19, CommonBrowserLayout.createCommonBrowserEnity(
						(String) getResources().getText(R.string.lj_weituo_jiaoyi_agreement_title), url, "no")));
				request.setBlocking(true);
				MiddlewareProxy.executorAction(request);
				//记录用户打开协议页面时，不再清除输入框内容
				PreferenceStore.putBoolean("login_input_state","login_input_state", true);
				//关闭登录框
				WeituoLoginManager.getInstance().dismissLoginDialog();
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setColor(getContext().getResources().getColor(R.color.lj_new_color_4765c4));
			}
		}, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
		checkProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		checkProtocol.append(spannableString);
		// Tapping the text or the surrounding area toggles the checkbox, which fires the change
		// listener below.
		checkProtocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				protocolCheck.setChecked(!protocolCheck.isChecked());
			}
		});

		checkboxArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				protocolCheck.setChecked(!protocolCheck.isChecked());
			}
		});

		protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				protocolChecked = isChecked;
				if(protocolChecked){
					// Only checking, not unchecking, is reported to statistics.
					logClickEvent(protocolCheck);
				}
				resetWeituoState();
			}
		});
	
		accountEdit = (EditText) findViewById(R.id.weituo_edit_account);
		deleteAccountIcon = (ImageView)findViewById(R.id.iv_deleteaccount);
		deleteAccountIcon.setVisibility(View.GONE);
		deleteAccountIcon.setOnClickListener(this);

		passwordEdit = (EditText) findViewById(R.id.weituo_edit_trade_password);
		// Password edits run the visibility-aware check, while account edits run
		// notifyWeituoChanged, which also drives the account clear icon.
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetWeituoState();
			}
		});

		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				notifyWeituoChanged();
			}

		});

		deletePasswordIcon = (ImageView)findViewById(R.id.iv_deletePassword);
		deletePasswordIcon.setVisibility(View.GONE);
		deletePasswordIcon.setOnClickListener(this);

		yybArrow = (ImageView) findViewById(R.id.iv_select_yyb);
		yybArrow.setOnClickListener(this);

		yybSelectList = (YybSelectListLayout) findViewById(R.id.yyb_list_layout);
		yybSelectList.setOnYybListSelectListener(this);

		yybSelectList.setVisibility(View.GONE);

		// Runs after passwordEdit is assigned, since it configures that field.
		configureImeAction();

	}

	/**
	 * 输入框状态改变
	 */
	protected void resetWeituoState() {
		// The login button is enabled only when the password is non-empty and the account is
		// either non-empty or hidden; the password clear icon follows the password length.
		boolean isAccountInputValid = false;
		boolean isPasswordInputValid = passwordEdit.getText().length()>0;
		if(accountEdit.getVisibility()==View.VISIBLE)
		{
			isAccountInputValid = accountEdit.getText().length()>0;
		}else
		{
			isAccountInputValid = true;//账号由于不可以编辑还是判为已输入状态
		}
		if(isPasswordInputValid){
			deletePasswordIcon.setVisibility(View.VISIBLE);
		}else{
			deletePasswordIcon.setVisibility(View.GONE);
		}
		loginButton.setEnabled(isAccountInputValid && isPasswordInputValid);
	}

	/**
	 * Unlike resetWeituoState, this ignores the account field's visibility, so a hidden empty
	 * account disables the button; onForeground calls resetWeituoState after this, so that result
	 * wins there.
	 */
	protected void notifyWeituoChanged() {
		boolean isInputPwValid = passwordEdit.getText().length() > 0;
		boolean isInputAccountValid = accountEdit.getText().length() > 0;
		if(isInputAccountValid){
			deleteAccountIcon.setVisibility(View.VISIBLE);
		}else{
			deleteAccountIcon.setVisibility(View.GONE);
		}
		loginButton.setEnabled(isInputPwValid && isInputAccountValid);
	}

	/**
	 * True only when the account manager lists more than one visible yyb, so a single or empty
	 * list hides the picker arrow.
	 */
	public boolean showPullSown(){
		if(WeituoAccountManager.getInstance().getSyncManager().getVisibleYybs().size()<=1)
		{
			return false;
		}
		return true;
	}

	/**
	 * Despite its name, this only applies the text, hint and background colours each time the page
	 * comes to the foreground.
	 */
	protected void recordLoginCount(){
		final int nameColor = getResources().getColor(R.color.lj_color_333333);
		final int hintColor = getResources().getColor(R.color.lj_color_bbbbbb_888888);
		accountEdit.setHintTextColor(hintColor);
		accountEdit.setTextColor(nameColor);
		passwordEdit.setHintTextColor(hintColor);
		passwordEdit.setTextColor(nameColor);
		setBackgroundColor(getResources().getColor(R.color.lj_guijinshu_global_bg));
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	private void handleClick(View v){
		if(v == forgetPasswordView){
			// The reset target is chosen by qsId: 8888 opens a fixed reset page, 8891 and every
			// other id fill a URL pattern through openPageWithAccount.
			if("8888".equals(weituoYybInfo.qsId))
			{
				openResetTradePassword(v, getResources().getString(R.string.lj_resetpwd));
			}
			else if("8891".equals(weituoYybInfo.qsId))
			{
				openPageWithAccount(v, getResources().getString(R.string.lj_resetpwd),
						ResourceHelper.getString(R.string.lj_account_reset_pwd_boc));
			}
			else {
				openPageWithAccount(v,getResources().getString(R.string.lj_resetpwd),
						ResourceHelper.getString(R.string.lj_account_reset_pwd));

			}

		}else if (v == initPasswordView) {
			if("8891".equals(weituoYybInfo.qsId))
			{
				openPageWithAccount(v, getResources().getString(R.string.lj_bank_transfer_first_init_password_page_title),
						ResourceHelper.getString(R.string.lj_bank_transfer_first_modify_bind_card_boc));
			}
			else 
			{
				openPageWithAccount(v, getResources().getString(R.string.lj_bank_transfer_first_init_password_page_title),
						ResourceHelper.getString(R.string.lj_bank_transfer_first_modify_bind_card));
			}
						
		} else if (v == deletePasswordIcon) {
			logClickEvent(v);
			passwordEdit.setText("");
		} else if(v == deleteAccountIcon){
			logClickEvent(v);
			accountEdit.setText("");
		}else if (v == yybArrow) {
			// Opening fills the list when more than one yyb is visible and hides the arrow
			// otherwise; closing hides the list. The flag flips in both cases, so the arrow icon
			// always matches the new state.
			if(!yybListShown){
				if(showPullSown())
				{
					yybSelectList.initData(weituoYybInfo);
				}else
				{
					yybArrow.setVisibility(View.GONE);
				}

			} else {
				yybSelectList.setVisibility(View.GONE);

			}

			yybListShown = !yybListShown;
			// 设置标志图的背景
			yybArrow.setImageResource(yybListShown?R.drawable.lj_arrow_login_up:R.drawable.lj_arrow_login_down);
			logClickEvent(v);
		} else if(v == loginButton){
			// When the inherited checkUserInfoTemp returns true, the click stops before the
			// statistics and login steps.
			if(checkUserInfoTemp()){
				return;
			}
			Log.e("error", "cbasobj login:");
			logClickEvent(v);	
			loginThs();
		}

	}

	private void openResetTradePassword(View v, String currentTitle) {
		// The login dialog is dismissed unless the current page id is 11601, where the form is
		// shown as a page.
		if (MiddlewareProxy.getCurrentPageId() != 11601) {
			WeituoLoginManager.getInstance().dismissLoginDialog();
		}
		logClickEvent(v);
		WeituoUiHelper.openBrowserPageWithFlag(ResourceHelper.getString(R.string.lj_sjr_reset_trade_password),currentTitle, true);
	}

	// url为带券商号和账号两个占位符的链接格式
	private void openPageWithAccount(View v, String currentTitle, String url)
	{
		if(MiddlewareProxy.getCurrentPageId() != 11601){
			WeituoLoginManager.getInstance().dismissLoginDialog();
		}
		logClickEvent(v);	
		// Both placeholders are always filled: a missing yyb gives an empty qsId, and the account
		// comes from the visible field or else currentAccount, with null turned into an empty
		// string.
		String qsId = weituoYybInfo==null?"":weituoYybInfo.qsId;
		
		String userAccount = null;
		if(accountEdit!=null && accountEdit.getVisibility()==View.VISIBLE){
			userAccount = getEditAccount();
		}else{
			if(currentAccount!=null){
				userAccount = currentAccount.getAccount();
			}else{
				userAccount = "";
			}
		}
		userAccount = userAccount == null?"":userAccount;
		
		// Arguments fill the pattern in order, so with qsId 8891 and account 123 a pattern
		// "a=%s&b=%s" becomes "a=8891&b=123".
		url = String.format(url,qsId,userAccount);
		
		WeituoUiHelper.openBrowserPageWithFlag(url,currentTitle, true);
	}

	private void logClickEvent(View v){
		// Keys depend on the view and, for three of them, on whether the current page id is 11601,
		// the others getting a dlkuang. prefix; views without a key, such as the clear icons,
		// report nothing.
		String eventKey = null;
		if(v == forgetPasswordView){
			if (MiddlewareProxy.getCurrentPageId() == 11601) {
				eventKey = "wjmm";
			} else {
				eventKey = "dlkuang.wjmm";
			}
		}
		if(v == yybArrow){
			eventKey = "qhyh";
		}
		if(v == loginButton){
			if (MiddlewareProxy.getCurrentPageId() == 11601) {
				eventKey = "denglu";
			} else {
				eventKey = "dlkuang.denglu";
			}
		}
		if(v == protocolCheck){
			if (MiddlewareProxy.getCurrentPageId() == 11601) {
				eventKey = "xieyi";
			} else {
				eventKey = "dlkuang.xieyi";
			}
		}

		if(eventKey == null){
			return;
		}
		Log.e("error", "cbasobj:" + eventKey);
		PageStatistics.reportPage(eventKey, true);
	}

	private boolean isLoginBlocked() {
		// The inverse of checkUserInfoTemp; onTouch uses it to decide whether touches on the
		// inputs are swallowed.
		return !checkUserInfoTemp();
	}

	@Override
	protected boolean isValidSession() {
		// Each failing check overwrites title and message, so only the last failure is shown: an
		// empty password wins over an unchecked protocol, which wins over an empty account. Hidden
		// views are never checked.
		boolean verify = true;
		String title = null;
		String message = null;
		//登录账号不能为空
		if(accountEdit!=null && accountEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(getEditAccount())){
			title = getResources().getString(R.string.lj_revise_notice);
			message = getResources().getString(R.string.lj_wt_notice_account_empty);
			verify = false;
		}
		//交易协议必须勾选
		if(protocolCheck!=null && protocolCheck.getVisibility() == View.VISIBLE && !protocolCheck.isChecked()){
			title = getResources().getString(R.string.lj_revise_notice);
			message = getResources().getString(R.string.lj_wt_notice_jiaoyi_check);
			verify = false;
		}
		//资金密码不能为空
		if(passwordEdit!=null && passwordEdit.getVisibility()==View.VISIBLE){
			String tempString = passwordEdit.getText().toString();
			// "".endsWith(s) is true only when s is empty, so this detects an empty password.
			if(tempString == null || "".endsWith(tempString)){
				title = getResources().getString(R.string.lj_revise_notice);
				message = getResources().getString(R.string.lj_wt_notice_password_empty);
				verify = false;
			}
		}

		if(!verify){
			showDialog(title, message);
		}
		return verify;
	}

	protected String getEditAccount() {
		if(accountEdit!=null)
		{
			// Trimming comes first, so surrounding spaces do not count toward the 16 characters;
			// for example "1234567890123456" becomes "7890123456".
			String account = accountEdit.getText().toString().trim();
			//8890的16位账号取后十位
			if(weituoYybInfo!=null && TextUtils.equals(weituoYybInfo.qsId,"8890")&& account.length()==16)
			{
				account = account.substring(6, account.length());
			}
			return account;
		}
		return null;
	}
	
	@Override
	public void onBackground() {
		// Clears the selected stock and retry count whether or not a login happened.
		RuntimeDataManager dm = MiddlewareProxy.getmRuntimeDataManager();
		if (dm != null) {
			dm.setSelectedStock((EQBasicStockInfo) null);
			dm.setRetryCount(0);
		}
		
		boolean inputStateFlag =PreferenceStore.getBoolean("login_input_state","login_input_state", false);
		// The password survives backgrounding when the protocol page was opened or fingerprint
		// login is active.
		if(!inputStateFlag&&!WeituoLoginManager.getInstance().isFingerprintLogin())
		{
			clearPasswordIfNotLoggedIn();
		}
		WeituoLoginManager2.getInstance().reset();

		// These three resets read loginSucceeded, so they must run before it is cleared at the end
		// of this method.
		clearTradeRuntimeFlag();
		resetGlobalRuntime();
		resetRuntimeSwitch();
		clearRuntimeCode();
		pendingRefresh = false;
		loginSucceeded = false;
	}

	private void clearTradeRuntimeFlag() {
		if (loginSucceeded) {
			return;
		}
		// The refresh flag is kept when the last page node has version 2804, the page id used by
		// the agreement link.
		if (MiddlewareProxy.getLastPageNode() != null && MiddlewareProxy.getLastPageNode().getVersion() == 2804) {
			return;
		}
		RuntimeDataManager dm = MiddlewareProxy.getmRuntimeDataManager();
		if (dm != null) {
			dm.setRefreshing(false);
		}
	}
	

	private void resetGlobalRuntime() {
		if (loginSucceeded) {
			return;
		}
		// Paused and updated state is kept when the last page node has version 2360;
		// clearRuntimeCode applies the same exception to the session id.
		if (MiddlewareProxy.getLastPageNode() != null && MiddlewareProxy.getLastPageNode().getVersion() == 2360) {
			return;
		}
		RuntimeDataManager.setPausedAndUpdated(false, false);
	}

	private void resetRuntimeSwitch() {
		if (loginSucceeded) {
			return;
		}
		RuntimeDataManager dm = MiddlewareProxy.getmRuntimeDataManager();
		if (dm != null) {
			dm.setFullscreen(false);
		}
	}
	/**
	 * Fills the account from the runtime session id when one is set; it runs last in onForeground
	 * so it wins over resetInputFields.
	 */
	private void restoreSavedAccount()
	{
		if(null!=MiddlewareProxy.getmRuntimeDataManager()){
			String sessionId = MiddlewareProxy.getmRuntimeDataManager().getSessionId();
			if(!TextUtils.isEmpty(sessionId))
			{	
				accountEdit.setText(sessionId);
			}
		}
	}
	private void clearRuntimeCode() {
		if (MiddlewareProxy.getLastPageNode() != null && MiddlewareProxy.getLastPageNode().getVersion() == 2360) {
			return;
		}
		if (null != MiddlewareProxy.getmRuntimeDataManager()) {
			MiddlewareProxy.getmRuntimeDataManager().setSessionId(null);
		}
	}
	/**
	 * Also guards against fingerprint login itself, so it is safe to call from places that do not
	 * check that first.
	 */
	private void clearPasswordIfNotLoggedIn() {
		if(WeituoLoginManager.getInstance().isFingerprintLogin()){
			return;
		}

		if(passwordEdit!=null &&passwordEdit.getText() !=null && passwordEdit.getText().toString().length()>0)
		{
			passwordEdit.setText("");
		}
	}
	@Override
	public void onForeground() {
		yybListShown = false;
		
		// A name change since the last visit replaces the whole refresh with navigation to page
		// 11602.
		if(nameChanged){
			navigateToLoginPage();
			nameChanged = false;
			return;
		}
		// Read before the flag is set back to false below, so opening the protocol page preserves
		// the input for exactly one return.
		boolean inputStateFlag =PreferenceStore.getBoolean("login_input_state","login_input_state", false);
		recordLoginCount();
		if (null != keyboard) {
			keyboard.hideIfShowing();
		}


		if(!inputStateFlag&&!WeituoLoginManager.getInstance().isFingerprintLogin())
		{
			resetInputFields();
		}
		//记录输入状态后将标志位设置为false
		PreferenceStore.putBoolean("login_input_state","login_input_state", false);
		attachKeyboard(keyboardListener, true);
		// The yyb info must be set before the list, logo, links and hint are refreshed, since all
		// of them read weituoYybInfo.
		setCurrentWeiTuoYybInfo(WeituoAccountManager.getInstance().getUserInfo());
		

		updateYybListVisibility();
		initWeiTuoYybIinfo();

		updateForgetPasswordLayout();
		updateAccountHint();
		if (null != yybSelectList) {
			yybSelectList.initData(weituoYybInfo);
			yybSelectList.setVisibility(View.GONE);
			yybArrow.setImageResource(yybListShown?R.drawable.lj_arrow_login_up:R.drawable.lj_arrow_login_down);
		}
		notifyWeituoChanged();
		resetWeituoState();
		this.restoreSavedAccount();
	}

	protected void updateForgetPasswordLayout() {
		// qsId 8890 and 8891 show both links, init-password on the left and forget-password on the
		// right, with a divider; other ids, and WeituoPasswordLoginView instances, show only a
		// centred forget-password link.
		if(weituoYybInfo!=null && ("8890".equals(weituoYybInfo.qsId) || "8891".equals(weituoYybInfo.qsId)) && !(this instanceof  WeituoPasswordLoginView ))
		{
			initPasswordView.setVisibility(View.VISIBLE);
			forgetPasswordView.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams forgetPwLayoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			forgetPwLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.lj_dimen_22dp);
			forgetPwLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			forgetPasswordView.setLayoutParams(forgetPwLayoutParams);

			RelativeLayout.LayoutParams initPwLayoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			initPwLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.lj_dimen_22dp);
			initPwLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			initPasswordView.setLayoutParams(initPwLayoutParams);
		}
		else {
			initPasswordView.setVisibility(View.GONE);
			forgetPasswordView.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.GONE);

			RelativeLayout.LayoutParams forgetPasswordLayoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			forgetPasswordLayoutParams.rightMargin = 0;
			forgetPasswordLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forgetPasswordView.setLayoutParams(forgetPasswordLayoutParams);
		}
	}

	protected void updateAccountHint() {
		// Only qsId 8888 uses its own hint text; any other id or no yyb info uses the general
		// hint.
		if(weituoYybInfo != null && "8888".equals(weituoYybInfo.qsId))
		{
			accountEdit.setHint(getResources().getString(R.string.lj_wt_login_account_sjr));
		}
		else
		{
			accountEdit.setHint(getResources().getString(R.string.lj_wt_login_account));
		}
	}

	private void updateYybListVisibility(){
		if(showPullSown())
		{
			yybArrow.setVisibility(View.VISIBLE);
		}else
		{
			yybArrow.setVisibility(View.GONE);
			yybSelectList.setVisibility(View.GONE);
		}
	}


	private void registerUserListener() {
		MiddlewareProxy.addUserChangeListener(this);
	}


	
	private void unregisterUserListener() {
		MiddlewareProxy.removeUserChangeListener(this);
	}

	@Override
	public void onRemove() {
		// Dropping the manager makes the next attachKeyboard build a new one.
		keyboard = null;
		unregisterUserListener();
		InstanceRegistry.removeInstance(this);
		// A fingerprint login dialog is closed with the component so it does not outlive it.
		if(WeituoLoginManager.getInstance().isFingerprintLogin())
		{
			WeituoLoginManager.getInstance().dismissLoginDialog();
		}
	}

	@Override
	public void parseRuntimeParam(RuntimeParam data) {
		Object object = data.getValue();
		if (object instanceof MessageResponse) {
			int funcId = ((MessageResponse) object).getFuncId();
			// Function id 3000 shows a toast from the login-first string resource; other message
			// responses are ignored here.
			if (funcId == 3000) {
				ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.lj_login_first), 4000, 1);
			}
		} else if (object instanceof BinaryResponse) {
			handleQueryResponse((BinaryResponse) object,null);
		} else if (data != null && data.getType() == 61) {
			// A runtime parameter of type 61 only marks a refresh as pending; onBackground clears
			// that mark.
			pendingRefresh = true;
		}
	}

	@Override
	public void receive(ResponseData data) {
		// Same dispatch as loginCallback.onCallback, with a relogin attempt for unhandled
		// responses when an account exists.
		boolean handled = false;
		if (data instanceof MessageResponse) {
			handled = handleTradeResponse((MessageResponse) data);
		} else if (data instanceof BinaryResponse) {
			handled = handleQueryResponse((BinaryResponse) data,null);
		}

		if (!handled && WeituoAccountManager.getInstance().getLatestAccount() != null) {
			ReLoginManager.getInstance().tryReLogin(false,false);
		}
	}
	
	private void configureImeAction() {
		// Gives the password field a Done action with its own label; the keyboard's -101 action
		// event then submits the form.
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordEdit.setImeActionLabel("\u767b\u5f55", EditorInfo.IME_ACTION_DONE);
	}

	public int OnNotifyProcess(String arg0) {
		return 0;
	}

	@Override
	protected boolean onTradeResult(MessageResponse response) {
		return false;
	}

	@Override
	public boolean getBottomVisiable() {
		return true;
	}

	@Override
	public void lock() {
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void onComponentContainerRemove() {
	}

	@Override
	public boolean onMenuItemSelected(MenuItem arg0) {
		return false;
	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	public void request() {
	}

	@Override
	public void unlock() {
	}
	
	protected void attachKeyboard(ViewLifecycleListener listener, boolean usePanel) {
		// An existing manager is kept only when it reports all listeners in place; otherwise a new
		// one replaces it.
		if (null != keyboard) {
			if (keyboard.hasAllListeners()) {
				return;
			}
		}
		keyboard = new SoftKeyboardManager(getContext());
		keyboard.setPanelListener(listener);
		SoftKeyboardManager.InputEventAdapter inputListener = new SoftKeyboardManager.InputEventAdapter() {
			@Override
			public void onItemChanged(int what, View view) {
				handleOnImeActionEvent(what, view);
			}
		};
		keyboard.setInputListener(inputListener);

		// Both fields are registered with type 7; only the account target starts active, so the
		// keyboard opens on the account field first.
		SoftKeyboardManager.EditorTarget accountTarget = new SoftKeyboardManager.EditorTarget(accountEdit, 7);
		accountTarget.setActive(true);
		keyboard.addTarget(accountTarget);

		SoftKeyboardManager.EditorTarget passwordTarget = new SoftKeyboardManager.EditorTarget(passwordEdit, 7);
		passwordTarget.setActive(false);
		keyboard.addTarget(passwordTarget);
		// Registering with the current page lets the page drive the keyboard's show and hide.
		MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
	}
	
	// 键盘弹出时加高滚动内容，收起时恢复原高度
	protected int adjustScrollOffset(int delta, boolean what) {
		// With what true, the content bottom grows by delta and the old bottom is returned, for
		// example 800 grows to 1000 for delta 200. With what false, delta is taken as the bottom
		// to restore and set directly, values of 0 or less are ignored, and 0 is returned.
		int result = 0;
		View child = scrollFrame.getChildAt(0);
		if (null != child) {
			if (!what) {
				if (delta <= 0) {
					return 0;
				}
				// Older SDK levels set the same bottom through layout() instead of setBottom.
				if (Build.VERSION.SDK_INT < 14) {
					child.layout(child.getLeft(), child.getTop(), child.getRight(), delta);
				} else {
					child.setBottom(delta);
				}
				return 0;
			}
			result = child.getBottom();
			// A negative delta leaves the content as it is and returns its current bottom.
			if (delta < 0) {
				return result;
			}
			if (Build.VERSION.SDK_INT < 14) {
				child.layout(child.getLeft(), child.getTop(), child.getRight(), result + delta);
			} else {
				child.setBottom(result + delta);
			}
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Touching the scroll area hides the keyboard.
			if (v == scrollFrame && null != keyboard) {
				keyboard.hideIfShowing();
			}
			// Consuming ACTION_DOWN stops the field or button from handling the touch, so focus
			// and the login click do not happen while checkUserInfoTemp returns true.
			if ((v == accountEdit ||v == passwordEdit || v == loginButton) && (!isLoginBlocked())) {

				return true;
			}
		}
		return false;
	}
	
	public void handleOnImeActionEvent(int actionType, View view) {
		// On the -101 action the account field moves focus to the password, and the password field
		// submits through the same path as tapping login.
		if (actionType == -101) {
			if (view == accountEdit) {
				passwordEdit.requestFocus();
			} else if (view == passwordEdit) {
				handleClick(loginButton);
			}
		}
	}
	
	public void loginThs() {

		// Nothing happens when validation fails or when getTransLoginInfo returns null; otherwise
		// the keyboard is hidden before the request is sent.
		if(isValidSession())
		{
			PageStatistics.reportPage("denglu", true);
			AccountGroup mgroup = getHandleWeituoYYBInfo();
			BindRequest transInfo = getTransLoginInfo();
			if (transInfo != null) {
				if (null != keyboard) {
					keyboard.hideIfShowing();
				}
				loginWithBindCheck(loginCallback, transInfo, DEFAULT,mgroup);
			}
		}
	}
	
	protected BindRequest getTransLoginInfo() {
		String username = "";
		
		// The username stays empty when the field is hidden and no currentAccount exists; the
		// nickname and second field are always empty strings.
		if(accountEdit!=null && accountEdit.getVisibility() == View.VISIBLE){
			username = getEditAccount();
		}else{
			if(currentAccount!=null){
				username = currentAccount.getAccount();
			}
		}
		
		String nickname = "";
		String password = "";
		password = passwordEdit != null && passwordEdit.getText() !=null ?passwordEdit.getText().toString() : "";
		return buildAccountInfo(nickname, "" ,username, password);
	}
	
	@Override
	public TitleStruct getTitleStruct() {
		TitleStruct result = new TitleStruct();
		result.setDefaultStyle(true);
		return result;
	}
	
	@Override
	public void onComponentContainerForeground() {
		// Sync updates are received only while the container is in the foreground;
		// onComponentContainerBackground removes the listener.
		WeituoAccountManager.getInstance().addSyncListener(this);
	}

	@Override
	public void onComponentContainerBackground() {
		WeituoAccountManager.getInstance().removeSyncListener(this);
	}
	
	@Override
	public void onYybListSelect(AccountGroup query) {
		
		// A selection always collapses the list; a null selection only collapses it and rechecks
		// the arrow.
		yybListShown = false;
		yybArrow.setImageResource(R.drawable.lj_arrow_login_down);
		yybSelectList.setVisibility(View.GONE);
		
		if(query != null){
			setCurrentWeiTuoYybInfo(query);
			initWeiTuoYybIinfo();
			updateForgetPasswordLayout();
			updateAccountHint();
		}
		updateYybListVisibility();
		
	}
	
	@Override
	public void onUdataSyncSuccess() {
		// After a sync, the current yyb is found again by wtId and qsId; if that fails, the
		// account manager's user info is used. The list is only refilled when it is open.
		AccountGroup info = null;
		if(weituoYybInfo!=null){
			info = WeituoAccountManager.getInstance().getSyncManager().findYyb(weituoYybInfo.wtId, weituoYybInfo.qsId);
		}
		if(info == null){
			info = WeituoAccountManager.getInstance().getUserInfo();
		}
		setCurrentWeiTuoYybInfo(info);
		updateYybListVisibility();
		initWeiTuoYybIinfo();
		updateForgetPasswordLayout();
		updateAccountHint();
		if (yybListShown) {
			yybSelectList.initData(weituoYybInfo);
		}
	}

	public void initWeiTuoYybIinfo() {
		// Without yyb info, the logo and name keep whatever they showed before.
		if (null != weituoYybInfo) {
			ImageView logo = (ImageView) findViewById(R.id.qs_logo);
			logo.setImageResource(WeituoUiHelper.getQsLogoId(weituoYybInfo.qsId));
			TextView qsName = (TextView) findViewById(R.id.qs_name);
			qsName.setText(weituoYybInfo.yybName);
		}
	}

	private void resetInputFields() {
		if (null != accountEdit) {
			accountEdit.setText("");
		}
		if (null != passwordEdit) {
			passwordEdit.setText("");
		}
	}

	private void navigateToLoginPage() {
		PageRequest event = new PageRequest(1, 11602);
		MiddlewareProxy.executorAction(event);
	}

	@Override
	public void onNameChanged(String oldName, String newName) {
		// Only a real change between two non-null names sets the flag; the navigation happens on
		// the next onForeground.
		if(oldName!=null && newName!=null && !oldName.equals(newName)){
			nameChanged = true;
		}
	}
}
