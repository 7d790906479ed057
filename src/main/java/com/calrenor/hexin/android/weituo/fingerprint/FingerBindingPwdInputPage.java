/*
 * Collects the trading password for an account handed over as a runtime parameter and uses it to
 * bind fingerprint login. parseRuntimeParam stores the account and fills in the broker icon, the
 * broker name and the masked account number. A text watcher enables the open button only while the
 * password field has text. Tapping the button writes the password into the account as its ticket
 * and starts a bind through WeituoBindingManager. Its callbacks either save the binding and
 * navigate away, or clear the ticket and the field.
 */
package com.calrenor.hexin.android.weituo.fingerprint;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.BindRequest;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoBindingManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginClient;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.R;

import unnamed.ResponseData;

/**
 * 指纹设置 || 输入交易密码页
 */

public class FingerBindingPwdInputPage extends ConstraintLayout implements View.OnClickListener,
        PageLifecycle, WeituoBindingManager.BindingCallback {
    //券商图标
    private ImageView accountIcon;
    //券商名称
    private TextView accountName;
    //账号信息
    private TextView accountInfo;
    //输入交易密码
    private EditText passwordEdit;
    //开启
    private TextView loginButton;

    /**
     * Set by requestBind; it stays null if no bind was started, and onRemove passes it to
     * disposeLoginView either way.
     */
    private WeituoLoginClient bindTask;

    /**
     * Account taken from parseRuntimeParam; it is null until a type-18 parameter arrives, and
     * clicks and refreshes do nothing while it is null.
     */
    private WeituoAccount account;

    public FingerBindingPwdInputPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerBindingPwdInputPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusableInTouchMode(true);
        // initViews must come first because it assigns the views that applyTheme and
        // updateLoginButton read, and it disables the button so the first coloring uses the
        // disabled palette.
        initViews();
        applyTheme();
    }

    private void initViews() {
        accountIcon = (ImageView) findViewById(R.id.qs_icon);
        accountName = (TextView) findViewById(R.id.qs_name);
        accountInfo = (TextView) findViewById(R.id.account_info);
        passwordEdit = (EditText) findViewById(R.id.weituo_edit_trade_password);
        loginButton = (TextView) findViewById(R.id.lj_finger_login_open);
        // Starts disabled because the password field is empty at inflation.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);
        //监听密码输入，判断是否可以点击开启
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state tracks emptiness: clearing the field disables the button, and
                // any typed character enables it; updateLoginButton then recolors to match.
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    if (loginButton != null) {
                        loginButton.setEnabled(false);
                    }
                } else {
                    if (loginButton != null) {
                        loginButton.setEnabled(true);
                    }
                }
                updateLoginButton();
            }
        });
    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(R.color.lj_color_f5f5f5_212125));
        accountName.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        accountInfo.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        TextView passTextView = (TextView) findViewById(R.id.pass_textView);
        passTextView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        passwordEdit.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        passwordEdit.setHintTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_bbbbbb_888888));
        // This runs after initViews has disabled the button, so the initial text color is the
        // disabled variant.
        updateLoginButton();
        findViewById(R.id.divider1).setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_dddddd_3d3d42));
        findViewById(R.id.divider2).setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_dddddd_3d3d42));
    }

    private void updateLoginButton() {
        // The text color depends on isEnabled, so this must be called after every setEnabled
        // change, as the watcher does.
        if (loginButton.isEnabled()) {
            loginButton.setTextColor(ThemeManager.getColorStateList(getContext(),
                    R.color.lj_color_ffffff_333333));
        } else {
            loginButton.setTextColor(ThemeManager.getColorStateList(getContext(),
                    R.color.lj_color_ffffff_666666));
        }
        loginButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_selector_transfer_confirm_btn));
    }

    private void refreshAccountInfo() {
        if (account != null) {
            if (accountInfo != null && accountName != null && accountIcon != null) {
                // The label string is followed directly by the account number as returned by
                // maskAccount.
                accountInfo.setText(getResources().getString(R.string.lj_finger_account) +
                        WeituoAccount.maskAccount(account.getAccount()));
                accountName.setText(account.getSession().qsName);
                accountIcon.setImageResource(WeituoUiHelper.getQsLogoId(account.getBranchId()));
            }
        }
    }


    @Override
    public void onClick(View view) {
        // A tap is ignored until an account has been received; the button is enabled only with a
        // non-empty password, so the ticket set here is normally non-empty.
        if (null != account && passwordEdit != null) {
            PageStatistics.reportPage("kaitong", true);
            String tradePassword = passwordEdit.getText().toString();
            // The typed password is stored on the shared account object as its ticket; a failed
            // bind resets it to "".
            account.setTicket(tradePassword);
            requestBind(account);
        }
    }

    /**
     * 使用输入的交易密码做绑定
     */
    private void requestBind(WeituoAccount account) {
        if (account != null) {
            String deviceId = BindRequest.buildBranchParam(account.getSession());
            // An empty branch parameter stops the bind without a message, and the button stays
            // enabled.
            if (!TextUtils.isEmpty(deviceId)) {
                BindRequest bindRequest = new BindRequest(account.getAccount(),
                        account.getTicket(), "", "0", "1",
                        "", deviceId, "1");
                bindTask = WeituoBindingManager.getInstance().createLoginComponent(this, bindRequest,
                        account.getSession(), 0);
            }
        }
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onRemove() {
        WeituoBindingManager.getInstance().disposeLoginView(bindTask);
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    public int OnNotifyProcess(String value) {
        return 0;
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        // Any other parameter keeps the previous account; refreshAccountInfo still runs and does
        // nothing while the account is null.
        if (param != null && param.getType() == 18 && param.getValue() instanceof WeituoAccount) {
            account = (WeituoAccount) param.getValue();
        }
        refreshAccountInfo();
    }


    @Override
    public void handleReceiveData(ResponseData data, BindRequest request) {

    }

    @Override
    public void onWeituoBindingSuccess(String stockAccount, String accountSession, BindRequest request) {
        // The binding is saved under the current user id, then navigation is deferred through
        // ThreadPoster.
        FingerprintBindingStore.getInstance().saveBindings(MiddlewareProxy.getUserId());
        ToastUtils.show(getContext().getResources().getString(R.string.lj_finger_bind_success));
        ThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                MiddlewareProxy.executorAction(new PageRequest(1, 10002));
            }
        });
    }

    @Override
    public void onWeituoBindingFaild(ResponseData data, String stockAccount, String accountSession,
                                     BindRequest request) {
        if (account != null) {
            // The rejected password is not left on the account as its ticket.
            account.setTicket("");
        }
        ThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (passwordEdit != null) {
                    // Clearing the field fires the text watcher, which disables the button until a
                    // new password is typed.
                    passwordEdit.setText("");
                }
            }
        });
        // Unlike FingerBindingPage, any server message in the response is not shown; the toast
        // always uses the generic failure string.
        ToastUtils.show(getResources().getString(R.string.lj_finger_bind_fail));
    }
}
