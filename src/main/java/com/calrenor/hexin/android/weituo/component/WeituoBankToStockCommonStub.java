/*
 * Lets a logged-in user move money from a bank into the securities account. After inflation the
 * layout binds its views, applies theme colours, shows the bank name, logo and time limit from the
 * login info, and fills a radio group of quick amounts from DepositSelectorManager. It shows the
 * cached list at once and replaces it when onReceiveData delivers a reply. Typing or picking an
 * amount enables the transfer button, which opens a confirm dialog asking for the capital
 * password; requestTransfer then sends amount and password through MiddlewareProxy, and receive()
 * shows a success, password-error or notice dialog. A custom soft keyboard, created in
 * onForeground and dropped in onRemove, drives both inputs and scrolls the layout; it and
 * confirmDialog are shared by the keyboard callbacks and the dialog handlers.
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
import android.text.Spannable;
import android.text.SpannableString;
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
import com.calrenor.hexin.android.weituo.DepositSelectorManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginController.LoginInfo;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorBean;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorResponse;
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

import java.util.Arrays;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;
import unnamed.SuccessResponse;

/**
 * 银行转入证券  主页面
 */
public class WeituoBankToStockCommonStub extends ConstraintLayout implements View.OnClickListener, PageComponent,
        PageLifecycle, DepositSelectorManager.DepositSelectorListener, HxRadioGroup.OnSelectListener {

    /**
     * Filled by updateBankInfo from a drawable looked up by bank id; keeps its layout image when
     * no such drawable exists.
     */
    private ImageView bankLogo;
    private TextView bankName;
    // 转账金额
    private EditText amountInput;
    // 转入按钮
    private TextView transferButton;
    /**
     * Opens the reset-password page through openResetPassword.
     */
    private TextView forgetPassword;
    /**
     * Shown only while the amount field holds text; tapping it empties the field.
     */
    private ImageView clearAmountButton;
    private TextView serviceProductor;
    /**
     * Quick-amount choices; it is also added as a TextWatcher on amountInput, so typed text
     * reaches it.
     */
    private HxRadioGroup radioGroup;
    private HxRadioGroup.RadioAdapter<DepositSelectorBean> radioAdapter;
    // 二次确认弹框
    private Dialog confirmDialog;
    /**
     * Null until onForeground runs registerKeyboard and null again after onRemove, so every use
     * checks for null first.
     */
    private SoftKeyboardManager keyboard;

    public WeituoBankToStockCommonStub(Context context) {
        super(context);
    }

    public WeituoBankToStockCommonStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initViews must run before applyTheme, because applyTheme reads fields such as bankName,
     * amountInput and transferButton that initViews assigns.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        applyTheme();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        bankLogo = findViewById(R.id.bank_logo_iv);
        bankName = findViewById(R.id.bank_name_tv);
        amountInput = findViewById(R.id.amount_input_et);
        transferButton = findViewById(R.id.button_transfer);
        forgetPassword = findViewById(R.id.forget_password);
        clearAmountButton = findViewById(R.id.iv_deletebtn_amount);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Normalises the amount as it is typed. A lone "." becomes "0.". With a dot
                // present and more than four characters, the last character is dropped while more
                // than two digits follow the dot. For example "12.345" has its dot at 2, length 6,
                // and 2 < 3, so it becomes "12.34". Each setText fires this watcher again, so a
                // pasted "1.2345" is trimmed to "1.234" and then to "1.23".
                String tempCouponCode = s.toString();
                if (tempCouponCode.equals(".")) {
                    amountInput.setText("0.");
                    // Moves the cursor to the end, because setText would otherwise leave it at the
                    // start.
                    amountInput.setSelection(amountInput.getText().length());
                    tempCouponCode = "0.";
                }
                int index = tempCouponCode.indexOf(".");
                int subIndex = tempCouponCode.length();
                if (index > -1 && subIndex > 4) {
                    if (index < (subIndex - 3)) {
                        amountInput.setText(tempCouponCode
                                .substring(0, tempCouponCode.length() - 1));
                        amountInput.setSelection(amountInput.getText().length());
                    }
                }

                // Runs on every edit, including the ones made by setText above, so the clear icon
                // and transfer button always match the final text.
                setTransferBtnStatus(amountInput);
            }
        });

        transferButton.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        clearAmountButton.setOnClickListener(this);
        // Only touches that land on the layout itself, not on a child view, hide the custom
        // keyboard. Returning false lets the touch go on to normal handling.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (WeituoBankToStockCommonStub.this == v && keyboard != null) {
                    keyboard.hideIfShowing();
                }
                return false;
            }
        });

        serviceProductor = (TextView) findViewById(R.id.service_productor);
        radioGroup = (HxRadioGroup) findViewById(R.id.radio_group);
        radioAdapter = new HxRadioGroup.RadioAdapter<DepositSelectorBean>(-1) {
            // Shows the amount in the radio template and a description line. With no detail, the
            // indexed detail is shown in a colour that follows selection. With a detail, the
            // special line is shown in one fixed colour. A non-empty title shows the badge view.
            @Override
            protected void onBindItem(HxRadioGroup.VH holder, DepositSelectorBean item, int position,
                                      boolean selected) {
                TextView tvNum = (TextView) holder.itemView.findViewById(R.id.num_text);
                TextView tvDescription = (TextView) holder.itemView.findViewById(R.id.normal_des);
                TextView tvSpecailDes = (TextView) holder.itemView.findViewById(R.id.specail_des);
                TextView mHotTv = (TextView) holder.itemView.findViewById(R.id.hot_tv);
                // The instanceof test also skips a null item, leaving that row's text views as
                // they were last bound.
                if (item instanceof DepositSelectorBean) {
                    DepositSelectorBean bean = item;
                    tvNum.setText(String.format(getResources()
                                    .getString(R.string.lj_trade_zhuanru_radio_template),
                            HexinUtils.fmtStrMicrometerInt(bean.getMoney())));
                    tvNum.setTextColor(ThemeManager.getColor(getContext(), selected ? R.color.lj_color_b28550_ffae00
                            : R.color.lj_color_333333_dddddd));
                    if (TextUtils.isEmpty(bean.getDetail())) {
                        tvDescription.setVisibility(View.VISIBLE);
                        tvSpecailDes.setVisibility(View.GONE);
                        tvDescription.setText(bean.getIndexdDetail());
                        tvDescription.setTextColor(ThemeManager.getColor(getContext(),
                                !selected ? R.color.lj_color_999999_666666 : R.color.lj_color_b28550_ffae00));
                    } else {
                        tvSpecailDes.setVisibility(View.VISIBLE);
                        tvDescription.setVisibility(View.GONE);
                        tvSpecailDes.setText(bean.getDetail());
                        tvSpecailDes.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ff4747_fb5656));
                    }
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        mHotTv.setVisibility(View.VISIBLE);
                        mHotTv.setText(bean.getTitle());
                        mHotTv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_stock2bank_radio_hot_bg));
                        mHotTv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_1b1b1e));
                    } else {
                        mHotTv.setVisibility(View.GONE);
                    }
                }
                // Selection state and background are set for every item. A selected item's
                // background alpha drops to 0x1A (26 of 255), while an unselected item keeps it
                // fully opaque.
                holder.itemView.setSelected(selected);
                holder.itemView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.lj_stock2bank_radio_money_selector));
                holder.itemView.getBackground().setAlpha(selected ? 0x1A : 0xFF);
            }

            @Override
            protected boolean matchesQuery(String query, DepositSelectorBean item) {
                if (HexinUtils.isNumerical(query) && item != null && HexinUtils
                        .isNumerical(item.getMoney())) {
                    if (Double.parseDouble(query) == Double.parseDouble(HexinUtils
                            .fmtStr2Int(item.getMoney()))) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.lj_view_bank2stock_radiogroup_item;
            }
        };
        // The adapter is set and the select listener attached before any items arrive, so the
        // first list shown already reports selections.
        radioGroup.setAdapter(radioAdapter);
        radioAdapter.setSelectListener(this);
        // Added after the normalising watcher, so the group also sees the text that watcher sets.
        amountInput.addTextChangedListener(radioGroup);
        // The listener is registered before fetchFromServer so a reply reaches onReceiveData; the
        // current money list fills the group in the meantime.
        DepositSelectorManager.getInstance().addListener(this);
        DepositSelectorManager.getInstance().fetchFromServer();
        radioAdapter.setItems(DepositSelectorManager.getInstance().getMoneyList());
        updateBankInfo();
    }

    private void updateBankInfo() {
        // Leaves the bank views at their layout defaults when there is no login info or the
        // display account is empty.
        LoginInfo info = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
        if (info == null) {
            return;
        }
        String bankId = info.getDisplayAccount();
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        String bankNameText;
        // An id missing from BANK_LIST shows "--" instead of a name.
        if (AllaLiaTradeUtil.BANK_LIST.containsKey(bankId)) {
            bankNameText = AllaLiaTradeUtil.BANK_LIST.get(bankId);
        } else {
            bankNameText = "--";
        }
        bankName.setText(bankNameText);
        // The logo is found by name. An id "abc" looks up drawable lj_small_abc_logo;
        // getIdentifier returns 0 when none exists, and the current image is then kept.
        String bankIconName = "lj_small_" + bankId + "_logo";
        int logoId = getResources()
                .getIdentifier(bankIconName, "drawable", MiddlewareProxy.getPackageName());
        if (logoId != 0) {
            bankLogo.setImageResource(logoId);
        }
        TextView limitText = (TextView) findViewById(R.id.time_tip_tv);
        // The time and limit tip falls back to "--" for ids missing from the table.
        String timeLimit = AllaLiaConstants.TRANSFER_IN_TIME_AND_LIMIT.containsKey(bankId)
                ? AllaLiaConstants.TRANSFER_IN_TIME_AND_LIMIT.get(bankId) : "--";
        limitText.setText(timeLimit);
        // The service-provider line does not depend on the bank id, but it is set only once both
        // early returns above are passed.
        Resources resources = getContext().getResources();
        serviceProductor.setText(String.format(resources.getString(R.string.lj_trade_zhuanru_service_productor_tip), resources
                .getString(R.string.lj_trade_zhuanru_bank_sjr_server)));
    }

    /**
     * The clear icon is toggled only when the edited field is amountInput. The transfer button is
     * enabled exactly when the amount text is non-empty, and refreshTransferButton then restyles
     * it.
     */
    private void setTransferBtnStatus(EditText editText) {
        String editTextString = editText.getText().toString();
        ImageView currButton = null;
        if (editText == amountInput) {
            currButton = clearAmountButton;
        }
        if (currButton != null) {
            currButton.setVisibility(TextUtils.isEmpty(editTextString) ? GONE : VISIBLE);
        }
        if (TextUtils.isEmpty(amountInput.getText().toString())) {
            transferButton.setEnabled(false);
        } else {
            transferButton.setEnabled(true);
        }
        refreshTransferButton();
    }

    /**
     * Colours come from ThemeManager for the current theme. The transfer button starts disabled
     * here because the amount is empty after inflation.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
        TextView limitText = (TextView) findViewById(R.id.time_tip_tv);
        limitText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
        findViewById(R.id.line0)
                .setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        TextView inBankTitle = (TextView) findViewById(R.id.in_bank_title);
        inBankTitle.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        findViewById(R.id.line1)
                .setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        bankName.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        TextView amountTitle = (TextView) findViewById(R.id.in_amount_title);
        amountTitle.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        amountInput.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_ffffff));
        amountInput.setHintTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_bbbbbb_3d3d42));
        findViewById(R.id.line2)
                .setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        transferButton.setEnabled(false);
        refreshTransferButton();
        forgetPassword
                .setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        serviceProductor
                .setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));

    }

    /**
     * Text colour depends on isEnabled, so it must be called after every setEnabled on
     * transferButton. The background selector is reapplied each time.
     */
    private void refreshTransferButton() {
        if (transferButton.isEnabled()) {
            transferButton.setTextColor(
                    ThemeManager.getColorStateList(getContext(), R.color.lj_color_ffffff_333333));
        } else {
            transferButton.setTextColor(
                    ThemeManager.getColorStateList(getContext(), R.color.lj_color_ffffff_666666));
        }
        transferButton.setBackgroundResource(
                ThemeManager.getDrawableRes(getContext(), R.drawable.lj_selector_transfer_confirm_btn));
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        // Runs each time the page comes forward; registerKeyboard returns early when a complete
        // keyboard already exists.
        registerKeyboard();
    }

    private void registerKeyboard() {
        // A new manager is built only when none exists or the current one lacks some listener, for
        // example after onRemove nulled it.
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }
        keyboard = new SoftKeyboardManager(getContext());
        // The amount field is the first target; the confirm dialog later adds its password field
        // to the same manager.
        SoftKeyboardManager.EditorTarget target = new SoftKeyboardManager.EditorTarget(amountInput, 2);
        keyboard.addTarget(target);
        SoftKeyboard.ViewLifecycleListener lifecycleListener = new SoftKeyboard.ViewLifecycleListener() {

            // Holds the scroll applied when the keyboard opened for the amount field, so detaching
            // can scroll back by exactly that much.
            private int scrollOffset = 0;

            @Override
            public void onViewAttached(int type, View v) {
                if (v == amountInput) {
                    scrollOffset = scrollToView(v);
                } else if (v.getId() == R.id.password_input) {
                    HexinUtils.changeConfirmDialogHeight(confirmDialog, true);
                }
            }

            @Override
            public void onViewDetached(int type, View v) {
                if (v == amountInput) {
                    scrollUp(scrollOffset);
                } else if (v.getId() == R.id.password_input) {
                    HexinUtils.changeConfirmDialogHeight(confirmDialog, false);
                }
            }
        };
        keyboard.setPanelListener(lifecycleListener);
        SoftKeyboardManager.InputEventAdapter inputListener
                = new SoftKeyboardManager.InputEventAdapter() {
            @Override
            public void onItemChanged(int eventId, View target) {
                handleKeyboardEvent(eventId, target);
            }
        };
        keyboard.setInputListener(inputListener);
        // Attaches the keyboard to the current page so the middleware can show and hide it there.
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    private void handleKeyboardEvent(int eventId, View target) {
        // Reacts only to event -101 on a field other than the amount. It then acts only when the
        // confirm dialog is showing, its password is non-empty and the event came from that
        // password field. After those checks it does what the dialog's OK button does: validate,
        // report, send, dismiss.
        if (eventId == -101 && target != amountInput) {
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                return;
            }
            EditText pwdInput = confirmDialog.findViewById(R.id.password_input);
            String pwdText = pwdInput == null ? null : pwdInput.getText().toString();
            if (TextUtils.isEmpty(pwdText)) {
                return;
            }
            if (target == pwdInput && validatePassword(pwdInput)) {
                reportEvent("queding");
                requestTransfer(pwdInput.getText().toString());
                confirmDialog.dismiss();
            }
        }
    }

    private void handleClick(View v) {
        if (v == transferButton) {
            // Hides the custom keyboard before the dialog opens so it does not stay over the page.
            if (keyboard != null) {
                keyboard.hideIfShowing();
            }
            // The raw field text is shown in the dialog as typed; requestTransfer reads the field
            // again when it sends.
            String amount = amountInput.getText().toString();
            reportConfirmClick();
            showConfirmDialog(amount);
        } else if (v == clearAmountButton) {
            // setText(null) fires the amount watchers, which hide the clear icon and disable the
            // transfer button.
            amountInput.setText(null);
        } else if (v == forgetPassword) {
            openResetPassword();
        }
    }

    /**
     * 上报弹框确认点击
     */
    private void reportConfirmClick() {
        PageStatistics.reportPage("queren", true);
    }

    /**
     * Empty or null names are not reported. onSelectedPos passes a 1-based position as the name.
     */
    private void reportEvent(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            PageStatistics.reportPage(moduleName, true);
        }
    }

    private void openResetPassword() {
        // Builds a page request carrying a browser entity, titled and pointed by string resources,
        // and hands it to the middleware. Both the forget-password link and the password-error
        // dialog use it.
        PageRequest page = new PageRequest(1, 1727);
        ResultRequest request = new ResultRequest(19, CommonBrowserLayout.createCommonBrowserEnity(getResources()
                .getString(R.string.lj_bank_transfer_reset_capital_pwd_page_tile), ResourceHelper.getString(R.string.lj_sjr_reset_capital_password)));
        page.setPayload(request);
        MiddlewareProxy.executorAction(page);
    }

    private void showConfirmDialog(String amount) {
        // Each call builds a new dialog and overwrites confirmDialog, which the keyboard callbacks
        // and handleKeyboardEvent read.
        String cancelStr = getResources().getString(R.string.lj_button_cancel);
        String okStr = getResources().getString(R.string.lj_bank2stock_confirm_btn_new);
        String butten_content = getResources().getString(R.string.lj_bank2stock_confirm_title_new);

        View bankToStockConfirmView = LayoutInflater.from(getContext()).inflate(R.layout.lj_dialog_trade_transfer_confirm_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.lj_dimen_140dp));
        confirmDialog =
                DialogFactory.createNoTitleDialogWithButtons(getContext(), bankToStockConfirmView, cancelStr, okStr, params);
        // If the factory returns no dialog, nothing is shown and the transfer cannot go on from
        // this click.
        if (null == confirmDialog) {
            return;
        }
        // The buttons are looked up on the dialog, while title, content and password views come
        // from the inflated content view.
        final Button okBtn = (Button) confirmDialog.findViewById(R.id.ok_btn);
        okBtn.setEnabled(false);
        TextView title = (TextView) bankToStockConfirmView.findViewById(R.id.title);
        TextView content = (TextView) bankToStockConfirmView.findViewById(R.id.content_text);
        title.setText(butten_content);
        String text = getResources().getString(R.string.lj_bank2stock_confirm_content_template);
        // The amount is put into the template after the yen sign, U+00A5.
        content.setText(String.format(text, String.valueOf('\u00A5'), amount));
        final EditText inputETRealeaseStock =
                (EditText) bankToStockConfirmView.findViewById(R.id.password_input);
        final ImageView clearPwd = bankToStockConfirmView.findViewById(R.id.password_eye);
        final ImageView deletePsd = (ImageView) bankToStockConfirmView.findViewById(R.id.delete_psd);
        deletePsd.setVisibility(View.INVISIBLE);
        clearPwd.setImageResource(R.drawable.lj_password_hide);
        // The password starts masked, matching the false tag set on the eye icon below.
        inputETRealeaseStock.setTransformationMethod(PasswordTransformationMethod.getInstance());
        inputETRealeaseStock.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputETRealeaseStock.setImeActionLabel(getResources().getString(R.string.lj_finish),
                EditorInfo.IME_ACTION_DONE);
        okBtn.setTextColor(getResources().getColor(R.color.lj_color_666666));
        // The password field joins the custom keyboard only when a keyboard has been registered.
        if (keyboard != null) {
            SoftKeyboardManager.EditorTarget target = new SoftKeyboardManager.EditorTarget(inputETRealeaseStock,
                    7);
            keyboard.addTarget(target);
        }
        inputETRealeaseStock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK stays disabled and greyed, and the delete icon hidden, while the password is
                // empty; any text enables both.
                if (TextUtils.isEmpty(s.toString())) {
                    okBtn.setEnabled(false);
                    okBtn.setTextColor(getResources().getColor(R.color.lj_color_666666));
                    deletePsd.setVisibility(View.INVISIBLE);
                } else {
                    okBtn.setEnabled(true);
                    okBtn.setTextColor(getResources().getColor(R.color.lj_color_b28550));
                    deletePsd.setVisibility(View.VISIBLE);
                }
            }
        });
        deletePsd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputETRealeaseStock.setText("");
            }
        });
        // The tag holds the visibility state: false is masked, true is plain text. Each click
        // flips it, so the first click reveals the password and shows the open-eye icon.
        clearPwd.setTag(false);
        clearPwd.setImageResource(R.drawable.lj_password_hide);
        clearPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //true 是明文，false 是密文
                boolean isDisplay = (Boolean) v.getTag();
                if (!isDisplay) {
                    inputETRealeaseStock.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                } else {
                    inputETRealeaseStock.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end after the transformation method is switched.
                inputETRealeaseStock.setSelection(inputETRealeaseStock.getText().length());
                v.setTag(!isDisplay);
                clearPwd.setImageResource(!isDisplay ? R.drawable.lj_password_see : R.drawable.lj_password_hide);
            }
        });

        okBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A password that fails validatePassword leaves the dialog open with the toast
                // shown. A valid one is reported and sent, then the dialog is dismissed.
                if (validatePassword(inputETRealeaseStock)) {
                    reportEvent("queding");
                    requestTransfer(inputETRealeaseStock.getText().toString());
                    confirmDialog.dismiss();
                }
            }
        });
        View cancelBtn = confirmDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // Every way of closing the dialog, OK, cancel or otherwise, hides the custom keyboard.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != keyboard) {
                    keyboard.hideIfShowing();
                }
            }
        });
        // Keeps the system soft input hidden in the dialog window, so the password field is typed
        // with the custom keyboard.
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        confirmDialog.show();
    }

    private void showNotice(String msg) {
        // Null or empty messages show no dialog at all.
        if (msg == null || "".equals(msg)) {
            return;
        }
        String notificationTitle = getResources().getString(R.string.lj_revise_notice);
        String ok = getResources().getString(R.string.lj_button_ok);
        final Dialog noticeDialog = DialogFactory.createTransferDialog(getContext(), notificationTitle, msg, ok);
        noticeDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        noticeDialog.show();
    }

    private void showPasswordErrorDialog() {
        String notificationTitle = getResources().getString(R.string.lj_revise_notice);
        String positiveText = getResources().getString(R.string.lj_bank_transfer_password_retry_text);
        String negativeText = getResources().getString(R.string.lj_bank_transfer_forget_password_text);
        String content = getResources().getString(R.string.lj_bank_transfer_password_error_tip);

        // The factory gets the forget text as negative and retry as positive; below, ok_btn
        // retries and cancel_btn opens password reset.
        final Dialog pwdErrorDialog = DialogFactory.createTransferDialogWithParams(getContext(), notificationTitle, content,
                negativeText, positiveText);
        if (pwdErrorDialog != null) {
            pwdErrorDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pwdErrorDialog.dismiss();
                    // Retry reopens the confirm dialog with the amount still in the field, because
                    // the amount is cleared only when the success dialog closes.
                    showConfirmDialog(amountInput.getText().toString());
                }
            });
            pwdErrorDialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pwdErrorDialog.dismiss();
                    openResetPassword();
                }
            });
            pwdErrorDialog.show();
        }
    }

    private void openTransferPage() {
        // Called from the success dialog's link and OK button, after that dialog is dismissed.
        MiddlewareProxy.executorAction(
                new EventActionWithParam(1, 11620, 11631));
    }

    private void requestTransfer(String password) {
        // Builds CRLF-separated key=value lines for two controls: the first carries the amount
        // text, the second the password. For example, an amount of 100.5 gives the line
        // ctrlvalue_0=100.5.
        String requestData = String.format(
                "ctrlcount=2\r\nctrlid_0=34576\r\nctrlvalue_0=%1$s\r\nctrlid_1=34562\r\nctrlvalue_1=%2$s",
                amountInput.getText().toString(), password);
        // Sent for the current page id, with a new instance id from getInstanceId on each request.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22310,
                getInstanceId(), requestData);
    }

    private int getInstanceId() {
        // Returns -1 when the registry throws QueueFullException; the stack trace is printed and
        // the request still goes out with -1.
        int instanceId = -1;
        try {
            instanceId = InstanceRegistry.createInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    private boolean validatePassword(EditText etPassword) {
        if (etPassword == null) {
            return false;
        }
        String pwd = etPassword.getText().toString();
        // Accepts 6 to 16 characters inclusive: a 5-character entry fails here, and a 17-character
        // one does too. Each failure shows a 2000 ms toast and returns false without changing the
        // field.
        if (pwd.length() < 6 || pwd.length() > 16) {
            String lengthTip = getContext().getResources().getString(
                    R.string.lj_trade_checkpwd_only_pure_numbers_length_sjr);
            ToastUtils.showToast(getContext(), lengthTip, 2 * 1000,
                    0);
            return false;
        }
        // A password of the right length is still rejected when HexinUtils.isDigital reports it as
        // digital.
        if (HexinUtils.isDigital(pwd)) {
            String onlyPureNums = getContext().getResources().getString(
                    R.string.lj_trade_checkpwd_only_pure_numbers_sjr);
            ToastUtils.showToast(getContext(), onlyPureNums, 2 * 1000,
                    0);
            return false;
        }
        return true;
    }

    /**
     * 滚动后恢复
     */
    private void scrollUp(int scrollOffset) {
        // Reverses the scroll made by scrollToView: an offset of 190 is undone with scrollBy(0,
        // -190), and an offset of 0 leaves the layout still.
        scrollBy(0, -scrollOffset);
    }

    /**
     * 点击输入控件时，如果控件有部分或全部在键盘下或不可见区域内，
     * 则滚动布局，使控件完全显示出来有键盘上面或窗口可见区域内。
     *
     * @param view The view to scroll.
     */
    private int scrollToView(View view) {
        int offset = 0;
        // Only the amount field scrolls the layout; any other view returns 0, so nothing needs
        // undoing later.
        if (view == amountInput) {
            offset = computeViewOffset(view.getId());
            scrollBy(0, offset);
        }
        return offset;
    }

    /**
     * 计算点击输入控件需要滚动的偏移量。
     *
     * @param viewId id. from what to compute.
     */
    private int computeViewOffset(int viewId) {
        View inputView = findViewById(viewId);
        Rect inputRect = new Rect();
        inputView.getGlobalVisibleRect(inputRect);
        // 输入框顶部不在可见区域内时不滚动。
        if (inputRect.top < 0) {
            return 0;
        }
        // Title bar height plus 5 px and a 60dp margin form the space that must stay above the
        // input after scrolling.
        int titlebarHeight =
                getContext().getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height)
                        + 5;
        int spaceHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.lj_dimen_60dp);
        // If there is no UI manager or the activity is finishing, visibleRect stays empty with
        // bottom 0, which makes bottomOffset negative and the needed scroll larger.
        Rect visibleRect = new Rect();
        if (MiddlewareProxy.getUiManager() != null) {
            Activity activity = MiddlewareProxy.getUiManager().getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            }
        }
        int statusbarHeight = HexinUtils.getStatusBarHeight(getContext());
        // The most the layout can scroll while the input's top stays below the status bar, title
        // bar and margin.
        int verticalMinOffset = inputRect.top
                - titlebarHeight
                - statusbarHeight
                - spaceHeight;
        Rect transferButtonGlobalRect = new Rect();
        transferButton.getGlobalVisibleRect(transferButtonGlobalRect);
        // The room already free between the transfer button and the bottom of the visible window;
        // the keyboard is taken as four key rows plus 10 px.
        int bottomOffset = visibleRect.bottom - transferButtonGlobalRect.bottom;
        int keyboardHeight =
                getResources().getDimensionPixelSize(R.dimen.lj_key_height) * 4 + 10;
        // The scroll needed to fit the keyboard under the button, capped by verticalMinOffset.
        // Example: input top 600, title 105, status 60, margin 150 give a cap of 285. Visible
        // bottom 1800 and button bottom 1500 give 300 free; keys 120 each give 490, so 190 is
        // needed and returned. With the button bottom at 1700, 390 is needed and the cap of 285 is
        // returned. A needed value of 0 or less returns 0, but the cap is returned as is, even
        // when negative.
        int verticalOffset = keyboardHeight - bottomOffset;
        if (verticalOffset < verticalMinOffset) {
            return verticalOffset <= 0 ? 0 : verticalOffset;
        } else {
            return verticalMinOffset;
        }
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void onRemove() {
        // Dropping the keyboard makes the next registerKeyboard build a new one. Removing the
        // listener stops onReceiveData calls after the page is removed.
        keyboard = null;
        DepositSelectorManager.getInstance().removeListener(this);
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg0) {
    }


    @Override
    public void receive(ResponseData response) {
        // Each branch posts its work to the view, so the dialogs are built on the UI thread.
        // Response types other than these two are ignored.
        if (response instanceof SuccessResponse) {
            post(new Runnable() {

                @Override
                public void run() {
                    showSuccessDialog();
                }
            });
        } else if (response instanceof MessageResponse) {
            MessageResponse msg = (MessageResponse) response;
            final String message = msg.getContent();
            post(new Runnable() {

                @Override
                public void run() {
                    // A message containing the password-error flag string opens the retry or reset
                    // dialog; any other message, including an empty one, goes to showNotice, which
                    // ignores empty text.
                    if (!TextUtils.isEmpty(message) && message
                            .contains(getResources().getString(R.string.lj_bank_transfer_password_errot_flag))) {
                        showPasswordErrorDialog();
                    } else {
                        showNotice(message);
                    }
                }
            });
        }
    }


    private void showSuccessDialog() {
        String ok = getResources().getString(R.string.lj_button_ok);
        View viewZhuanruSuccess = LayoutInflater.from(getContext()).inflate(R.layout.lj_dialog_trade_zhuanru_success_view, null);
        TextView tip = (TextView) viewZhuanruSuccess.findViewById(R.id.tip);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.lj_dimen_150dp));
        TextView titleTv = (TextView) viewZhuanruSuccess.findViewById(R.id.title);
        titleTv.setText(getResources().getString(R.string.lj_bank_transfer_in_register));
        final Dialog successDialog =
                DialogFactory.createNoTitleDialog(getContext(), viewZhuanruSuccess, ok, params);
        // The link text is found in the formatted message to get the span range. If the message is
        // 20 chars and the link text of 4 chars starts at 10, the span covers 10 to 14.
        String query = getResources().getString(R.string.lj_bank_transfer_in_success_detail_btn);
        String contentStr = String.format(getResources()
                .getString(R.string.lj_bank_transfer_in_success_tip), query);
        int start = contentStr.indexOf(query);
        int end = query.length() + start;
        final SpannableString spannableString = new SpannableString(contentStr);
        spannableString.setSpan(new ClickableSpan() {

                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        successDialog.dismiss();
                                        openTransferPage();
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        // Draws the link in the theme colour with an underline
                                        // instead of the default link style.
                                        ds.setColor(getResources().getColor(R.color.lj_color_b28550_ffae00));
                                        ds.setUnderlineText(true);
                                    }
                                }, start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to get taps on the tip text.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        tip.setText(spannableString);
        successDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                openTransferPage();
            }
        });
        // Every dismissal clears the amount, including the ones made by the link and OK before
        // they open the transfer page.
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearAmount();
            }
        });
        successDialog.show();
    }

    private void clearAmount() {
        // setText(null) fires the watchers, so the clear icon hides and the transfer button is
        // disabled again.
        amountInput.setText(null);
    }

    @Override
    public void request() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }


    @Override
    public void onReceiveData(DepositSelectorResponse depositSelectorResponse) {
        // A null response or null money array keeps the current items; otherwise the array is
        // wrapped as a list and replaces them.
        if (depositSelectorResponse != null && depositSelectorResponse.money != null) {
            radioAdapter.setItems(Arrays.asList(depositSelectorResponse.money));
        }
    }


    @Override
    public void onSelectedPos(Object item, int itemPosition, int keyNum) {
        // Reports the 1-based position, so the first item is reported as "1", for every selection
        // whatever keyNum is.
        reportEvent(String.valueOf(itemPosition + 1));
        // Only keyNum 0 writes the item's amount into the field, as the integer form from
        // fmtStr2Int. That setText fires the amount watchers, the radio group's included.
        if (item instanceof DepositSelectorBean && keyNum == 0) {
            DepositSelectorBean bean = (DepositSelectorBean) item;
            String intMoney = HexinUtils.fmtStr2Int(bean.getMoney());
            amountInput.setText(intMoney);
            // The cursor is moved to the end only when the field has focus; a null amount places
            // it at 0.
            if (amountInput.isFocused()) {
                amountInput.setSelection(intMoney != null ? intMoney.length() : 0);
            }
        }
    }
}
