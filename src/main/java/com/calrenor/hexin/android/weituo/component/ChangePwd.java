package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.plat.android.R;

import unnamed.MessageResponse;

/**
 * Password change page: old, new and confirmed password and a submit button. The subclasses say
 * which password changes, how the input is checked and how the server's answer is shown.
 */
public abstract class ChangePwd extends LinearLayout implements ComponentContainer {

    protected EditText oldPwdInput;
    protected EditText newPwdInput;
    protected EditText confirmPwdInput;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ChangePwd(Context context) {
        super(context);
    }

    public ChangePwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        oldPwdInput = (EditText) findViewById(R.id.oldPwd);
        newPwdInput = (EditText) findViewById(R.id.newPwd);
        confirmPwdInput = (EditText) findViewById(R.id.confirmPwd);
        findViewById(R.id.submitBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubmit(v);
            }
        });
    }

    /** Sends the change of the password. */
    protected abstract void requestChange(String oldPwd, String newPwd, String confirmPwd);

    /** Shows the server's answer to the change. */
    protected abstract void onTradeResult(MessageResponse ms);

    protected void onClickSubmit(View v) {
        clearInputs();
        if (v.getId() == R.id.submitBtn) {
            String oldPwd = oldPwdInput.getText().toString();
            String newPwd = newPwdInput.getText().toString();
            String confirmPwd = confirmPwdInput.getText().toString();
            if (checkInput(oldPwd, newPwd, confirmPwd)) {
                requestChange(oldPwd, newPwd, confirmPwd);
            }
        }
    }

    /** Takes the focus and the soft keyboard off the inputs; what was typed stays. */
    protected void clearInputs() {
        oldPwdInput.clearFocus();
        newPwdInput.clearFocus();
        confirmPwdInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * The rules every account has: all three filled in and the new password typed twice alike.
     * The first failure shows a toast.
     */
    protected boolean checkInput(String oldPwd, String newPwd, String confirmPwd) {
        int msgId = 0;
        if (TextUtils.isEmpty(oldPwd)) {
            msgId = R.string.lj_trade_changepwd_pwd_please_input_oldpwd;
        } else if (TextUtils.isEmpty(newPwd)) {
            msgId = R.string.lj_trade_changepwd_pwd_please_input_newpwd;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            msgId = R.string.lj_trade_changepwd_pwd_please_input_newpwd_confirm;
        } else if (!newPwd.equals(confirmPwd)) {
            msgId = R.string.lj_trade_changepwd_pwd_newpwd_not_identical;
        }
        if (msgId != 0) {
            ToastUtils.showToast(getContext(), getResources().getString(msgId), 2000, 0);
            return false;
        }
        return true;
    }

    /** Three digits that count up or down by one in a row, as in "123" or "987". */
    protected boolean hasSuccessionNumbers(String pwd) {
        for (int i = 2; i < pwd.length(); i++) {
            char a = pwd.charAt(i - 2), b = pwd.charAt(i - 1), c = pwd.charAt(i);
            if (Character.isDigit(a) && Character.isDigit(b) && Character.isDigit(c)
                    && ((b - a == 1 && c - b == 1) || (a - b == 1 && b - c == 1))) {
                return true;
            }
        }
        return false;
    }

    /** Three equal digits in a row, as in "111". */
    protected boolean hasThreeSameNumbers(String pwd) {
        for (int i = 2; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (Character.isDigit(c) && c == pwd.charAt(i - 1) && c == pwd.charAt(i - 2)) {
                return true;
            }
        }
        return false;
    }

    /** Hands the answer to onTradeResult on the main thread. */
    protected void receive(final MessageResponse ms) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onTradeResult(ms);
            }
        });
    }

    protected void showMessage(String title, String msg) {
        final CustomDialog dialog = DialogFactory.createPromptDialog(getContext(), title, msg,
                getResources().getString(R.string.lj_button_ok));
        if (dialog == null) {
            return;
        }
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
