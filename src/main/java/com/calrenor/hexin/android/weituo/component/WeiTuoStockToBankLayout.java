/*
 * Runs a page where the user types an amount to move out of the account and submits it as a
 * transfer request. Entered text is trimmed to two decimals and checked against the available
 * balance, which `request()` fetches through `BankTradeManager`'s trade component; this layout
 * registers itself there as a holding listener. Server replies arrive through `receive` and
 * `receiveAvailabaleMoney` and go to a main-looper handler, which either updates the balance or
 * shows a confirm, success or alert dialog. `availableMoney` is shared by validation, the "all"
 * shortcut and the balance label, and -1 means not yet known. `onFinishInflate` must run before
 * the page lifecycle calls, and `onRemove` undoes the listener and instance registration it makes.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import java.text.DecimalFormat;

import unnamed.AvailableMoneyResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 *
 *
 * 转出
 *
 */
public class WeiTuoStockToBankLayout extends RelativeLayout implements View.OnClickListener, PageComponent,
        PageLifecycle, ComponentContainer, BankCardManager.HoldingAvailableListener {

    private EditText transferMoneyInput;
    private TextView availableMoneyText;
    private ImageView deleteButton;
    private TextView transferButton;
    private View splitterOne;
    private View splitterTwo;
    private TextView allTransferText;
    private TextView transferMoneyTip;
    /**
     * Built lazily in `showKeyboard` and set to null in `onRemove`, so the touch handler and
     * `handleClick` check it before use.
     */
    private SoftKeyboardManager keyboard;

    /**
     * Replaced on every `getInstanceid` call; it stays -1, or keeps its previous value, when the
     * registry queue is full.
     */
    private int instanceId = -1;
    /**
     * Refreshed on each `onForeground` from the account type; it picks between the one-field and
     * two-field payloads in `sendTransferRequest`.
     */
    private boolean isNextStep = false;
    // 当前可用金额
    private double availableMoney = -1;

    /**
     * Reported through `isAvailable`, so the holding manager can tell whether this page is in
     * front.
     */
    private boolean isForeground = false;

    private TextView timeTip;
    private TextView serviceProductorText;

    // 可用金额显示formater
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");

    // 转账title
    private String transferTitle;

    public WeiTuoStockToBankLayout(Context context) {
        this(context, null);
    }

    public WeiTuoStockToBankLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are not looked up here because the children exist only after inflation;
     * `onFinishInflate` does that through `initViews`.
     */
    public WeiTuoStockToBankLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after inflation. It ends by registering this layout as a holding listener and
     * taking an instance id, both of which `onRemove` releases.
     */
    private void initViews() {
        transferTitle = getResources().getString(R.string.lj_stock2bank_transfer);
        transferMoneyInput = (EditText) findViewById(R.id.transfer_money);
        availableMoneyText = (TextView) findViewById(R.id.tv_cantransfermoney_text);
        transferButton = (TextView) findViewById(R.id.button_transfer);
        // Starts disabled; only `refreshState` and `handleAvailableMoney` enable it, and only when
        // `isAmountValid` passes.
        transferButton.setEnabled(false);

        splitterOne = findViewById(R.id.splt1);
        splitterTwo = findViewById(R.id.splt2);
        deleteButton = (ImageView) findViewById(R.id.iv_deletebtn);
        deleteButton.setOnClickListener(this);

        transferMoneyTip = (TextView) findViewById(R.id.transfer_money_tip);
        transferMoneyTip.setText(HexinUtils
                .appendRMBSymbol(getResources().getString(R.string.lj_bank2stock_jine_name)));
        timeTip = (TextView) findViewById(R.id.time_tip);
        allTransferText = (TextView) findViewById(R.id.all_transfer);
        allTransferText.setOnClickListener(this);
        serviceProductorText = (TextView) findViewById(R.id.service_productor);
        transferMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String curStr = s.toString();
                // A lone "." becomes "0.". The `setText` call re-enters this watcher with "0.",
                // which passes through unchanged.
                if (curStr.equals(".")) {
                    transferMoneyInput.setText("0.");
                    transferMoneyInput.setSelection(transferMoneyInput.getText().length());
                    curStr = "0.";
                }
                // Drops a third decimal digit. For "12.345": posDot 2, length 6 > 4, length
                // becomes 3, and 2 < 3, so the text is cut to "12.34". For "12.34": 5 - 3 = 2, and
                // 2 is not less than 2, so it is kept.
                int posDot = curStr.indexOf(".");
                int length = curStr.length();
                if (posDot > -1 && length > 4) {
                    length -= 3;
                    if (posDot < length) {
                        transferMoneyInput.setText(curStr.substring(0, curStr.length() - 1));
                        transferMoneyInput.setSelection(transferMoneyInput.getText().length());
                    }
                }

                // Runs after any trimming, so the button state and the balance label reflect the
                // final text.
                refreshState();
            }
        });

        transferButton.setOnClickListener(this);
        transferMoneyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        transferMoneyInput.setImeActionLabel(transferTitle, EditorInfo.IME_ACTION_DONE);

        // Touching the layout background hides the custom keyboard. Returning false leaves the
        // event for normal handling.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == WeiTuoStockToBankLayout.this && keyboard != null) {
                    keyboard.hideIfShowing();
                }
                return false;
            }
        });

        updateTimeTip();
        updateServiceProductor();
        BankTradeManager.getInstance().getTradeComponent().addHoldingListener(this);
        instanceId = getInstanceid();
    }

    private void updateTimeTip() {
        // Bank-of-account 8891 gets its own time-window text; every other account gets the general
        // tip.
        timeTip.setText(getResources().getString(isBOC() ? R.string.lj_wt_transfer_psb_chujin_boc_time_tip : R.string.lj_wt_transfer_psb_chujin_time_tip));
    }

    private void updateServiceProductor() {
        Resources res = getContext().getResources();
        String serviceProductor = "";
        // Accounts are tested in the order 8890, 8889, 8891. If none matches, an empty provider
        // name is formatted into the tip.
        if (GoldContractUtils.isAccount8890()) {
            serviceProductor = res.getString(R.string.lj_trade_zhuanru_bank_icbc_server);
        } else if (GoldContractUtils.isAccount8889()) {
            serviceProductor = res.getString(R.string.lj_trade_zhuanru_bank_spd_server);
        } else if (GoldContractUtils.isAccount8891()) {
            serviceProductor = res.getString(R.string.lj_trade_zhuanru_bank_boc_server);
        }

        String productorTip = res.getString(R.string.lj_trade_zhuanru_service_productor_tip);
        productorTip = String.format(productorTip, serviceProductor);
        serviceProductorText.setText(productorTip);
    }

    /**
     * 刷新界面
     */
    private void refreshState() {
        // Validity is computed before the label changes. The over-max warning replaces the balance
        // line; otherwise the balance is shown, or "--" while it is unknown.
        boolean amountValid = isAmountValid();
        if (isAmountOverMax()) {
            showOverMaxTip();
        } else {
            String amountStr = availableMoney < 0 ? "--" : decimalFormat.format(availableMoney);
            setZcinfoText(amountStr);
        }
        transferButton.setEnabled(amountValid);
        // Must follow `setEnabled`, because the style reads `isEnabled` to choose the text color.
        updateButtonStyle();

        String inputContent = transferMoneyInput.getText().toString();
        // The delete icon is shown only while the field has text.
        deleteButton.setVisibility(TextUtils.isEmpty(inputContent) ? View.GONE : View.VISIBLE);
    }

    /**
     * 输入金额大于最大可用金额
     */
    private boolean isAmountOverMax() {
        // Returns false for empty input or an unknown balance (below 0). With a balance of 100,
        // "150" gives true and "100" gives false.
        String amountStr = transferMoneyInput.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            return false;
        }
        if (availableMoney < 0) {
            return false;
        }
        double inputAmount = 0d;
        try {
            inputAmount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return inputAmount > availableMoney;
    }

    /**
     * 金额有效性
     */
    private boolean isAmountValid() {
        // Valid only when the text is non-empty, the balance is positive, and the amount is at
        // least 0.01 and no more than the balance. With a balance of 100.5, "100.5" passes, while
        // "0" and "101" fail.
        String amountStr = transferMoneyInput.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            return false;
        }

        if (availableMoney <= 0) {  // 余额为0或余额请求失败.
            return false; // 转账按钮置灰
        }

        double inputAmount = 0d;
        try {
            inputAmount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (inputAmount < 0.01) {
            return false;
        }
        // `availableMoney > 0` already holds here, so this reduces to amount <= balance.
        return !(availableMoney > 0 && inputAmount > availableMoney);
    }

    /**
     * Reapplies theme colors to every themed view on each foreground. It also calls
     * `updateButtonStyle` so the button matches its current enabled state.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_27272c));
        transferMoneyInput.setHintTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_cccccc_666666));
        transferMoneyInput.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffffff));

        updateButtonStyle();
        allTransferText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        availableMoneyText.setTextColor(ThemeManager.getColor(R.color.lj_color_999999_666666));
        transferMoneyTip.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        ((TextView) findViewById(R.id.time_tip)).setTextColor(ThemeManager
                .getColor(getContext(), R.color.lj_color_999999_666666));
        allTransferText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));

        int splitterColor = ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42);
        splitterOne.setBackgroundColor(splitterColor);
        splitterTwo.setBackgroundColor(splitterColor);

        serviceProductorText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
    }

    /**
     * Enabled and disabled states use different text colors but the same themed selector
     * background.
     */
    private void updateButtonStyle() {
        if (transferButton.isEnabled()) {
            transferButton.setTextColor(ThemeManager.getColorStateList(getContext(), R.color.lj_color_ffffff_333333));
        } else {
            transferButton.setTextColor(ThemeManager.getColorStateList(getContext(), R.color.lj_color_ffffff_666666));
        }
        transferButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_selector_transfer_confirm_btn));
    }

    /**
     * Shows the warning in an alert color; `setZcinfoText` restores the normal gray when the
     * amount fits again.
     */
    private void showOverMaxTip() {
        availableMoneyText.setText(getResources().getString(R.string.lj_bank_card_type1_transfer_over_max));
        availableMoneyText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_eb0a34_ff220b));
    }

    /**
     * Views are bound here, the first point at which `findViewById` can see the inflated children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        transferMoneyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void clearInput() {
        // Setting the text fires the watcher, so `refreshState` disables the button and hides the
        // delete icon.
        transferMoneyInput.setText("");
    }

    /**
     * 提供软键盘
     */
    private void showKeyboard() {
        // Builds a new manager only when none exists or the current one has lost its listeners.
        // Repeated `onForeground` calls otherwise reuse it.
        if (keyboard == null || !keyboard.hasAllListeners()) {
            keyboard = new SoftKeyboardManager(getContext());
            SoftKeyboardManager.EditorTarget transferAmountInput = new SoftKeyboardManager.EditorTarget(transferMoneyInput, 2);
            keyboard.addTarget(transferAmountInput);
            SoftKeyboard.ViewLifecycleListener lifecycleListener = new SoftKeyboard.ViewLifecycleListener() {
                // Holds the scroll applied when the keyboard attaches to the input, so the detach
                // callback can scroll back by the same amount.
                private int scrollOffset = 0;
                @Override
                public void onViewAttached(int index, View view) {
                    scrollOffset = getScrollOffsetForView(view);
                }

                @Override
                public void onViewDetached(int index, View view) {
                    scrollByOffset(scrollOffset);
                }
            };
            keyboard.setPanelListener(lifecycleListener);

            // Key presses are forwarded to `onKeyboardAction`, which maps the keyboard's confirm
            // key to the transfer button.
            SoftKeyboardManager.InputEventAdapter inputListener = new SoftKeyboardManager.InputEventAdapter() {
                @Override
                public void onItemChanged(int index, View view) {
                    onKeyboardAction(index, view);
                }
            };
            keyboard.setInputListener(inputListener);
            // The keyboard is registered with the current page.
            MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
        }
    }

    /**
     * The parameter is a view id. Returns 0 when the input's top is off screen. `offset` is the
     * input's distance below the title bar (+5px), the status bar and a 60dp tab. `moment` is the
     * keyboard height (4 key rows + 10px) minus the space below the button. The smaller wins, and
     * a negative `moment` gives 0. Example: offset 300, keys 50px giving spec 210, delta 100, so
     * moment is 110 and 110 is returned.
     */
    private int computeScrollOffset(int transferMoneyInput) {
        View v = findViewById(transferMoneyInput);
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        if (r.top < 0) {
            return 0;
        }
        int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height) + 5;
        int tabHeight = getContext().getResources().getDimensionPixelSize(R.dimen.lj_dimen_60dp);
        // 获取可见区域的上下边界
        Rect visiableRect = new Rect();
        // The visible frame is read from the current activity only when that activity exists and
        // is not finishing.
        if (MiddlewareProxy.getUiManager() != null) {
            Activity frame = MiddlewareProxy.getUiManager().getActivity();
            if (frame != null && !frame.isFinishing()) {
                frame.getWindow().getDecorView().getWindowVisibleDisplayFrame(visiableRect);
            }
        }
        int statusBarHeight = HexinUtils.getStatusBarHeight(getContext());
        int offset = r.top - titleHeight - statusBarHeight - tabHeight;
        Rect buttonRect = new Rect();
        transferButton.getGlobalVisibleRect(buttonRect);
        // Space between the button's bottom and the visible window bottom; the keyboard must cover
        // more than this before any scroll is needed.
        int delta = visiableRect.bottom - buttonRect.bottom;
        // 4 行按钮的高度， 10 分割线的高度
        int spec = getResources().getDimensionPixelSize(R.dimen.lj_key_height) * 4 + 10;
        int moment = spec - delta;
        if (moment < offset) {
            return moment <= 0 ? 0 : moment;
        }
        return offset;
    }

    /**
     * Negates the offset, undoing the scroll applied on attach.
     */
    private void scrollByOffset(int offset) {
        scrollContent(-offset);
    }

    /**
     * Only the amount input triggers a scroll. The applied offset is returned so the detach
     * callback can reverse it.
     */
    private int getScrollOffsetForView(View view) {
        int offset = 0;
        if (view == transferMoneyInput) {
            offset = computeScrollOffset(view.getId());
            scrollContent(offset);
        }
        return offset;
    }

    /**
     * Climbs the parent chain to the view with id `page_content` and scrolls that view vertically.
     * If this layout has that id, it scrolls itself.
     */
    private void scrollContent(int offset) {
        ViewGroup view = this;
        while (view != null) {
            if (view.getId() != R.id.page_content) {
                if (view.getParent() instanceof ViewGroup) {
                    view = (ViewGroup) view.getParent();
                }
            } else {
                break;
            }
        }
        if (view != null) {
            view.scrollBy(0, offset);
        }
    }

    private void gotoTransferIn() {
        // Fires a fixed navigation action, used after a successful transfer.
        MiddlewareProxy.executorAction(new EventActionWithParam(1, 11620, 11631));
    }

    private void showToast(String content) {
        ToastUtils.showWithDuration(getContext(), content, 2000);
    }

    private void showAlertDialog(String title, String content) {
        // Nothing is shown for a null or empty message. An empty title falls back to a generic
        // notice title.
        if (content != null && !"".equals(content)) {
            if (title == null || "".equals(title)) {
                title = getResources().getString(R.string.lj_revise_notice);
            }

            String confirmTitle = getResources().getString(R.string.lj_button_ok);
            final Dialog messageDialog = DialogFactory.createTransferDialog(getContext(), title, content, confirmTitle);
            messageDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        }
    }

    /**
     * Reached when the server asks for confirmation. The amount is pulled from the server message
     * and shown with the yuan sign; OK records a statistic and sends the second-step request, and
     * Cancel only closes the dialog.
     */
    private void showConfirmDialog(MessageResponse response) {
        if (response != null) {
            String cancel = getResources().getString(R.string.lj_button_cancel);
            String confirmTitle = getResources().getString(R.string.lj_bank2stock_confirm_btn_new);
            String title = getResources().getString(R.string.lj_stock2bank_confirm_title_new);
            View v = null;
            TextView contentText = null;
            TextView largeTitle = null;
            LinearLayout.LayoutParams params = null;

            v = LayoutInflater.from(getContext()).inflate(R.layout.lj_dialog_trade_zhuanru_confirm_view, null);
            largeTitle = (TextView) v.findViewById(R.id.title);
            contentText = (TextView) v.findViewById(R.id.content_text);
            largeTitle.setText(title);
            String contentStr = getResources().getString(R.string.lj_bank2stock_confirm_content_template);
            contentStr = String.format(contentStr, String.valueOf('\u00a5'),
                    HexinUtils.subNumFromString(response.getMessage()));
            contentText.setText(contentStr);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.lj_dimen_105dp));

            final Dialog confirmDialog = DialogFactory.createNoTitleDialogWithButtons(getContext(), v, cancel, confirmTitle, params);
            confirmDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordClick("queding");
                    requestTransfer();
                    confirmDialog.dismiss();
                }
            });

            confirmDialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    public void onForeground() {
        // Sets the flag first so the holding manager sees the page as available. The account check
        // may then redirect to login or account opening.
        isForeground = true;
        applyTheme();
        showKeyboard();
        checkAccountState();
        updateTransferButtonText();
    }

    private void updateTransferButtonText() {
        // The "next" label appears only for accounts where `isSpbAccount` is true and that are
        // neither 8890 nor 8891.
        isNextStep = GoldContractUtils.isSpbAccount();
        boolean isICBCAccount = GoldContractUtils.isAccountType("8890");
        transferButton.setText(getResources().getString(isNextStep && !isICBCAccount && !isBOC() ?
                R.string.lj_keyboard_key_next : R.string.lj_stock2bank_zhuanchu_str));
    }

    private void checkAccountState() {
        // A temporary user goes to login and a missing account goes to the unopened-account page.
        // Only the first redirect that applies runs.
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.gotoThsLoginPage();
            return;
        }
        if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return;
        }
    }

    /**
     * Undoes the registrations made in `initViews` and drops the keyboard, so `showKeyboard`
     * builds a fresh one next time.
     */
    @Override
    public void onRemove() {
        InstanceRegistry.removeInstance(this);
        keyboard = null;
        BankTradeManager.getInstance().getTradeComponent().removeHoldingListener(this);
    }

    public int OnNotifyProcess(String s) {
        return 0;
    }

    /**
     * Both incoming paths go through `dispatchMessage`, so every UI update happens on the main
     * looper.
     */
    @Override
    public void receive(ResponseData response) {
        dispatchMessage(response);
    }

    /**
     * Message replies are sent as `what` 1 and balance replies as `what` 2. Any other response
     * type is ignored.
     */
    private void dispatchMessage(ResponseData data) {
        if (data instanceof MessageResponse) {
            MessageResponse response = (MessageResponse) data;
            Message message = new Message();
            message.what = 1;
            message.obj = response;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else if (data instanceof AvailableMoneyResponse) {
            AvailableMoneyResponse response = (AvailableMoneyResponse) data;
            Message message = new Message();
            message.what = 2;
            message.obj = response;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    private void handleResult(MessageResponse response) {
        if (response != null) {
            // Code 3146 opens the confirm dialog. Code 3148 clears the input, asks for a fresh
            // balance and shows the success dialog. Any other code shows the server's title and
            // message.
            if (response.getCode() == 3146) {
                showConfirmDialog(response);
            } else if (response.getCode() == 3148) {
                clearInput();
                request();
                showSuccessDialog(response);
            } else {
                showAlertDialog(response.getTitle(), response.getMessage());
            }
        }
    }

    /**
     * The tip embeds a tappable phrase. Both that phrase and the OK button close the dialog and
     * fire `gotoTransferIn`.
     */
    private void showSuccessDialog(MessageResponse response) {
        if (response != null) {
            String confirmTitle = getResources().getString(R.string.lj_button_ok);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.lj_dialog_trade_zhuanru_success_view, null);
            TextView tv = (TextView) v.findViewById(R.id.tip);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.lj_dimen_150dp));
            TextView largeTitle = (TextView) v.findViewById(R.id.title);
            largeTitle.setText(getResources().getString(R.string.lj_bank_transfer_out_register));

            final Dialog successDialog = DialogFactory.createNoTitleDialog(getContext(), v, confirmTitle, params);
            String click = getResources().getString(R.string.lj_bank_transfer_in_success_detail_btn);
            String content = getResources().getString(R.string.lj_bank_transfer_in_success_tip);
            content = String.format(content, click);
            // The span covers exactly the phrase inserted by `String.format`, found by its
            // position in the final text.
            int start = content.indexOf(click);
            int end = start + click.length();
            SpannableString spanString = new SpannableString(content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    successDialog.dismiss();
                    gotoTransferIn();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    int color = getResources().getColor(R.color.lj_color_b28550_ffae00);
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            };
            spanString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(spanString);

            successDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                    gotoTransferIn();
                }
            });
            successDialog.show();
        }
    }

    /**
     * Reads field 2272 and returns "--" when the response is null or the field is empty.
     */
    private String parseAvailableMoney(AvailableMoneyResponse data) {
        if (data != null) {
            String result = data.getField(2272);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return "--";
    }

    private void handleAvailableMoney(AvailableMoneyResponse response) {
        // When field 2276 is present, the reply is treated as a redirect. An http(s) value opens
        // in the browser page; anything else shows a failure toast and leaves the balance
        // untouched.
        if (response.getField(2276) != null) {
            String url = response.getField(2276);
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                openUrl(url);
            } else {
                showToast(getResources().getString(R.string.lj_bank2stock_fail));
            }
        } else {
            String amount = parseAvailableMoney(response);
            if (availableMoneyText != null) {
                // A numeric value becomes the new balance. Anything else resets it to -1, which
                // makes `isAmountOverMax` false, so "--" is shown.
                if (HexinUtils.isNumerical(amount)) {
                    double amountValue = Double.parseDouble(amount);
                    availableMoney = amountValue;
                    if (isAmountOverMax()) {
                        showOverMaxTip();
                    } else {
                        setZcinfoText(amountValue < 0 ? "--" : decimalFormat.format(amountValue));
                    }
                } else {
                    availableMoney = -1d;
                    if (isAmountOverMax()) {
                        showOverMaxTip();
                    } else {
                        setZcinfoText("--");
                    }
                }
                // The button is re-validated because the new balance can make the typed amount
                // valid or invalid.
                transferButton.setEnabled(isAmountValid());
                updateButtonStyle();
            }
        }
    }

    private void setZcinfoText(String amountStr) {
        // Empty text is ignored. Otherwise the normal gray color is restored, replacing any
        // over-max warning.
        if (TextUtils.isEmpty(amountStr)) {
            return;
        }
        String formatStr = String.format(getResources().getString(R.string.lj_bank_transfer_to_stock_available_format), amountStr);
        availableMoneyText.setText(formatStr);
        availableMoneyText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
    }

    private void openUrl(String url) {
        // Opens a blocking browser page with caching disabled, titled with the withdrawal string.
        PageRequest request = new PageRequest(1, 2808, false);
        String title = getContext().getResources().getString(R.string.lj_chujin);
        request.setPayload(new ResultRequest(19,
                CommonBrowserLayout.createNoCacheCommonBrowserEnity(title, url)));
        request.setBlocking(true);
        MiddlewareProxy.executorAction(request);
    }

    private void requestTransfer() {
        // Second step sent after the user confirms; it carries an empty payload.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22313,
                getInstanceid(), "");
    }

    /**
     * Builds a CRLF-separated control payload. With `isNextStep` and amount "12.5", it sends one
     * control (34569=12.5) as request 22324. Otherwise it sends the user name as control 34568 and
     * the amount as 34569, as request 22312.
     */
    private void sendTransferRequest(String userName, String amount, boolean isNextStep) {
        String content;
        String valueFormat = "ctrlcount=1\r\nctrlid_0=34569\r\nctrlvalue_0=%1$s";
        if (isNextStep) {
            content = String.format(valueFormat, amount);
        } else {
            String formatStr = "ctrlcount=2\r\nctrlid_0=34568\r\nctrlvalue_0=%1$s\r\n" +
                    "ctrlid_1=34569\r\nctrlvalue_1=%2$s";
            content = String.format(formatStr, userName, amount);
        }
        int req = isNextStep ? 22324 : 22312;
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), req, getInstanceid(), content);
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void request() {
        // Marks the balance unknown until the reply arrives, so the "all" shortcut and validation
        // are off in the meantime.
        availableMoney = -1;
        BankTradeManager.getInstance().getTradeComponent().requestHoldingAvailable();
    }

    private int getInstanceid() {
        // Creates a new registry id on every call, so each outgoing request carries a fresh id.
        try {
            instanceId = InstanceRegistry.createInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    private void handleClick(View v) {
        // Validates again before sending. For 8890 and 8891 accounts, it forces the two-field
        // payload with a fixed user name. The amount is normalized by the formatter, so "12.50"
        // becomes "12.5" and "100." becomes "100".
        if (v.getId() == R.id.button_transfer) {
            recordConfirmClick();
            if (keyboard != null) {
                keyboard.hideIfShowing();
            }
            String amount = transferMoneyInput.getText().toString();
            String userName = "";
            boolean nextStep = isNextStep;
            if (isAmountValid()) {
                if (isICBC() || isBOC()) {
                    nextStep = false;
                    userName = "xxxxxx";
                }
                try {
                    amount = decimalFormat.format(Double.parseDouble(amount));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                sendTransferRequest(userName, amount, nextStep);
            }
        } else if (v.getId() == R.id.iv_deletebtn) {
            // Hidden here directly as well; the watcher's `refreshState` would reach the same
            // state.
            transferMoneyInput.setText("");
            deleteButton.setVisibility(GONE);
        } else if (v == allTransferText) {
            // Fills the field only when the balance is positive. 1234.567 is formatted as
            // "1234.57", which the watcher keeps because exactly two decimals remain.
            if (availableMoney > 0) {
                transferMoneyInput.setText(decimalFormat.format(availableMoney));
                transferMoneyInput.setSelection(transferMoneyInput.getText().length());
            }
        }
    }

    private void recordConfirmClick() {
        PageStatistics.reportPage("queren", true);
    }

    private void recordClick(String clickId) {
        if (!TextUtils.isEmpty(clickId)) {
            PageStatistics.reportPage(clickId, true);
        }
    }

    private void onKeyboardAction(int keyCode, View view) {
        // Key code -101 on the amount input acts like pressing the transfer button.
        if (keyCode == -101) {
            if (keyCode == -101) {
                if (view == transferMoneyInput) {
                    handleClick(transferButton);
                }
            }
        }
    }

    /**
     * True for account type 8891; this chooses the time tip, the button label and the two-field
     * payload.
     */
    public static boolean isBOC() {
        return GoldContractUtils.isAccountType("8891");
    }

    public static boolean isICBC() {
        return GoldContractUtils.isAccountType("8890");
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setTitleBarVisible(false);
        return titleStruct;
    }

    @Override
    public void onBackground() {
        isForeground = false;
    }

    @Override
    public void receiveAvailabaleMoney(ResponseData data) {
        dispatchMessage(data);
    }

    @Override
    public boolean isAvailable() {
        return isForeground;
    }

    private void stopRefreshing() {
        // Ends any pull-to-refresh in progress when the presenter's view is the transfer root
        // view.
        BaseController controller = MiddlewareProxy.getUiManager().getPresenter();
        if (controller != null) {
            if (controller.getView() instanceof WeituoTransferRootView) {
                ((WeituoTransferRootView) controller.getView()).stopRefresh();
            }
        }
    }

    @Override
    public void lock() {}

    @Override
    public void unlock() {}

    /**
     * Bound to the main looper. Each message first stops refreshing, then routes: `what` 1 goes to
     * the result handler and `what` 2 to the balance handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            stopRefreshing();
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof MessageResponse) {
                        handleResult((MessageResponse) msg.obj);
                    }
                    break;
                case 2:
                    handleAvailableMoney((AvailableMoneyResponse) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
