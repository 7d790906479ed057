/*
 * Password login component for one fixed account that switches between a password form and a
 * fingerprint panel. showLoginComponentView registers activity and account-sync listeners and
 * calls refreshLoginView. That method loads the account, protocol state and fingerprint binding,
 * then picks the panel through updateFingerprintState. A password submit goes through
 * isValidSession and loginThs, and a fingerprint success goes through resetGlobalRuntime. Both
 * close the dialog and call loginWithBindCheck with mode 0 for password and 3 for fingerprint
 * (with the stored bind id and token). hideLoginComponentView stops keyboard, focus and
 * fingerprint work, and onWeituoLoginComponentRemove also releases the keyboard and lifecycle
 * listener, matching the hide-then-remove order of the base view's onRemove.
 */
package com.calrenor.hexin.android.weituo.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard.ViewLifecycleListener;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.weituo.component.WeituoLogin;
import com.calrenor.hexin.android.weituo.fingerprint.BindingWTInfo;
import com.calrenor.hexin.android.weituo.fingerprint.ConfirmCallback;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintLoginManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.ActivityCallback;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.storage.PreferenceStore;
import com.evtanix.biometric.BiometricManager.AuthCallback;

import unnamed.MessageResponse;
import unnamed.ResponseData;

/**
 * 密码登录视图
 *
 */
public class WeituoPasswordLoginView extends WeituoLogin implements LoginComponentCallback {

    /**
     * Passed back to the login manager when the error dialog reopens the password login.
     */
    private boolean needRebindAccount = false;
    /**
     * Estimated keyboard height, used while the keyboard has not reported a measured height.
     */
    private int keyboardHeight = 0;
    private boolean needSaveFingerprint = false;

    private TextView passwordLoginText;
    private LinearLayout inputArea;
    private View fingerprintLayout;
    /**
     * Cached result of readProtocolStatus. When false, the password form makes the password field
     * unfocusable.
     */
    private boolean readProtocolChecked;
    private TextView loginTipText;

    /**
     * Switches to the fingerprint panel: hides the form and protocol check, resets the tip text
     * and starts the fingerprint check, the same steps as the fingerprint branch of
     * updateFingerprintState.
     */
    private Runnable fingerprintToPwdTask = new Runnable() {

        @Override
        public void run() {
            if (passwordLoginText != null) {
                passwordLoginText.setText(getResources().getString(R.string.lj_finger_to_pwd_login));
            }
            if (inputArea != null && fingerprintLayout != null) {
                inputArea.setVisibility(View.GONE);
                fingerprintLayout.setVisibility(View.VISIBLE);
                protocolCheck.setVisibility(View.GONE);
                restoreSavedAccount();
                clearTradeRuntimeFlag();
            }
        }
    };

    private ViewLifecycleListener keyboardListener2 = new ViewLifecycleListener() {
        // Scroll applied on attach, kept so that detach undoes exactly the same amount.
        private int scrollOffset = 0;

        @Override
        public void onViewAttached(int id, View view) {
            if (keyboard == null) {
                return;
            }
            // Offset needed to bring the login button clear of the keyboard view. Negative values
            // are clamped to 0, so the frame never scrolls the other way.
            int distance = keyboard.computeScrollOffset(loginButton, view);
            if (distance < 0) {
                distance = 0;
            }
            scrollOffset = distance;
            scrollFrame.scrollBy(0, scrollOffset);
            // Falls back to the 340dp dimension while the view height is still 0. Example: a
            // height of 700 px and a keyboard of 300 px give a scroll frame height of 400 px.
            int defHeight = WeituoPasswordLoginView.this.getHeight() > 0 ? WeituoPasswordLoginView.this.getHeight() : getResources().getDimensionPixelOffset(R.dimen.lj_dimen_340dp);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollFrame.getLayoutParams();
            lp.height = defHeight - getKeyBoardHeight();
            scrollFrame.setLayoutParams(lp);
        }

        @Override
        public void onViewDetached(int id, View view) {
            // Reverses the scroll and restores the full height set on attach.
            scrollFrame.scrollBy(0, -scrollOffset);
            int defHeight = WeituoPasswordLoginView.this.getHeight() > 0 ? WeituoPasswordLoginView.this.getHeight() : getResources().getDimensionPixelOffset(R.dimen.lj_dimen_340dp);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollFrame.getLayoutParams();
            lp.height = defHeight;
            scrollFrame.setLayoutParams(lp);
        }
    };

    private Runnable focusInputTask = new Runnable() {

        @Override
        public void run() {
            // Focus is cleared and focusability restored before the request, since
            // updateFingerprintState may have made the field unfocusable.
            if (passwordEdit != null) {
                passwordEdit.clearFocus();
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
            }
        }
    };

    private ActivityCallback activityLifecycleListener = new ActivityCallback() {

        @Override
        public void onActivityEvent(Activity activity, int type) {
            switch (type) {
                // Event type 5 stops the fingerprint check and closes the dialog. Other types are
                // ignored.
                case 5:
                    FingerprintLoginManager.getInstance().stopFingerprintCheck();
                    WeituoLoginManager.getInstance().dismissLoginDialog();
                    break;
                default:
                    break;
            }
        }
    };

    public WeituoPasswordLoginView(Context context) {
        super(context);
    }

    public WeituoPasswordLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLoginComplete() {
        // Only on page 11630 does the base class finish the login. Elsewhere the manager is
        // notified of success with a null response.
        if (MiddlewareProxy.getCurrentPageId() == 11630) {
            super.onLoginComplete();
        } else {
            WeituoLoginManager.getInstance().notifyLoginSuccess((ResponseData) null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The account comes from the account passed to showLoginComponentView, so the account,
        // branch list and account entry views are hidden.
        findViewById(R.id.weituo_layout_account).setVisibility(View.GONE);
        findViewById(R.id.qs_info_layout).setVisibility(View.GONE);
        findViewById(R.id.line0).setVisibility(View.GONE);
        yybSelectList.setVisibility(GONE);
        accountEdit.setVisibility(GONE);
        inputArea = (LinearLayout) this.findViewById(R.id.input_area);
        // A ViewStub can be inflated only once, so it is inflated only while fingerprintLayout is
        // still null.
        if (fingerprintLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.fingerprint_layout);
            fingerprintLayout = viewStub.inflate();
        }
        passwordLoginText = (TextView) fingerprintLayout.findViewById(R.id.password_login);
        passwordLoginText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String string = passwordLoginText.getText().toString();
                // Acts only while the text reads the finger-to-password prompt, as it does in
                // fingerprint mode. The switch then changes and hides that text.
                if (string.equals(getResources().getString(R.string.lj_finger_to_pwd_login))) {
                    isLoginBlocked();
                }
            }
        });
        loginTipText = (TextView) fingerprintLayout.findViewById(R.id.login_tip);
        // The input-state preference is reset here and again each time the component is shown.
        PreferenceStore.putBoolean("login_input_state", "login_input_state", false);
    }

    /**
     * Switches to the password form: shows input and protocol check, stops the fingerprint check
     * and focuses the password field after 200 ms.
     */
    private void isLoginBlocked() {
        ThreadPoster.postDelayed(focusInputTask, 200);
        passwordLoginText.setText(getResources().getString(R.string.lj_pwd_to_finger_login));
        passwordLoginText.setVisibility(View.GONE);
        if (inputArea != null && fingerprintLayout != null) {
            inputArea.setVisibility(View.VISIBLE);
            fingerprintLayout.setVisibility(View.GONE);
            protocolCheck.setVisibility(View.VISIBLE);
            FingerprintLoginManager.getInstance().stopFingerprintCheck();
        }
    }

    /**
     * 读取用户是否读取过用户协议
     */
    private boolean readProtocolStatus(String username) {
        //		读取协议
        readProtocolChecked = PreferenceStore.getBoolean("sp_name_read_protocol_status", MiddlewareProxy.getUserId() + "_" + username + "_status", false);
        // The key joins user id, account and "_status", so user "u1" with account "123" reads
        // "u1_123_status". A missing entry reads as false.
        return readProtocolChecked;
    }

    /**
     * 注册监听并刷新登录界面
     */
    @Override
    public void showLoginComponentView(WeituoAccount account, int flags) {
        // The sync listener is removed in hideLoginComponentView, and the activity listener in
        // onWeituoLoginComponentRemove.
        MiddlewareProxy.addActivityLifeCycleListener(activityLifecycleListener);
        WeituoAccountManager.getInstance().addSyncListener(this);
        PreferenceStore.putBoolean("login_input_state", "login_input_state", false);
        // account must not be null; refreshLoginView dereferences it.
        refreshLoginView(account);
    }

    /**
     *
     * @see LoginComponentCallback#hideLoginComponentView()
     */
    @Override
    public void hideLoginComponentView() {
        // Undoes the sync registration from showLoginComponentView and stops keyboard, pending
        // focus and fingerprint work, but keeps the keyboard itself.
        WeituoAccountManager.getInstance().removeSyncListener(this);
        if (keyboard != null) {
            keyboard.hideIfShowing();
        }
        ThreadPoster.removeCallbacks(focusInputTask);
        FingerprintLoginManager.getInstance().stopFingerprintCheck();
    }

    public void requestLoginComponentFocus() {
        // Posted on the view's own handler, 200 ms later.
        postDelayed(focusInputTask, 200);
    }

    /**
     * @see LoginComponentCallback#onWeituoLoginComponentRemove()
     */
    @Override
    public void onWeituoLoginComponentRemove() {
        // The keyboard is released only here; hideLoginComponentView just hides it.
        if (keyboard != null) {
            keyboard.release();
        }
        super.onRemove();
        FingerprintLoginManager.getInstance().stopFingerprintCheck();
        MiddlewareProxy.removeActivityLifeCycleListener(activityLifecycleListener);
    }

    @Override
    protected boolean isValidSession() {
        String tip = null;
        boolean isValid = true;
        // Only visible controls are checked: an empty visible password field fails, and so does an
        // unchecked visible protocol box.
        if (passwordEdit != null && passwordEdit.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                tip = getResources().getString(R.string.lj_wt_notice_password_empty);
                isValid = false;
            }
        }
        if (protocolCheck != null && protocolCheck.getVisibility() == View.VISIBLE) {
            if (!protocolCheck.isChecked()) {
                // Assigned after the password message, so when both checks fail the toast shows
                // the protocol notice.
                tip = getResources().getString(R.string.lj_wt_notice_jiaoyi_check);
                isValid = false;
                if (keyboard != null) {
                    keyboard.hideIfShowing();
                }
            }
        }
        if (!isValid) {
            // The toast shows for 2000 ms.
            ToastUtils.showWithDuration(getContext(), tip, 2000);
        }
        return isValid;
    }

    @Override
    public void loginThs() {
        if (isValidSession()) {
            // The dialog is closed before the request is built. A null request ends the submit
            // with the dialog already closed.
            WeituoLoginManager.getInstance().dismissLoginDialog();
            BindRequest transLoginInfo = getTransLoginInfo();
            if (transLoginInfo != null) {
                if (keyboard != null) {
                    keyboard.hideIfShowing();
                }
                // Mode 0 is used on the password path; the fingerprint path passes 3.
                loginWithBindCheck(loginCallback, transLoginInfo, 0, weituoYybInfo);
            }
        }

    }

    @Override
    protected void resetWeituoState() {
        super.resetWeituoState();
    }

    /**
     * 显示错误提示框
     */
    @Override
    public void showDialog(final String title, final String message) {
        ThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                final String okBtnText = getResources().getString(R.string.lj_button_ok);
                final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, okBtnText);
                Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
                okBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When input is enabled, OK reopens password login (type 1) for the same
                        // account and rebind flag, then the dialog closes.
                        if (inputEnabled) {
                            WeituoLoginManager.getInstance().showLoginViewDelayed(getContext(), 1, currentAccount, needRebindAccount);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    private int getKeyBoardHeight() {
        int height = 0;
        if (keyboard != null) {
            // The measured keyboard height wins. Otherwise the estimate from attachKeyboard is
            // used, and 0 when there is no keyboard.
            if (keyboard.getKeyboardHeight() > 0) {
                height = keyboard.getKeyboardHeight();
            } else {
                height = keyboardHeight;// 使用估算的键盘高度
            }
        }
        return height;
    }

    /**
     * <li>是否需要重新绑定
     */
    public void setNeedRebindAccount(boolean needRebindAccount) {
        this.needRebindAccount = needRebindAccount;
    }

    /**
     * <li>是否需要保存指纹
     */
    public void setNeedSaveFingerprint(boolean need) {
        needSaveFingerprint = need;
    }

    private void refreshLoginView(WeituoAccount account) {
        recordLoginCount();
        // currentAccount is set first because the branch lookup, the fingerprint binding check and
        // later logins all read it.
        setCurrentAccount(account);
        setCurrentWeiTuoYybInfo(WeituoAccountManager.getInstance().getSyncManager().findYyb(account.getBranchName(), account.getBranchId()));
        attachKeyboard(keyboardListener2, false);
        updateForgetPasswordLayout();
        updateAccountHint();
        resetWeituoState();
        // Reading the protocol status also fills readProtocolChecked, which updateFingerprintState
        // uses, so this runs before it.
        if (readProtocolStatus(account.getAccount())) {
            protocolCheck.setChecked(true);
        }
        boolean hasFingerPrint = FingerprintBindingStore.getInstance().hasBinding(currentAccount.branchId, currentAccount.account, currentAccount.branchName);
        // 指纹功能未开启时才弹出提示框
        if (!FingerprintBindingStore.getInstance().getFingerprintOpen()) {
            // The prompt appears only while the open flag is false. Its reopen path sets the flag
            // to true, so the reopened view skips both the prompt and the fingerprint panel.
            showFingerprintDialog(hasFingerPrint, account);
        }
        // Example: a bound account with the flag false shows the fingerprint panel. With the flag
        // true it shows the password form and resets the flag to false.
        updateFingerprintState(hasFingerPrint);
    }

    private void updateFingerprintState(boolean hasFingerPrint) {
        // Does nothing until the views and the current account exist.
        if (inputArea == null || fingerprintLayout == null || passwordLoginText == null || currentAccount == null) {
            return;
        }
        if (hasFingerPrint && !FingerprintBindingStore.getInstance().getFingerprintOpen()) {
            inputArea.setVisibility(GONE);
            fingerprintLayout.setVisibility(VISIBLE);
            passwordLoginText.setText(getResources().getString(R.string.lj_finger_to_pwd_login));
            protocolCheck.setVisibility(GONE);
            passwordLoginText.setVisibility(View.VISIBLE);
            restoreSavedAccount();
            // The fingerprint panel starts its check at once; the password branch stops it
            // instead.
            clearTradeRuntimeFlag();
        } else {
            ThreadPoster.postDelayed(focusInputTask, 200);
            inputArea.setVisibility(VISIBLE);
            fingerprintLayout.setVisibility(GONE);
            protocolCheck.setVisibility(VISIBLE);
            FingerprintLoginManager.getInstance().stopFingerprintCheck();
            ThreadPoster.postDelayed(focusInputTask, 200);
            // The field is made unfocusable when the protocol was not read. The queued
            // focusInputTask makes it focusable again after 200 ms.
            if (!readProtocolChecked) {
                passwordEdit.clearFocus();
                passwordEdit.setFocusable(false);
            }
            FingerprintBindingStore.getInstance().setFingerprintOpen(false);
        }
    }

    /**
     * <li>已绑定指纹且指纹可用时，延迟弹出指纹登录提示框
     */
    private void showFingerprintDialog(boolean hasFingerPrint, WeituoAccount account) {
        if (hasFingerPrint == false) {
            return;
        }
        // The prompt needs a usable sensor, a binding for this account, a stored fingerprint and a
        // current activity.
        if (FingerprintLoginManager.getInstance().isFingerprintUsable() == false
                || FingerprintBindingStore.getInstance().hasBinding(account.getBranchId(), account.getAccount(), account.getBranchName()) == false
                || FingerprintLoginManager.getInstance().hasStoredFingerprint() == false
                || MiddlewareProxy.getCurrentActivity() == null) {
            return;
        }
        postDelayed(new Runnable() {

            @Override
            public void run() {
                Context context = MiddlewareProxy.getCurrentActivity();
                String titleText = context.getResources().getString(R.string.lj_revise_notice);
                String cancelText = context.getResources().getString(R.string.lj_finger_to_pwd_login);
                String okText = context.getResources().getString(R.string.lj_button_cancel);
                // The message depends on whether fingerprint login is ready.
                String msgText =
                        FingerprintLoginManager.getInstance().isFingerprintLoginReady() ? context.getResources().getString(R.string.lj_finger_modify_dialog) : context
                                .getResources().getString(R.string.lj_finger_close_dialog);
                Activity activity = MiddlewareProxy.getCurrentActivity();
                // Any running check is stopped before the dialog opens.
                FingerprintLoginManager.getInstance().stopFingerprintCheck();
                FingerprintLoginManager.getInstance().showFingerprintDialog(activity, titleText, okText, cancelText, msgText, new ConfirmCallback() {

                            @Override
                            public void onResult(boolean isLeft) {
                                // On isLeft, a showing login switches to the password form;
                                // otherwise the open flag is set and login reopens for this
                                // account in password mode. The other choice switches a showing
                                // login to the account list (type 3).
                                if (isLeft) {
                                    if (WeituoLoginManager.getInstance().isLoginShowing()) {
                                        isLoginBlocked();
                                    } else {
                                        FingerprintBindingStore.getInstance().setFingerprintOpen(true);
                                        WeituoLoginManager.getInstance().showLoginWithAccount(getContext(), account);
                                    }
                                } else {
                                    if (WeituoLoginManager.getInstance().isLoginShowing()) {
                                        WeituoLoginManager.getInstance().updateLoginView(3, account, false);
                                    }
                                }
                            }
                        });
            }
        }, 200);
    }

    /**
     * <li>开始指纹校验
     */
    private void clearTradeRuntimeFlag() {
        // Starts the sensor check. Success logs in and a failed match shakes the retry tip. Error
        // code 7 shows a toast and falls back to the password form, while other errors and help
        // callbacks are ignored.
        FingerprintLoginManager.getInstance().startFingerprintCheck(new AuthCallback() {
            @Override
            public void onSucceeded() {
                resetGlobalRuntime();
            }

            @Override
            public void onFailed() {
                resetRuntimeSwitch();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (errorCode == 7) {
                    ToastUtils.show(getResources().getString(R.string.lj_finger_failed_too_times));
                    updateFingerprintState(false);
                }
            }

            @Override
            public void onHelp(int errorCode, String errorMessage) {
            }
        });
    }

    private void resetGlobalRuntime() {
        WeituoLoginManager.getInstance().dismissLoginDialog();
        // A missing binding gives an empty bind id and token instead of ending the login.
        BindingWTInfo wtInfo = FingerprintBindingStore.getInstance().findBinding(currentAccount);
        BindRequest request = getTransLoginInfo();
        // The dialog is already closed when a null request ends this path.
        if (request == null) {
            return;
        }
        request.bindId = wtInfo == null ? "" : wtInfo.bindId;
        request.bindToken = wtInfo == null ? "" : wtInfo.bindToken;
        if (keyboard != null) {
            keyboard.hideIfShowing();
        }
        // Mode 3 is used on the fingerprint path.
        loginWithBindCheck(loginCallback, request, 3, weituoYybInfo);
    }

    private void resetRuntimeSwitch() {
        if (loginTipText != null) {
            // Shows the retry tip in the highlight color with a shake. restoreSavedAccount sets
            // the normal tip and color back.
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.lj_shake);
            loginTipText.setText(R.string.lj_finger_login_check_try_again);
            loginTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_db0029_960714));
            loginTipText.startAnimation(shake);
        }
    }

    private void restoreSavedAccount() {
        if (loginTipText != null) {
            loginTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffae00));
            loginTipText.setText(R.string.lj_finger_check_current);
        }
    }
    @Override
    protected void attachKeyboard(ViewLifecycleListener listener, boolean pwdswitch) {
        super.attachKeyboard(listener, pwdswitch);
        // The estimate is four rows of key height: 50 px keys give 200 px. The + 0 adds nothing.
        keyboardHeight = getContext().getResources().getDimensionPixelSize(R.dimen.lj_key_height) * 4 + 0;
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    @Override
    public void onUdataSyncSuccess() {
        // After a sync the login closes when no visible account is left or the current account is
        // gone. Otherwise it rebuilds with the account's fresh copy and its current login type.
        if (WeituoAccountManager.getInstance().getVisibleAccounts().size() == 0) {
            WeituoLoginManager.getInstance().dismissLoginDialog();
        } else {
            if (currentAccount != null) {
                WeituoAccount account = WeituoAccountManager.getInstance().findAccount(currentAccount.getAccount(), currentAccount.getAccountType(), currentAccount.getBranchId());
                if (account != null) {
                    setCurrentAccount(account);
                    int type = WeituoLoginManager.getInstance().getLoginType(account);
                    WeituoLoginManager.getInstance().updateLoginView(type, account, false);
                } else {
                    WeituoLoginManager.getInstance().dismissLoginDialog();
                }
            } else {
                WeituoLoginManager.getInstance().dismissLoginDialog();
            }
        }
    }

    @Override
    protected boolean onTradeResult(final MessageResponse messageObject) {
        // Only a non-empty message opens the dialog; the method returns true either way.
        if (messageObject != null && !TextUtils.isEmpty(messageObject.getMessage())) {
            ThreadPoster.post(new Runnable() {

                @Override
                public void run() {
                    Activity activity = MiddlewareProxy.getCurrentActivity();
                    Resources res = getResources();

                    String revise = res.getString(R.string.lj_revise_notice);
                    String mobilelogin = res.getString(R.string.lj_finger_to_pwd_login);
                    String cancel = res.getString(R.string.lj_button_cancel);
                    String msg = messageObject.getMessage();

                    FingerprintLoginManager.getInstance().showFingerprintDialog(activity, revise, cancel, mobilelogin, msg, new ConfirmCallback() {

                        @Override
                        public void onResult(boolean isLeft) {
                            // On isLeft, the fingerprint binding for this user and account is
                            // removed, then password login (type 1) opens.
                            if (isLeft) {
                                FingerprintBindingStore.getInstance().removeBinding(MiddlewareProxy.getUserId(), currentAccount);
                                WeituoLoginManager.getInstance().showLoginView(getContext(), 1, currentAccount);
                            }
                        }
                    });
                }
            });
        }
        return true;
    }

    public void handleReceiveData(ResponseData response, BindRequest request) {

    }
}
