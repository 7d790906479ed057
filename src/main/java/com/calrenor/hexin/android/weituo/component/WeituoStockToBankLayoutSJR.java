/*
 * Runs the screen that moves money from the trading account to the linked bank card. After
 * inflation it binds views, applies theme colors and fills the bank name, logo and time/limit text
 * from static tables keyed by the login's display account. request() starts a limit query through
 * the inner MaxAmountQuery, whose reply sets maxAmount and the limit tip. Each edit of the amount
 * is checked against maxAmount to turn the transfer button on or off. The button opens a password
 * dialog driven by the custom keyboard, a valid password sends the transfer, and receive() turns
 * the reply into a success, password-retry or error dialog.
 */
package com.calrenor.hexin.android.weituo.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginController.LoginInfo;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorBean;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaConstants;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.uilib.widget.HxRadioGroup;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;
import unnamed.TableResponse;

/**
 * 股转银
 */
public class WeituoStockToBankLayoutSJR extends ConstraintLayout implements View.OnClickListener, PageComponent, PageLifecycle, HxRadioGroup.OnSelectListener {

    private TextView bankNameView;
    private TextView allOutView;
    private TextView forgetPasswordView;
    private ImageView logoView;
    private EditText amountInput;
    private ImageView deleteAmountView;
    private TextView transferButton;
    private TextView maxTransferTip;
    /**
     * Holds the latest confirm dialog. showConfirmDialog replaces it on every call, and the
     * keyboard's Enter handler and panel listener read it to find the password field.
     */
    private Dialog confirmDialog;
    private TextView serviceProductorView;

    /**
     * Built in setupKeyboard and set to null in onRemove, so every use checks for null first.
     */
    private SoftKeyboardManager keyboard;
    /**
     * Created on the first request() and reused afterwards, so one registry entry serves all limit
     * queries.
     */
    private MaxAmountQuery maxQuery;
    /**
     * Encodes three states: -1 means unknown (no reply yet, or an empty one), 0 means the reply
     * was zero or negative, and a positive value is the transferable limit. setTransferBtnStatus,
     * updateMaxTip and the "all out" action all rely on this encoding.
     */
    private double maxAmount = -1;

    public WeituoStockToBankLayoutSJR(Context context) {
        super(context);
    }

    public WeituoStockToBankLayoutSJR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must bind the fields before applyThemeColors dereferences bankNameView,
        // amountInput and the button.
        initViews();
        applyThemeColors();
    }

    private void applyThemeColors() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
        TextView view = findViewById(R.id.time_tip_tv);
        view.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
        findViewById(R.id.line0).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        view = findViewById(R.id.in_bank_title);
        view.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        findViewById(R.id.line1).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        bankNameView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        view = findViewById(R.id.in_amount_title);
        view.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        amountInput.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        amountInput.setHintTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_bbbbbb_3d3d42));
        findViewById(R.id.line2).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        // The button starts disabled and stays off until the amount watcher finds a valid amount.
        // The style call must come after this because it reads the enabled state.
        transferButton.setEnabled(false);
        updateTransferButtonStyle();

        forgetPasswordView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        maxTransferTip.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
        allOutView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        serviceProductorView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
    }

    /**
     * Picks the text color list from the button's current enabled state and reapplies the
     * background selector each time. Call it after every setEnabled change, or the button keeps
     * the old color.
     */
    private void updateTransferButtonStyle() {
        if (transferButton.isEnabled()) {
            transferButton.setTextColor(ThemeManager.getColorStateList(getContext(), R.color.lj_color_ffffff_333333));
        } else {
            transferButton.setTextColor(ThemeManager.getColorStateList(getContext(), R.color.lj_color_ffffff_666666));
        }
        transferButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_selector_transfer_confirm_btn));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        logoView = (ImageView) this.findViewById(R.id.bank_logo_iv);
        bankNameView = (TextView) this.findViewById(R.id.bank_name_tv);

        amountInput = this.findViewById(R.id.amount_input_et);
        transferButton = this.findViewById(R.id.button_transfer);

        forgetPasswordView = this.findViewById(R.id.forget_password);
        deleteAmountView = this.findViewById(R.id.iv_deletebtn_amount);
        maxTransferTip = this.findViewById(R.id.max_transfer_tip);
        allOutView = this.findViewById(R.id.all_out_tv);
        serviceProductorView = this.findViewById(R.id.service_productor);

        // The first check turns a lone "." into "0.". setText runs this watcher again, and the
        // nested pass sees "0.", which needs no further change.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String textString = s.toString();
                if (textString.equals(".")) {
                    amountInput.setText("0.");
                    amountInput.setSelection(amountInput.getText().length());
                    textString = "0.";
                }
                int decIndex = textString.indexOf(".");
                int length = textString.length();
                // Drops one trailing character per pass, and each setText runs the watcher again
                // until no more than two decimals remain. Example: "12.345" has decIndex 2 and
                // length 6; 2 < 3, so it becomes "12.34". On the next pass 2 < 2 is false, so
                // trimming stops.
                if (decIndex > -1 && length > 4 && decIndex < length - 3) {
                    // 小数位只能保留2位
                    amountInput.setText(textString.substring(0, textString.length() - 1));
                    amountInput.setSelection(amountInput.getText().length());
                }

                // Runs on every change, including the nested passes triggered by the setText calls
                // above.
                setTransferBtnStatus(amountInput);
            }
        });
        transferButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        deleteAmountView.setOnClickListener(this);
        allOutView.setOnClickListener(this);

        // Only touches that reach the layout itself, not a child that consumed them, hide the
        // custom keyboard. Returning false lets normal touch handling continue.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (WeituoStockToBankLayoutSJR.this == v) {
                    if (keyboard != null) {
                        keyboard.hideIfShowing();
                    }
                }
                return false;
            }
        });

        // Bank details are filled once, at inflation, not on each return to the foreground.
        refreshBankInfo();
    }

    /**
     * Returns silently when there is no login info or the display account is empty, leaving the
     * layout's defaults. Name and time/limit text fall back to "--" when the code is missing from
     * the static tables.
     */
    private void refreshBankInfo() {
        LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
        if (loginInfo == null) {
            return;
        }
        String bankcode = loginInfo.getDisplayAccount();
        if (TextUtils.isEmpty(bankcode)) {
            return;
        }

        String bankName = "--";
        if (AllaLiaTradeUtil.BANK_LIST.containsKey(bankcode)) {
            bankName = AllaLiaTradeUtil.BANK_LIST.get(bankcode);
        }
        bankNameView.setText(bankName);

        // The logo is looked up by resource name; an account code abc gives "lj_small_abc_logo".
        // getIdentifier returns 0 when no such drawable exists, and the existing image is then
        // kept.
        String resName = "lj_small_" + bankcode + "_logo";
        int resId = getResources().getIdentifier(resName, "drawable", MiddlewareProxy.getPackageName());
        if (resId != 0) {
            logoView.setImageResource(resId);
        }

        TextView view = findViewById(R.id.time_tip_tv);
        String bankLimit = "--";
        if (AllaLiaConstants.TRANSFER_OUT_TIME_AND_LIMIT.containsKey(bankcode)) {
            bankLimit = AllaLiaConstants.TRANSFER_OUT_TIME_AND_LIMIT.get(bankcode);
        }
        view.setText(bankLimit);

        Resources res = getContext().getResources();
        serviceProductorView.setText(String.format(res.getString(R.string.lj_trade_zhuanru_service_productor_tip),
                res.getString(R.string.lj_trade_zhuanru_bank_sjr_server)));
    }

    /**
     * 根据EditText的内容设置转账按钮的状态
     */
    private void setTransferBtnStatus(EditText editText) {
        // Only amountInput has a delete icon; it shows while the field has text. The button is off
        // for empty text or when maxAmount is not positive. For a numeric amount the button is on
        // when the amount is at or below the limit and off when it is above. Non-numeric text
        // leaves the current state unchanged. Example: with maxAmount 500, "500.00" enables the
        // button and "500.01" disables it.
        String inputText = editText.getText().toString();
        ImageView deleteButton = null;
        if (editText == amountInput) {
            deleteButton = deleteAmountView;
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
        }

        if (TextUtils.isEmpty(amountInput.getText().toString()) || maxAmount <= 0) {
            transferButton.setEnabled(false);
        } else if (HexinUtils.isNumerical(amountInput.getText().toString())) {
            if (Double.parseDouble(amountInput.getText().toString()) > maxAmount) {
                transferButton.setEnabled(false);
            } else {
                transferButton.setEnabled(true);
            }
        }
        updateTransferButtonStyle();

        // With maxAmount 0, any numeric amount above zero shows the over-limit error, and empty
        // text restores the normal tip. With a positive limit, numeric text is compared against
        // it. With maxAmount -1, no branch matches and the tip is left as it is.
        if (maxAmount == 0 && HexinUtils.isNumerical(amountInput.getText().toString()) && Double.parseDouble(amountInput.getText().toString()) > maxAmount) {
            updateMaxTip(true);
        } else if (maxAmount == 0 && TextUtils.isEmpty(amountInput.getText().toString())) {
            updateMaxTip(false);
        } else if(maxAmount > 0 && HexinUtils.isNumerical(amountInput.getText().toString())){
            if (Double.parseDouble(amountInput.getText().toString()) > maxAmount) {
                updateMaxTip(true);
            } else {
                updateMaxTip(false);
            }
        }
    }


    /**
     * An error swaps the tip for the red over-limit message. Otherwise the normal tip shows
     * maxAmount through HexinUtils.formatDouble with 2, or "--" while the limit is unknown.
     */
    private void updateMaxTip(boolean isError) {
        if (isError) {
            maxTransferTip.setText(getResources().getString(R.string.lj_bank_card_type1_transfer_over_max));
            maxTransferTip.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_eb0a34_ff220b));
        } else {
            String max = maxAmount < 0 ? "--" : HexinUtils.formatDouble(maxAmount, 2);
            setMaxAmountTip(max);
        }
    }

    @Override
    public void onForeground() {
        setupKeyboard();
        resetInput();
    }

    /**
     * 初始化键盘，并将键盘设置到当前界面上
     */
    private void setupKeyboard() {
        // A new keyboard is built only when none exists or the current one lacks its listeners, so
        // returning to the foreground reuses a complete keyboard rather than registering another.
        // The amount field is attached as a type 2 target.
        if (keyboard == null || !keyboard.hasAllListeners()) {
            // 创建键盘对象
            keyboard = new SoftKeyboardManager(getContext());

            // 将编辑框设置给键盘
            SoftKeyboardManager.EditorTarget wtpwdETarget = new SoftKeyboardManager.EditorTarget(amountInput, 2);
            keyboard.addTarget(wtpwdETarget);


            // 设置键盘显示/隐藏事件监听器
            SoftKeyboard.ViewLifecycleListener viewListener = new SoftKeyboard.ViewLifecycleListener() {
                // The scroll applied when the keyboard attaches to the amount field is kept here,
                // so the detach can scroll back by exactly that amount.
                private int scrollOffset = 0;

                @Override
                public void onViewAttached(int keyboardType, View inputView) {
                    if (inputView == amountInput) {
                        scrollOffset = scrollToView(inputView);
                    } else if(inputView.getId() == R.id.password_input) {
                        HexinUtils.changeConfirmDialogHeight(confirmDialog, true);
                    }
                }

                @Override
                public void onViewDetached(int id, View inputView) {
                    if (inputView == amountInput) {
                        // 校正增加的滚动值
                        scrollForKeyboard(scrollOffset);
                    } else if (inputView.getId() == R.id.password_input) {
                        HexinUtils.changeConfirmDialogHeight(confirmDialog, false);
                    }
                }
            };
            keyboard.setPanelListener(viewListener);

            // 设置键盘输入事件监听器，通过回调监听器可及时响应键盘的事件
            SoftKeyboardManager.InputEventAdapter inputListener = new SoftKeyboardManager.InputEventAdapter() {
                /**
                 * 触发键盘事件的回调接口
                 * @param code 键盘按键值
                 * @param currentEdit 触发事件的相关联的EditText输入框
                 */
                @Override
                public void onItemChanged(int code, View currentEdit) {
                    // Key events go to onKeyboardEvent, so Enter on the dialog's password field
                    // acts like its OK button.
                    onKeyboardEvent(code, currentEdit);
                }
            };
            keyboard.setInputListener(inputListener);

            // 注册键盘到当前界面上
            MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
        }
    }

    /**
     * Scrolling by the negative offset undoes the upward scroll done in scrollToView.
     */
    private void scrollForKeyboard(int scrollOffset) {
        scrollBy(0, -scrollOffset);
    }

    /**
     * 键盘事件的处理，监控键盘上的确定（Enter)按钮点击事件
     *
     * @param code        事件码
     * @param currentEdit 触发事件的当前输入框
     */
    private void onKeyboardEvent(int code, View currentEdit) {
        // Only code -101 is handled, and only for the password field of a visible confirm dialog.
        // Events from the amount field are ignored. A non-empty password that passes
        // checkPasswordValid follows the same steps as the dialog's OK button: track, request,
        // dismiss.
        if (code == -101) {
            if (currentEdit != amountInput) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    EditText passwordInputView = confirmDialog.findViewById(R.id.password_input);
                    String password = passwordInputView == null ? null : passwordInputView.getText().toString();
                    if (!TextUtils.isEmpty(password) && currentEdit == passwordInputView && checkPasswordValid(passwordInputView)) {
                        trackEvent("queding");
                        requestTransfer(passwordInputView.getText().toString());
                        confirmDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Accepts lengths from 6 to 16 inclusive, so 5 or 17 characters fail. A password for which
     * HexinUtils.isDigital returns true is also rejected. Each failure shows a 2000 ms toast and
     * returns false, and the dialog stays open for correction.
     */
    private boolean checkPasswordValid(EditText passwordInputView) {
        if (passwordInputView == null) {
            return false;
        }
        String password = passwordInputView.getText().toString();
        int passwordLength = password.length();
        int min = 6;
        int max = 16;
        if (passwordLength < min || passwordLength > max) {
            String toastStr = getContext().getResources().getString(R.string.lj_trade_checkpwd_only_pure_numbers_length_sjr);
            ToastUtils.showToast(getContext(), toastStr, 2000, 0);
            return false;
        }

        boolean isPureNumbers = HexinUtils.isDigital(password);
        if (isPureNumbers) {
            String toastStr = getContext().getResources().getString(R.string.lj_trade_checkpwd_only_pure_numbers_sjr);
            ToastUtils.showToast(getContext(), toastStr, 2000, 0);
            return false;
        }
        return true;
    }

    private void handleClick(View view) {
        // Hides the keyboard before the dialog opens. The dialog shows the amount text exactly as
        // typed.
        if (view == transferButton) {
            if (keyboard != null) {
                keyboard.hideIfShowing();
            }
            // 点击转账
            String money = amountInput.getText().toString();
            trackConfirmClick();
            showConfirmDialog(money);
        } else if (view == deleteAmountView) {
            // Clearing the text runs the watcher, which hides the delete icon and disables the
            // button. The normal tip is then restored.
            amountInput.setText(null);
            updateMaxTip(false);
        } else if (view == forgetPasswordView) {
            openResetPasswordPage();
        } else if (view == allOutView) {
            // Fills in the limit only when it is positive. The watcher then enables the button,
            // because the amount equals the limit.
            if (maxAmount > 0) {
                amountInput.setText(HexinUtils.formatDouble(maxAmount, 2));
            }
        }
    }

    private void trackConfirmClick() {
        PageStatistics.reportPage("queren",true);
    }

    /**
     * Empty event ids are skipped, so nothing is reported for them.
     */
    private void trackEvent(String eventId) {
        if (!TextUtils.isEmpty(eventId))
        {
            PageStatistics.reportPage(eventId,true);
        }
    }

    /**
     * 转账确认对话框
     */
    private void showConfirmDialog(String money) {
        String cancelStr = getResources().getString(R.string.lj_button_cancel);
        String okStr = getResources().getString(R.string.lj_bank2stock_confirm_btn_new);
        String title = getResources().getString(R.string.lj_stock2bank_confirm_title_new);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View confirmView = inflater.inflate(R.layout.lj_dialog_trade_transfer_confirm_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.lj_dimen_140dp));
        confirmDialog = DialogFactory.createNoTitleDialogWithButtons(getContext(), confirmView, cancelStr, okStr, params);
        // If DialogFactory returns null, no dialog is set up or shown.
        if (confirmDialog != null) {
            Button okBtn = confirmDialog.findViewById(R.id.ok_btn);
            okBtn.setEnabled(false);
            TextView titleView = confirmView.findViewById(R.id.title);
            TextView contentTextView = confirmView.findViewById(R.id.content_text);
            titleView.setText(title);
            // The template gets the yuan sign and the raw amount text.
            String content = String.format(getResources().getString(R.string.lj_bank2stock_confirm_content_template), String.valueOf('\u00a5'), money);
            contentTextView.setText(content);
            final EditText inputView = confirmView.findViewById(R.id.password_input);
            final ImageView seeView = confirmView.findViewById(R.id.password_eye);
            final ImageView delete = confirmView.findViewById(R.id.delete_psd);
            delete.setVisibility(View.INVISIBLE);
            seeView.setImageResource(R.drawable.lj_password_hide);
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputView.setImeActionLabel(getResources().getString(R.string.lj_finish), EditorInfo.IME_ACTION_DONE);
            okBtn.setTextColor(getResources().getColor(R.color.lj_color_666666));
            if (keyboard != null) {
                SoftKeyboardManager.EditorTarget editTarget = new SoftKeyboardManager.EditorTarget(inputView, 7);
                keyboard.addTarget(editTarget);
            }
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        okBtn.setEnabled(false);
                        okBtn.setTextColor(getResources().getColor(R.color.lj_color_666666));
                        delete.setVisibility(View.INVISIBLE);
                    } else {
                        okBtn.setEnabled(true);
                        okBtn.setTextColor(getResources().getColor(R.color.lj_color_b28550));
                        delete.setVisibility(View.VISIBLE);
                    }
                }
            });
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputView.setText("");
                }
            });
            // A Boolean tag records whether the password is visible. It starts false to match the
            // masked field. Each tap flips the transformation method, the tag and the eye icon,
            // then puts the cursor back at the end.
            seeView.setTag(false);
            seeView.setImageResource(R.drawable.lj_password_hide);
            seeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean showVisibleOfSee = (boolean)v.getTag();
                    if (!showVisibleOfSee) { //显示可见
                        inputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else { //隐藏可见
                        inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    inputView.setSelection(inputView.getText().length());
                    v.setTag(!showVisibleOfSee);
                    seeView.setImageResource(!showVisibleOfSee ? R.drawable.lj_password_see : R.drawable.lj_password_hide);
                }
            });
            okBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    // An invalid password returns early, leaving the dialog open. A valid one
                    // sends the request and dismisses the dialog, which also hides the keyboard
                    // through the dismiss listener.
                    boolean validPsd = checkPasswordValid(inputView);
                    if (!validPsd) {
                        return;
                    }
                    trackEvent("queding");
                    requestTransfer(inputView.getText().toString());
                    confirmDialog.dismiss();
                }

            });
            View cancelBtn = confirmDialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    confirmDialog.dismiss();
                }
            });
            //取消软键盘
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (keyboard != null) {
                        keyboard.hideIfShowing();
                    }
                }
            });
            // Keeps the system soft keyboard hidden so only the custom keyboard takes input.
            if(confirmDialog.getWindow()!=null){
            confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }   //不弹出系统软键盘
            confirmDialog.show();
        }
    }

    /**
     * 请求转账入口
     */
    private void requestTransfer(String password) {
        String reqInfo = "ctrlcount=2\r\n" +
                "ctrlid_0=34576\r\n" +
                "ctrlvalue_0=%1$s\r\n" +
                "ctrlid_1=34562\r\n" +
                "ctrlvalue_1=%2$s";

        String orderCode = amountInput.getText().toString();
        reqInfo = String.format(reqInfo, orderCode, password);
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22312, getInstanceId(), reqInfo);
    }

    /**
     * 获取实例ID
     */
    private int getInstanceId() {
        // When InstanceRegistry throws QueueFullException, the trace is printed and -1 is
        // returned.
        int instanceId = -1;
        try {
            instanceId = InstanceRegistry.createInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    /**
     * Opens a browser page built from the reset-password page title and a second string resource,
     * wrapped in a ResultRequest.
     */
    private void openResetPasswordPage() {
        PageRequest request = new PageRequest(1, 1727);
        request.setPayload(new ResultRequest(19, CommonBrowserLayout.createCommonBrowserEnity(getResources().getString(R.string.lj_bank_transfer_reset_capital_pwd_page_tile), ResourceHelper.getString(R.string.lj_sjr_reset_capital_password))));
        MiddlewareProxy.executorAction(request);
    }

    /**
     * Works out how far to scroll up so four key rows (plus 10 px) don't cover the transfer
     * button. The scroll is capped so the field stays below the title bar (+5 px), the status bar
     * and a 60dp gap. Example: key height 100 and 300 px free below the button give 410 - 300 =
     * 110. With the field top at 600, title 105, status 60 and gap 150, the cap is 285, so 110 is
     * returned. A negative offset becomes 0.
     */
    private int getScrollOffsetForView(int viewId) {
        View transferMoneyView = findViewById(viewId);
        Rect textRect = new Rect();
        transferMoneyView.getGlobalVisibleRect(textRect);
        // A view whose visible top is above the screen gets no scroll.
        if (textRect.top < 0) {
            return 0;
        }

        int titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height) + 5;
        int topSpace = getContext().getResources().getDimensionPixelSize(R.dimen.lj_dimen_60dp);
        Rect visibleFrame = new Rect();
        // Without a live activity the frame stays all zeros. spaceBelowButton then turns negative,
        // and the result is limited by maxOffset.
        if (MiddlewareProxy.getUiManager() != null) {
            Activity activity = MiddlewareProxy.getUiManager().getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            }
        }
        int statusBarHeight = HexinUtils.getStatusBarHeight(getContext());
        int maxOffset = textRect.top - titleBarHeight - statusBarHeight - topSpace;

        Rect buttonRect = new Rect();
        transferButton.getGlobalVisibleRect(buttonRect);
        int spaceBelowButton = visibleFrame.bottom - buttonRect.bottom;
        // 四行键盘高度超出转账按钮下方空白的部分
        int keyboardOffset = getResources().getDimensionPixelSize(R.dimen.lj_key_height) * 4 + 10 - spaceBelowButton;
        if (keyboardOffset < maxOffset) {
            return keyboardOffset <= 0 ? 0 : keyboardOffset;
        }
        return maxOffset;
    }

    /**
     * Scrolls only for the amount field and returns the applied amount, so the detach listener can
     * undo it.
     */
    private int scrollToView(View inputView) {
        int keyboardHeight = 0;
        if (inputView == amountInput) {
            keyboardHeight = getScrollOffsetForView(inputView.getId());
            scrollBy(0, keyboardHeight);
        }
        return keyboardHeight;
    }

    /**
     * Dropping the keyboard makes the next onForeground build and register a new one. The limit
     * query is also removed from InstanceRegistry.
     */
    @Override
    public void onRemove() {
        // 重置键盘
        this.keyboard = null;

        if (maxQuery != null) {
            maxQuery.cancelQuery();
        }
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void request() {
        requestMaxAmount();
    }

    /**
     * Resets maxAmount to -1 before each query. Until the reply arrives, the button stays off and
     * "all out" does nothing.
     */
    private void requestMaxAmount() {
        if (maxQuery == null) {
            maxQuery = new MaxAmountQuery();
        }
        maxAmount = -1;
        maxQuery.request();
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {

    }

    public int OnNotifyProcess(String task) {
        return 0;
    }

    /**
     * Transfer replies arrive here; limit replies go to MaxAmountQuery, which registers
     * separately. Work is posted to the view's queue so dialogs are built on the UI thread. Any
     * message containing the password-error marker opens the retry dialog; other messages go to
     * showErrorDialog, which ignores empty text.
     */
    @Override
    public void receive(ResponseData response) {
        if (response instanceof TableResponse) {
            post(new Runnable() {
                @Override
                public void run() {
                    showTransferSuccessDialog();
                }
            });
        } else if (response instanceof MessageResponse) {
            final String message = ((MessageResponse) response).getContent();
            post(new Runnable() {
                @Override
                public void run() {
                    // 密码错误时弹出可重试的对话框，其余消息直接提示
                    if (!TextUtils.isEmpty(message)
                            && message
                             .contains(getResources().getString(R.string.lj_bank_transfer_password_errot_flag))) {
                        showPasswordErrorDialog();
                    } else {
                        showErrorDialog(message);
                    }

                }
            });
        }
    }

    @Override
    public void onSelectedPos(Object anchor, int layoutID, int position) {
        if (anchor instanceof DepositSelectorBean) {
            if (position == 0) {
                String amount = ((DepositSelectorBean) anchor).getMoney();
                amount = HexinUtils.fmtStr2Int(amount);
                amountInput.setText(amount);
                if (amountInput.isFocused()) {
                    int selectIndex = amount != null ? amount.length() : 0;
                    amountInput.setSelection(selectIndex);
                }
            }
        }
    }

    /**
     * 转账成功消息弹框
     */
    private void showTransferSuccessDialog() {
        String okStr = getResources().getString(R.string.lj_button_ok);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View confirmView = inflater.inflate(R.layout.lj_dialog_trade_zhuanru_success_view, null);

        TextView tip = (TextView) confirmView.findViewById(R.id.tip);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.lj_dimen_150dp));

        TextView title = ((TextView) confirmView.findViewById(R.id.title));
        title.setText(getResources().getString(R.string.lj_bank_transfer_out_register));

        final Dialog dialog = DialogFactory.createNoTitleDialog(getContext(), confirmView, okStr, tipParams);

        String detailStr = getResources().getString(R.string.lj_bank_transfer_in_success_detail_btn);
        String showDetailStr = String.format(getResources().getString(R.string.lj_bank_transfer_in_success_tip), detailStr);

        int start = showDetailStr.indexOf(detailStr);
        int end = detailStr.length();
        SpannableString spanString = new SpannableString(showDetailStr);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                dialog.dismiss();
                openTransferDetail();
            }

            // Draws the link text in the accent color with an underline.
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.lj_color_b28550_ffae00));
                ds.setUnderlineText(true);
            }
        }, start, start + end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        tip.setText(spanString);


        View okBtn = dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openTransferDetail();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetInput();

            }
        });
        dialog.show();
    }

    /**
     * 转账密码错误消息弹框
     */
    private void showPasswordErrorDialog() {
        String title = getResources().getString(R.string.lj_revise_notice);
        String retryBtnStr = getResources().getString(R.string.lj_bank_transfer_password_retry_text);
        String forgetPasswordStr = getResources().getString(R.string.lj_bank_transfer_forget_password_text);
        String message = getResources().getString(R.string.lj_bank_transfer_password_error_tip);
        final Dialog passwordErrorDialog = DialogFactory.createTransferDialogWithParams(getContext(), title, message, forgetPasswordStr, retryBtnStr);
        if (passwordErrorDialog != null) {
            View retryBtn = passwordErrorDialog.findViewById(R.id.ok_btn);
            retryBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    passwordErrorDialog.dismiss();
                    showConfirmDialog(amountInput.getText().toString());
                }
            });
            View cancelBtn = passwordErrorDialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    passwordErrorDialog.dismiss();
                    openResetPasswordPage();
                }
            });
            passwordErrorDialog.show();
        }
    }

    /**
     * 显示失败消息框
     *
     * @param message 失败消息
     */
    private void showErrorDialog(String message) {
        // A null or empty message shows nothing. Otherwise a single OK button dismisses the
        // dialog.
        if (message == null || "".equals(message)) {
            return;
        }
        String title = getResources().getString(R.string.lj_revise_notice);
        String okBtnStr = getResources().getString(R.string.lj_button_ok);
        final Dialog messageDialog = DialogFactory.createTransferDialog(getContext(), title, message, okBtnStr);
        View okBtn = messageDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * 跳转到划拨记录
     */
    private void openTransferDetail() {
        // Opens the transfer-record page through a fixed action with two ids.
        EventActionWithParam hbrz = new EventActionWithParam(1, 11620, 11631);
        MiddlewareProxy.executorAction(hbrz);
    }

    /**
     * 恢复输入框的内容
     */
    private void resetInput() {
        amountInput.setText(null);
        setMaxAmountTip(null);
    }

    /**
     * A null or empty value shows "--". The color is always reset to the normal grey, which undoes
     * the red error color from updateMaxTip.
     */
    private void setMaxAmountTip(String maxAmount) {
        if (TextUtils.isEmpty(maxAmount)) {
            maxTransferTip.setText(String.format(getResources().getString(R.string.lj_bank_transfer_max_out_amount_tip),"--"));
        } else {
            String content = String.format(getResources().getString(R.string.lj_bank_transfer_max_out_amount_tip), maxAmount);
            maxTransferTip.setText(content);
        }
        maxTransferTip.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onBackground() {

    }

    /**
     * A separate PageComponent, so its reply is routed apart from the transfer replies handled by
     * the outer receive(). It registers with acquireInstanceId and sends an empty body.
     */
    private class MaxAmountQuery implements PageComponent {

        @Override
        public void request() {
            int instanceId = InstanceRegistry.acquireInstanceId(this);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22315, instanceId, "");
        }

        @Override
        public void receive(ResponseData response) {
            // An empty field sets the limit to -1 and shows "--". A numeric value is kept if
            // positive, otherwise clamped to 0, and the tip shows it formatted. Non-numeric text
            // changes nothing. maxAmount is set on the calling thread, and only the tip update is
            // posted. The button is re-evaluated on the next edit of the amount, not here.
            if (response instanceof TableResponse) {
                String maxAmount = ((TableResponse) response).getData(2272);
                if (TextUtils.isEmpty(maxAmount)) {
                    WeituoStockToBankLayoutSJR.this.maxAmount = -1;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setMaxAmountTip(null);
                        }
                    });
                } else if (HexinUtils.isNumerical(maxAmount)){
                    double amount = Double.parseDouble(maxAmount);
                    if (amount > 0) {
                        WeituoStockToBankLayoutSJR.this.maxAmount = amount;
                    } else {
                        WeituoStockToBankLayoutSJR.this.maxAmount = 0;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setMaxAmountTip(HexinUtils.formatDouble(WeituoStockToBankLayoutSJR.this.maxAmount, 2));
                        }
                    });
                }
            }
        }

        public void cancelQuery() {
            // Removes this query from InstanceRegistry; onRemove calls it when the page goes away.
            InstanceRegistry.removeInstance(this);
        }
    }

}
