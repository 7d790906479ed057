/*
 * Binds a mobile number to the account in two steps: request a check code, then submit the number
 * with that code. The check code button unlocks once the mobile number passes the phone check, and
 * the next button unlocks once both number and code are valid. A shared GetCheckCodeTimer
 * singleton drives a countdown that swaps the code button for a timer text. The timer is started
 * when the login manager shows this component, and its listener is removed when the component is
 * hidden. A bind result code of 0 sets the middleware bind flag and notifies the bind listener
 * held by WeituoLoginManager. A custom soft keyboard is registered for both inputs, and its
 * confirm key either moves focus to the code field or submits.
 */
package com.calrenor.hexin.android.weituo.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.common.library.SuperTextView;
import com.calrenor.hexin.android.component.checkcode.CheckCodeLoginClient;
import com.calrenor.hexin.android.component.checkcode.CheckCodeResultHandler;
import com.calrenor.hexin.android.component.checkcode.CheckCodeUtils;
import com.calrenor.hexin.android.component.checkcode.GetCheckCodeTimer;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import unnamed.PageComponent;

/**
 * Title: WeituoBindPhoneView<br/>
 * Description: 绑定手机号码界面<br/>
 */
public class WeituoBindPhoneView extends RelativeLayout implements View.OnClickListener, LoginComponentCallback {
    /**
     * Protected so subclasses can reach it; setupKeyboard rebuilds it unless the existing one
     * already has all listeners.
     */
    protected SoftKeyboardManager keyboard;
    private TextView timerText;
    private SuperTextView checkCodeButton;
    private SuperTextView nextButton;
    private EditText mobileInput;
    private EditText checkCodeInput;
    /**
     * The two callbacks are created in initCallbacks and wrapped by the two ResultListener
     * handlers below; the request methods send through those handlers.
     */
    private CheckCodeResultHandler.Callback checkCodeCallback;
    private CheckCodeResultHandler.Callback bindCallback;
    private CheckCodeResultHandler.ResultListener checkCodeRequest;
    private CheckCodeResultHandler.ResultListener bindRequest;

    public interface BindPhoneCallback {
        /**
         * 绑定手机号码成功
         */
        void onBindPhoneSuccess();
    }

    /**
     * Listener on the shared countdown: each tick updates the timer text, a restore clears the
     * code field and shows the timer instead of the button, and finishing swaps them back.
     */
    private GetCheckCodeTimer.TimerCallback componentListener = new GetCheckCodeTimer.TimerCallback() {
        @Override
        public void onTick(int time) {
            setTimerText(time);
        }

        @Override
        public void onRestore(int time) {
            checkCodeInput.setText("");
            timerText.setVisibility(View.VISIBLE);
            checkCodeButton.setVisibility(View.GONE);
            setTimerText(time);
        }

        @Override
        public void onFinish() {
            timerText.setVisibility(View.GONE);
            checkCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public GetCheckCodeTimer.CountdownState getState() {
            return GetCheckCodeTimer.VERIFY_TIMER;
        }
    };

    public WeituoBindPhoneView(Context context) {
        super(context);
    }

    public WeituoBindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoBindPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview nothing is wired, so the fields stay null there.
        if (isInEditMode()) {
            return;
        }
        // inputWatcher is a field initializer, so it already exists by the time bindViews attaches
        // it to both inputs.
        bindViews();
        initCallbacks();
    }

    private void initCallbacks() {
        checkCodeCallback = new CheckCodeResultHandler.Callback() {

            @Override
            public void onResult(int reqId, int resultCode) {
                // A result code of 0 for the check code request stops the shared countdown.
                if (resultCode == 0) {
                    releaseComponentState();
                }
            }

        };

        bindCallback = new CheckCodeResultHandler.Callback() {

            @Override
            public void onResult(int reqId, int resultCode) {
                if (resultCode == 0) {
                    // The bind flag is set before onBindSuccess runs, so the listener is notified
                    // after the middleware already records the binding.
                    MiddlewareProxy.setBindMobileState(true);
                    onBindSuccess();
                }
            }

        };
        checkCodeRequest = CheckCodeResultHandler.createLoginResultHandler(getContext(), checkCodeCallback);
        bindRequest = CheckCodeResultHandler.createVerifyResultHandler(getContext(), bindCallback);
    }

    private void onBindSuccess() {
        PageStatistics.reportPage("jiaoyi_tjzh.bdcg", true);
        BindPhoneCallback listener = WeituoLoginManager.getInstance().getBindPhoneListener();
        // With no registered listener, only the statistic is reported.
        if (listener != null) {
            listener.onBindPhoneSuccess();
        }
    }

    private void bindViews() {
        timerText = findViewById(R.id.tv_timer);
        checkCodeButton = findViewById(R.id.tv_get_checkcode);
        nextButton = findViewById(R.id.tv_next);
        mobileInput = findViewById(R.id.edt_mobile_input);
        checkCodeInput = findViewById(R.id.edt_checkcode_input);
        mobileInput.addTextChangedListener(inputWatcher);
        checkCodeInput.addTextChangedListener(inputWatcher);
        checkCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);
        // Both buttons start locked; they change only when the watcher sees an edit, so an
        // untouched form stays locked.
        nextButton.lock();
        checkCodeButton.lock();
        setupKeyboard();
    }

    protected void setupKeyboard() {
        // Reuses the existing keyboard when it already has all listeners, so repeated calls do not
        // register a second one.
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }
        keyboard = new SoftKeyboardManager(getContext());
        SoftKeyboardManager.InputEventAdapter listener = new SoftKeyboardManager.InputEventAdapter() {
            @Override
            public void onItemChanged(int position, View view) {
                // -101：键盘确认键
                if (position == -101) {
                    // The confirm key on the mobile field moves focus to the code field, and on
                    // the code field it submits directly, without checking the next button's lock.
                    if (view == mobileInput) {
                        checkCodeInput.requestFocus();
                    } else if (view == checkCodeInput) {
                        submitBind();
                    }
                }
            }
        };
        keyboard.setInputListener(listener);
        // Both fields use keyboard type 7, and only the mobile field starts active.
        SoftKeyboardManager.EditorTarget target = new SoftKeyboardManager.EditorTarget(mobileInput, 7);
        target.setActive(true);
        keyboard.addTarget(target);
        target = new SoftKeyboardManager.EditorTarget(checkCodeInput, 7);
        target.setActive(false);
        keyboard.addTarget(target);
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                WeituoLoginManager.getInstance().dismissLoginDialog();
                break;
            case R.id.tv_get_checkcode:
                getCheckCode();
                break;
            case R.id.tv_next:
                submitBind();
                break;
            default:
                break;
        }
    }

    private void releaseComponentState() {
        GetCheckCodeTimer.getInstance().stop();
    }

    private void setTimerText(int timeLeft) {
        String strText = CheckCodeUtils.formatTimerText(timeLeft);
        timerText.setText(strText);
    }

    private void getCheckCode() {
        sendCheckCodeRequest(1);
    }

    private void sendCheckCodeRequest(int type) {
        String mobileStr = mobileInput.getText().toString().trim();
        // Only emptiness is checked here, after trimming; the format check happens through the
        // button lock.
        if (TextUtils.isEmpty(mobileStr)) {
            return;
        }
        CheckCodeLoginClient client = new CheckCodeLoginClient(type, mobileStr, checkCodeRequest);
        ((PageComponent) client).request();
    }

    private void submitBind() {
        // Type 6 carries both the number and the code, while getCheckCode uses type 1 with the
        // number only.
        sendBindRequest(6);
    }

    private void sendBindRequest(int type) {
        String mobileStr = mobileInput.getText().toString().trim();
        String checkCodeStr = checkCodeInput.getText().toString().trim();
        // If either trimmed field is empty nothing is sent and nothing is shown; this is the only
        // guard on the keyboard-confirm path.
        if (TextUtils.isEmpty(mobileStr) || TextUtils.isEmpty(checkCodeStr)) {
            return;
        }
        CheckCodeLoginClient client = new CheckCodeLoginClient(type, mobileStr, checkCodeStr, bindRequest);
        ((PageComponent) client).request();
    }

    /**
     * One watcher serves both inputs, so any edit re-evaluates both buttons.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onInputChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void onInputChanged() {
        if (isInputValid()) {
            nextButton.release();
        } else {
            nextButton.lock();
        }
        updateCheckCodeButton();
    }

    private boolean isInputValid() {
        // Validity is checked on untrimmed text, while the requests send trimmed text.
        String mobileStr = mobileInput.getText().toString();
        String codeStr = checkCodeInput.getText().toString();
        return isValidMobile(mobileStr) && CheckCodeUtils.isValidCheckCode(codeStr);
    }

    private void updateCheckCodeButton() {
        String mobileStr = mobileInput.getText().toString();
        if (isValidMobile(mobileStr)) {
            checkCodeButton.release();
        } else {
            checkCodeButton.lock();
        }
    }

    private boolean isValidMobile(String numberStr) {
        return HexinUtils.checkMobilePhonenumber(numberStr);
    }

    @Override
    public void showLoginComponentView(WeituoAccount account, int type) {
        // The countdown is started with this listener each time the component is shown.
        GetCheckCodeTimer.getInstance().start(componentListener);
        PageStatistics.reportPage("jiaoyi_tjzh.bdmb", false);
    }

    @Override
    public void hideLoginComponentView() {
        if (keyboard != null) {
            keyboard.hideIfShowing();
        }
        // Only this listener is removed; the shared timer itself keeps running.
        GetCheckCodeTimer.getInstance().removeListener(componentListener);
    }

    @Override
    public void onWeituoLoginComponentRemove() {
        // Removal hides the keyboard but leaves the timer listener in place.
        if (keyboard != null) {
            keyboard.hideIfShowing();
        }
    }

    public void requestLoginComponentFocus() {

    }

}
