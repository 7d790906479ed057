/*
 * Lets the user turn on fingerprint login for the most recent trading account. Tapping the bind
 * button first checks that the device fingerprint feature is ready and enrolled; if not, it offers
 * a jump to system settings, and if so it opens a FingerprintCheckDialog with this page as
 * listener. A successful check calls requestFingerBind. That method either starts a bind through
 * WeituoBindingManager with the account's stored ticket or hands the account to another page to
 * collect a password. WeituoBindingManager then reports back through onWeituoBindingSuccess or
 * onWeituoBindingFaild, and the client kept in bindTask is given to disposeLoginView when the
 * container is removed.
 */
package com.calrenor.hexin.android.weituo.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.BindRequest;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoBindingManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginClient;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.R;

import unnamed.MessageResponse;
import unnamed.ResponseData;

/**
 * 指纹绑定界面
 */
public class FingerBindingPage extends RelativeLayout implements View.OnClickListener, ComponentContainer,
        WeituoBindingManager.BindingCallback, FingerprintCheckListener {

    /**
     * Read by applyTheme, so initViews must assign it first.
     */
    protected TextView bindButton;

    /**
     * Client returned by createLoginComponent; it stays null until requestFingerBind actually
     * starts a bind.
     */
    private WeituoLoginClient bindTask;

    public FingerBindingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerBindingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusableInTouchMode(true);
        // Order matters: initViews assigns bindButton, which applyTheme recolors, so swapping
        // these calls would dereference a null field.
        initViews();
        applyTheme();
    }

    private void initViews() {
        setBackgroundColor(ThemeManager.getColor(R.color.lj_color_f5f5f5_212125));
        bindButton = (TextView) findViewById(R.id.finger_bind_btn);
        TextView bindProtocolText = (TextView) findViewById(R.id.check_finger_bind_protocol_tv);
        // The protocol sentence gets a ClickableSpan so that its tail opens the protocol page in
        // the in-app browser.
        SpannableString ss = new SpannableString(getContext().getResources()
                .getString(R.string.lj_finger_bind_protocol));
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                PageStatistics.reportPage("xieyi", true);
                PageRequest request = new PageRequest(1, 2804);
                String title = getContext().getResources().getString(R.string.lj_finger_login_protocol_title);
                String url = ResourceHelper.getString(R.string.lj_webview_finger_protocol_url);
                request.setPayload(new ResultRequest(19, CommonBrowserLayout.createCommonBrowserEnity(title,
                        url, "no")));
                // The browser request is marked blocking and carries the title and URL built by
                // createCommonBrowserEnity as its payload.
                request.setBlocking(true);
                MiddlewareProxy.executorAction(request);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Super is not called, so the span's default underline is dropped and only this
                // color is applied to the link text.
                ds.setColor(getContext().getResources().getColor(R.color.lj_color_007aff));
            }
        }, 2, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        bindProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        bindProtocolText.setText(ss);
        bindButton.setOnClickListener(this);
    }

    private void applyTheme() {
        TextView bindProtocolText = (TextView) findViewById(R.id.check_finger_bind_protocol_tv);
        bindProtocolText.setTextColor(ThemeManager.getColor(R.color.lj_color_333333_dddddd));
        TextView fingerLoginTipText = (TextView) findViewById(R.id.finger_login_tip);
        fingerLoginTipText.setTextColor(ThemeManager.getColor(R.color.lj_color_333333_dddddd));
        bindButton.setTextColor(ThemeManager.getColorStateList(getContext(),
                R.color.lj_color_ffffff_333333));
    }

    @Override
    public void onComponentContainerForeground() {
        setFocusable(true);
        requestFocus();
        setFocusableInTouchMode(true);
    }

    @Override
    public void onComponentContainerRemove() {
        // bindTask is still null here if no bind was started on this page.
        WeituoBindingManager.getInstance().disposeLoginView(bindTask);
    }

    @Override
    public void onClick(View v) {
        PageStatistics.reportPage("kaitong", true);
        // Both conditions must hold before the check dialog opens; otherwise the user only gets
        // the notice dialog.
        if (FingerprintLoginManager.getInstance().isFingerprintLoginReady()
                && FingerprintLoginManager.getInstance().hasFingerprintLogin()) {
            showCheckFingerDialog();
        } else {
            String title = getResources().getString(R.string.lj_revise_notice);
            String positiveButtonText = getResources().getString(R.string.lj_i_know);
            String negativeButtonText = getResources().getString(R.string.lj_to_setting);
            // Each of the format string's two arguments is a double-quote character.
            String message = String.format(getResources().getString(R.string.lj_finger_fuc_not_start),
                    String.valueOf('"'), String.valueOf('"'));
            FingerprintLoginManager.getInstance().showFingerprintDialog(getContext(), title, positiveButtonText,
                    negativeButtonText, message, new ConfirmCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            // Settings open only when the callback reports true; on false nothing
                            // further happens here.
                            if (isOk) {
                                openSystemSettings();
                            }
                        }
                    });
        }
    }

    private void openSystemSettings() {
        // With no current activity the jump is skipped silently.
        final Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity != null) {
            // Uses the generic system settings action rather than a fingerprint-specific screen.
            Intent intent = new Intent("android.settings.SETTINGS");
            activity.startActivity(intent);
        }
    }

    public void showCloseFingerBindDialog() {
        String okMessage = getResources().getString(R.string.lj_button_ok);
        String cancelMessage = getResources().getString(R.string.lj_button_cancel);
        String title = getResources().getString(R.string.lj_revise_notice);
        String msg = getResources().getString(R.string.lj_finger_bind_close);
        // The cancel text is passed before the ok text; the two buttons are then found by id to
        // attach their own handlers.
        final Dialog dialog = DialogFactory.createConfirmDialog(getContext(), title, msg, cancelMessage, okMessage);
        Button btn_ok = (Button) dialog.findViewById(R.id.ok_btn);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Issues the same page request that FingerBindingPwdInputPage sends after a
                // successful bind.
                MiddlewareProxy.executorAction(new PageRequest(1, 10002));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        Button btn_no = (Button) dialog.findViewById(R.id.cancel_btn);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    /**
     * The dialog is made non-cancelable, so the back key does not close it; it closes through its
     * cancel button or the check's own result.
     */
    public void showCheckFingerDialog() {
        FingerprintCheckDialog dlg = new FingerprintCheckDialog(getContext());
        dlg.setListener(this);
        dlg.setCancelable(false);
        // startCheck shows the dialog asynchronously; results arrive through the
        // onFingerprintCheck callbacks below.
        dlg.startCheck();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


    /**
     * 用户指纹验证通过后，使用最近账户的交易密码做绑定
     */
    private void requestFingerBind() {
        // Nothing happens when there is no latest account.
        WeituoAccount latestAccount = WeituoAccountManager.getInstance().getLatestAccount();
        if (latestAccount != null) {
            if (!TextUtils.isEmpty(latestAccount.getTicket())) {
                // The branch parameter goes into the request as deviceId; if it is empty the bind
                // is dropped without any message.
                String deviceId = BindRequest.buildBranchParam(latestAccount.getSession());
                if (!TextUtils.isEmpty(deviceId)) {
                    BindRequest bindRequest = new BindRequest(latestAccount.getAccount(),
                            latestAccount.getTicket(), "", "0", "1",
                            "", deviceId, "1");
                    bindTask = WeituoBindingManager.getInstance().createLoginComponent(this, bindRequest,
                            latestAccount.getSession(), 0);
                }
            } else {
                //没有交易密码时跳转到输入密码页
                PageRequest pageRequest = new PageRequest(1, 12035);
                // Payload type 18 with a WeituoAccount is exactly what
                // FingerBindingPwdInputPage.parseRuntimeParam accepts.
                pageRequest.setPayload(new ResultRequest(18, latestAccount));
                MiddlewareProxy.executorAction(pageRequest);
            }
        }
    }

    @Override
    public void onFingerprintCheckSuccess(FingerprintCheckDialog dlg) {
        // This is the only path from the check dialog to a bind request.
        requestFingerBind();
    }

    @Override
    public void onFingerprintCheckFailed(FingerprintCheckDialog dlg, boolean is11Tryed) {

    }

    /**
     * Only error 7 produces a toast here; other codes stay silent, while the dialog dismisses
     * itself on every error.
     */
    @Override
    public void onFingerprintCheckError(Context context, int errCode, CharSequence errInfo) {
        // 7: 尝试次数过多，指纹被锁定
        if (errCode == 7) {
            ToastUtils.show(getContext().getString(R.string.lj_finger_bind_failed_too_times));
        }
    }

    @Override
    public void onFingerprintDismiss() {

    }


    @Override
    public void handleReceiveData(ResponseData data, BindRequest request) {
    }


    /**
     * 指纹绑定成功的回调
     */
    @Override
    public void onWeituoBindingSuccess(String stockAccount, String accountSession, BindRequest request) {
        // The binding is persisted under the current user id before the user is told it succeeded.
        FingerprintBindingStore.getInstance().saveBindings(MiddlewareProxy.getUserId());
        ToastUtils.show(getContext().getResources().getString(R.string.lj_finger_bind_success));
        // The StopRequest is posted through ThreadPoster instead of being executed inside the
        // binding callback.
        ThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                MiddlewareProxy.executorAction(new StopRequest(0));
            }
        });
    }

    @Override
    public void onWeituoBindingFaild(ResponseData data, String stockAccount, String accountSession, BindRequest request) {
        // The server text is used when the response is a MessageResponse with a non-empty message;
        // an empty message or any other response type falls back to the generic failure string.
        if (data instanceof MessageResponse) {
            String desc = ((MessageResponse) data).getMessage();
            String result = (TextUtils.isEmpty(desc) ? getResources().getString(R.string.lj_finger_bind_fail) : desc);
            ToastUtils.show(result);
        } else {
            ToastUtils.show(getResources().getString(R.string.lj_finger_bind_fail));
        }

    }

    @Override
    public void onComponentContainerBackground() {

    }

}
