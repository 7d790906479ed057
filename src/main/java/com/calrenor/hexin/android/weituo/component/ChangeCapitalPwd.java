/*
 * Screen for changing the capital password, built on the shared password-change flow. For account
 * type 8888 the new-password fields get a 16-character cap and their own validation chain; other
 * accounts use the inherited checks. The change request goes through a query helper created after
 * inflation and released when the component is removed, and the server reply comes back into
 * onTradeResult.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.app.event.action.FrameAction;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import unnamed.MessageResponse;

/**
 * Capital password change. Account type 8888 gets 6 to 16 character rules; every account sends
 * the change through NoticeLoader.
 */
public class ChangeCapitalPwd extends ChangePwd {

    /**
     * Created in onFinishInflate, so requestChange and onComponentContainerRemove need inflation
     * to have happened first.
     */
    private AbstractQueryComponent capitalPwdHelper;

    public ChangeCapitalPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeCapitalPwd(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupInputs();
    }

    private void setupInputs() {
        if (GoldContractUtils.isAccountType("8888")) {
            newPwdInput.setHint(getResources().getString(R.string.lj_trade_changepwd_new_pwd_sjr));//修改密码支持为六位到16位 提示
            // The 16-character cap matches the upper bound that checkNewPwd enforces.
            newPwdInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(16)});//新密码的输入长度限制最大为16位
            confirmPwdInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(16)});//新密码的输入后确认的框长度限制
        }
        capitalPwdHelper = new NoticeLoader();
    }

    @Override
    protected void requestChange(String oldPwd, String newPwd, String confirmPwd) {
        // The three raw inputs are sent unchanged, and the helper's reply is passed to the
        // inherited receive handling.
        AbstractQueryComponent.QueryParams params = new AbstractQueryComponent.QueryParams(oldPwd, newPwd, confirmPwd);
        capitalPwdHelper.startQuery(params, new QueryListenerHolder.ResultListener() {

            @Override
            public void onResult(MessageResponse rpMessageResponse) {
                receive(rpMessageResponse);
            }
        });
    }

    @Override
    protected void onTradeResult(MessageResponse rpMessageResponse) {
        if(rpMessageResponse == null){
            return; 
        }
        int cbCode = rpMessageResponse.getCallbackCode();

        String title = rpMessageResponse.getTitle();
        String content;
        // An empty server title is replaced with the generic notice title for every code.
        if (TextUtils.isEmpty(title)) {
            title = getContext().getResources().getString(R.string.lj_notice);
        }
        content = rpMessageResponse.getContent();
        // 3150 is a failure and shows a dialog. 3151 is a success and shows a toast, records the
        // confirmation page statistic and fires a refresh action. Any other code shows the server
        // content as it is, which may be null.
        if (cbCode == 3150) {
            if (TextUtils.isEmpty(content)) {
                content = getContext().getResources().getString(R.string.lj_trade_changepwd_failed);
            }
            showMessage(title, content);
        } else if (cbCode == 3151) {
            if (TextUtils.isEmpty(content)) {
                content = getContext().getResources().getString(R.string.lj_trade_changepwd_success);
            }
            ToastUtils.showToast(getContext(), content, 2000, 0);
            markConfirmed();
            sendRefreshEvent();
        } else {
            showMessage(title, content);
        }
    }

    @Override
    protected boolean checkInput(String oldPwd, String newPwd, String confirmPwd) {
        if (GoldContractUtils.isAccountType("8888")) {
            return checkNewPwd(oldPwd, newPwd, confirmPwd);
        } else {
            return super.checkInput(oldPwd, newPwd, confirmPwd);
        }
    }

    /**
     * 校验新密码
     * 
     * @param oldPwd
     * @param newPwd
     * @param confirmPwd
     * @return
     */
    private boolean checkNewPwd(String oldPwd, String newPwd, String confirmPwd) {
        // Checks run in a fixed order and stop at the first failure with a toast. For example,
        // "123456" passes the 6-to-16 length check but is rejected as all digits, and "abcdefgh"
        // is rejected as all letters.
        String msg = "";
        if (TextUtils.isEmpty(oldPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_please_input_oldpwd);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_please_input_newpwd);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        // 修改密码支持为六位到16位
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_only_pure_numbers_length_sjr);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_please_input_newpwd_confirm);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }

        // Equality is checked only after confirmPwd is known to be non-empty and the new password
        // passed the length check.
        if (!newPwd.equals(confirmPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_pwd_newpwd_not_identical);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (HexinUtils.isDigital(newPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_only_pure_numbers_sjr);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (HexinUtils.isAllLetter(newPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_only_pure_letter_sjr);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (hasSuccessionNumbers(newPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_succession_numbers);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        if (hasThreeSameNumbers(newPwd)) {
            msg = getContext().getResources().getString(R.string.lj_trade_changepwd_three_samle_numbers);
            ToastUtils.showToast(getContext(), msg, 2000, 0);
            return false;
        }
        return true;
    }

    private void sendRefreshEvent() {
        MiddlewareProxy.executorAction(new FrameAction(1));
    }

    private void markConfirmed() {
    	PageStatistics.reportPage("queren", true);
    }

    @Override
    public void onComponentContainerRemove() {
        super.onComponentContainerRemove();
        // Releases the query helper when the component leaves its container; requestChange must
        // not be called afterwards.
        capitalPwdHelper.release();
    }
}
