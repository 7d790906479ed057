/*
 * Screen component for changing the trade password. Once the layout inflates, it sets the length
 * limits on the input fields and picks a request strategy by account type. On submit it validates
 * the three fields, asks for confirmation when fingerprint login is bound, and then sends the
 * request through that strategy. requestChange passes each reply to the inherited receive method,
 * and onTradeResult turns reply codes into a dialog or a toast. The strategy picked in
 * initPwdFields is the one object shared by requestChange and onComponentContainerRemove, so
 * onFinishInflate must run before any submit or removal.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintLoginManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import unnamed.MessageResponse;

public class ChangeTradePwd extends ChangePwd {

    /**
     * Request strategy chosen in initPwdFields by account type; it stays null until
     * onFinishInflate has run.
     */
    private AbstractQueryComponent pwdStrategy;

    public ChangeTradePwd(Context context) {
        super(context);
    }

    public ChangeTradePwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPwdFields();
    }

    /**
     * Chooses between two setups using GoldContractUtils.isAccountType("8888"). When it is true,
     * the new and confirm fields accept up to 16 characters and requests go through
     * NoticeCacheLoader. Otherwise they accept up to 8 characters and go through
     * OrderActionComponent. The filters only cap typing; in the first case validateNewPwd
     * separately requires 6 to 16 characters.
     */
    private void initPwdFields() {
        if (GoldContractUtils.isAccountType("8888")) {
            newPwdInput.setHint(getResources().getString(
                    R.string.lj_trade_changepwd_new_pwd_sjr));
            newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            pwdStrategy = new NoticeCacheLoader();
        } else {
            newPwdInput.setHint(getResources().getString(
                    R.string.lj_trade_changepwd_new_pwd));
            newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            pwdStrategy = new OrderActionComponent();
        }
    }

    @Override
    protected void requestChange(String oldPwd, String newPwd, String confirmPwd) {
        // Wraps the three strings in QueryParams and hands every reply to receive. Nothing is
        // validated here, so callers must check first, as onClickSubmit does through checkInput.
        pwdStrategy.startQuery(new AbstractQueryComponent.QueryParams(oldPwd, newPwd, confirmPwd), new QueryListenerHolder.ResultListener() {
            @Override
            public void onResult(MessageResponse ms) {
                receive(ms);
            }
        });
    }

    @Override
    protected void onClickSubmit(View v) {
        clearInputs();
        int id = v.getId();
        if (id == R.id.submitBtn) {
            String oldPwd = oldPwdInput.getText().toString();
            String newPwd = newPwdInput.getText().toString();
            String confirmPwd = confirmPwdInput.getText().toString();
            if (checkInput(oldPwd, newPwd, confirmPwd)) {
                // The confirmation dialog appears only when fingerprint login is ready and the
                // current account has a stored binding, because a successful change later moves
                // that binding; otherwise the request goes out at once.
                if (FingerprintLoginManager.getInstance().isFingerprintLoginReady() && FingerprintBindingStore.getInstance().hasBindingForCurrentAccount()) {
                    showFingerprintConfirm(oldPwd, newPwd, confirmPwd);
                } else {
                    requestChange(oldPwd, newPwd, confirmPwd);
                }
            }
        }
    }

    /**
     * Builds a two-button dialog. OK dismisses it and then sends the request with the captured
     * values; Cancel only dismisses, so nothing is sent. If DialogFactory returns null, no dialog
     * appears and no request is sent.
     */
    private void showFingerprintConfirm(final String oldPwd, final String newPwd, final String confirmPwd) {
        String title = getContext().getResources().getString(R.string.lj_revise_notice);
        String msg = getContext().getResources().getString(R.string.lj_finger_changePwd_dialog_tip);
        String rightStr = getContext().getResources().getString(R.string.lj_finger_changepwd_dialog_ok_str);
        String leftStr = getContext().getResources().getString(R.string.lj_finger_tip_dialog_cancel_str);
        final Dialog confirmDialog = DialogFactory.createConfirmDialog(getContext(), title, msg, leftStr, rightStr);
        if (confirmDialog != null) {
            View okBtn = confirmDialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != confirmDialog) {
                        confirmDialog.dismiss();
                    }
                    requestChange(oldPwd, newPwd, confirmPwd);
                }
            });
            View cancelBtn = confirmDialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != confirmDialog) {
                        confirmDialog.dismiss();
                    }
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    protected void onTradeResult(MessageResponse ms) {
        // A null reply is ignored. An empty title falls back to a generic notice string. An empty
        // message falls back to a code-specific string only for the two known codes; any other
        // code shows the reply's title and message as they are.
        if (ms == null)
            return;
        int code = ms.getCode();
        String title = ms.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getContext().getResources().getString(R.string.lj_notice);
        }
        String msg = ms.getMessage();

        if (code == 3150) { //修改失败，弹窗提示
            if (TextUtils.isEmpty(msg)) {
                msg = getContext().getResources().getString(R.string.lj_trade_changepwd_failed);
            }
            showMessage(title, msg);
        } else if (code == 3151) { //修改成功，Toast提示并退出委托账号
            if (TextUtils.isEmpty(msg)) {
                msg = getContext().getResources().getString(R.string.lj_trade_changepwd_success);
            }
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            trackConfirm();
            // When the current account has a fingerprint binding, the binding found for the latest
            // account is stored again under the middleware user id; this happens before
            // exitAccount is called.
            if (FingerprintBindingStore.getInstance().hasBindingForCurrentAccount()) {
                FingerprintBindingStore.getInstance().addBinding(MiddlewareProxy.getUserId(), FingerprintBindingStore.getInstance().findBinding(WeituoAccountManager.getInstance().getLatestAccount()));
            }
            WeituoAccountManager.getInstance().exitAccount();
        } else {
            showMessage(title, msg);
        }

    }

    @Override
    protected boolean checkInput(String oldPwd, String newPwd, String confirmPwd) {
        // For account type "8888" the local rules in validateNewPwd replace the parent's checks.
        if (GoldContractUtils.isAccountType("8888"))
            return validateNewPwd(oldPwd, newPwd, confirmPwd);
        else return super.checkInput(oldPwd, newPwd, confirmPwd);
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing one toast for it: old
     * password present, new password present and 6 to 16 characters long, confirmation present and
     * equal, then not all digits, not all letters, no succession of numbers and no three same
     * numbers. Example: "abc12" fails on length, while "abcdefgh" passes length and matching but
     * fails the all-letters check.
     */
    private boolean validateNewPwd(String oldPwd, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(oldPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_please_input_oldpwd);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_please_input_newpwd);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_only_pure_numbers_length_sjr);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_please_input_newpwd_confirm);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (!newPwd.equals(confirmPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_newpwd_not_identical);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (HexinUtils.isDigital(newPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_only_pure_numbers_sjr);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (HexinUtils.isAllLetter(newPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_only_pure_letter_sjr);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (hasSuccessionNumbers(newPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_succession_numbers);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }

        if (hasThreeSameNumbers(newPwd)) {
            String msg = getContext().getResources().getString(R.string.lj_trade_changepwd_three_samle_numbers);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        return true;
    }

    /**
     * Reports the confirm page event, called only after the success code.
     */
    private void trackConfirm() {
        PageStatistics.reportPage("queren", true);
    }

    @Override
    public void onComponentContainerRemove() {
        super.onComponentContainerRemove();
        pwdStrategy.release();
    }
}
