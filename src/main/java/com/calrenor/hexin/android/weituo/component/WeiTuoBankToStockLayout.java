/*
 * Runs the transfer-in form, where the user moves money from a bank card into the trading account:
 * they type an amount or pick a preset, see the available cash, and submit. onFinishInflate wires
 * the input, the preset radio group and the server listeners, and onForeground themes the page,
 * builds the keyboard, checks login and sets the button label. Server replies reach receive or
 * receiveAvailabaleMoney, and dispatchMessage passes them to a main-thread handler. That handler
 * turns MessageResponse into confirm, success or notice dialogs, and QueryResult into a web page
 * or an updated available-cash line. availableMoney is the shared state: -1 means unknown and
 * Double.MAX_VALUE means not limited, and both the validation and the button state read it.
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
import android.support.constraint.ConstraintLayout;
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
import android.view.ViewParent;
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
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.DepositSelectorManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorBean;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorResponse;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.uilib.widget.HxRadioGroup;

import java.text.DecimalFormat;
import java.util.Arrays;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.QueryResult;
import unnamed.ResponseData;

/**
 * @Description: 转转入
 */
public class WeiTuoBankToStockLayout extends RelativeLayout implements View.OnClickListener, PageComponent, PageLifecycle, ComponentContainer, BankCardManager.CashAvailableListener, DepositSelectorManager.DepositSelectorListener, HxRadioGroup.OnSelectListener {
    private TextView transferButton;
    private ImageView deleteButton;
    private TextView cantTransferText;
    private TextView transferMoneyTip;
    private View divider1;
    private View divider2;
    private EditText amountInput;

    private SoftKeyboardManager inputKeyboard;

    /**
     * Set by getInstanceid, which registers this view again on every call; it stays -1 only while
     * registration has never succeeded.
     */
    private int instanceId = -1;
    /**
     * Available cash. A negative value means not known yet: isAmountExceeding then never reports
     * over-max, and isAmountValid rejects every amount. applyBocLayout sets it to
     * Double.MAX_VALUE, and request resets it to -1 while a new query is pending.
     */
    private double availableMoney = -1;
    /**
     * Cached by updateTransferButtonText from isSpbAccount, and used by onButtonClick as the
     * default choice between the one-control and two-control order formats.
     */
    private boolean newTransferFlow = false;
    /**
     * Set true in onForeground and false in onBackground; isAvailable reports it.
     */
    private boolean foreground = false;
    /**
     * Drops trailing zeros and uses no grouping, so 100.50 prints as "100.5" and 1000.0 as "1000".
     * It is used both for display and to normalize the submitted amount.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.##");
    private HxRadioGroup radioGroup;

    private TextView allTransferText;
    private TextView timeTipText;
    private TextView serviceProductorText;
    private ConstraintLayout contentLayout;
    /**
     * Holds the preset deposit amounts. It starts from the cached manager list and is replaced
     * whenever onReceiveData gets a non-null server list.
     */
    private HxRadioGroup.RadioAdapter<DepositSelectorBean> radioAdapter;

    /**
     * Views are not looked up in any constructor. initViews runs from onFinishInflate, so this
     * layout must be inflated from XML that contains the referenced child ids.
     */
    public WeiTuoBankToStockLayout(Context context) {
        this(context, null);
    }

    public WeiTuoBankToStockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiTuoBankToStockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Re-run on every onForeground so the colors follow the current theme. It needs initViews to
     * have found all the views first.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_27272c));
        amountInput.setHintTextColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_cccccc_666666));
        amountInput.setTextColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_000000_ffffff));
        applyTransferButtonTheme();
        allTransferText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        cantTransferText.setTextColor(ThemeManager.getColor(R.color.lj_color_999999_666666));
        transferMoneyTip.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        timeTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
        allTransferText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        divider1.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        divider2.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
        serviceProductorText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));

    }

    /**
     * The text color depends on the enabled state, so this must run after every setEnabled on the
     * button, as refreshState and handleQueryResult do.
     */
    private void applyTransferButtonTheme() {
        if (transferButton.isEnabled()) {
            transferButton.setTextColor(ThemeManager.getColorStateList(getContext(),
                    R.color.lj_color_ffffff_333333));
        } else {
            transferButton.setTextColor(ThemeManager.getColorStateList(getContext(),
                    R.color.lj_color_ffffff_666666));
        }
        transferButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_selector_transfer_confirm_btn));
    }

    private void initViews() {

        contentLayout = ((ConstraintLayout) findViewById(R.id.layout_cl));

        amountInput = (EditText) findViewById(R.id.transfer_money);
        transferButton = (TextView) findViewById(R.id.button_transfer);
        // Disabled until refreshState or handleQueryResult finds a valid amount.
        transferButton.setEnabled(false);
        cantTransferText = (TextView) findViewById(R.id.tv_cantransfermoney_text);
        divider1 = findViewById(R.id.splt1);
        divider2 = findViewById(R.id.splt2);
        deleteButton = (ImageView) findViewById(R.id.iv_deletebtn);
        deleteButton.setOnClickListener(this);
        transferMoneyTip = (TextView) findViewById(R.id.transfer_money_tip);
        transferMoneyTip.setText(HexinUtils.appendRMBSymbol(getResources().getString(R.string.lj_bank2stock_jine_name)));
        allTransferText = (TextView) findViewById(R.id.all_transfer);
        allTransferText.setOnClickListener(this);
        timeTipText = (TextView) findViewById(R.id.time_tip);
        serviceProductorText = (TextView) findViewById(R.id.service_productor);
        // Must run after cantTransferText and allTransferText are found, and before any text
        // change reaches refreshState, so that availableMoney is already Double.MAX_VALUE under
        // isBOC.
        applyBocLayout();

        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // A lone "." becomes "0.". setText fires this watcher again on "0.", and the outer
                // call then carries on with the rewritten text.
                if (text.equals(".")) {
                    amountInput.setText("0.");
                    amountInput.setSelection(amountInput.getText().length());
                    text = "0.";
                }
                // 小数点后最多保留两位
                int dotIndex = text.indexOf(".");
                int length = text.length();
                // Only text longer than four characters with more than two digits after the dot
                // loses its last character. "12.345" (dot at 2 < 6-3) becomes "12.34", while
                // "123.4" is kept. Because setText re-enters the watcher, a pasted "1.2345" is
                // trimmed step by step to "1.234" and then "1.23".
                if (dotIndex > -1 && length > 4) {
                    if (dotIndex < length - 3) {
                        amountInput.setText(text.substring(0, text.length() - 1));
                        amountInput.setSelection(amountInput.getText().length());
                    }
                }
                // Runs on every edit, including the nested ones from the setText calls above.
                refreshState();
            }
        });
        transferButton.setOnClickListener(this);
        // Only touches that land on this layout itself, and not on a child that consumed them,
        // hide the custom keyboard. Returning false lets normal touch handling continue.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (WeiTuoBankToStockLayout.this == v) {
                    if (inputKeyboard != null) {
                        inputKeyboard.hideIfShowing();
                    }
                }
                return false;
            }
        });


        radioGroup = (HxRadioGroup) findViewById(R.id.radio_group);
        radioAdapter = new HxRadioGroup.RadioAdapter<DepositSelectorBean>(-1) {

            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.lj_view_bank2stock_radiogroup_item;
            }

            @Override
            protected void onBindItem(HxRadioGroup.VH holder, DepositSelectorBean item, int position, boolean isSelected) {
                TextView numText = (TextView) holder.itemView.findViewById(R.id.num_text);
                TextView normalDes = (TextView) holder.itemView.findViewById(R.id.normal_des);
                TextView specailDes = (TextView) holder.itemView.findViewById(R.id.specail_des);
                TextView hot_tv = (TextView) holder.itemView.findViewById(R.id.hot_tv);
                if (item instanceof DepositSelectorBean) {
                    DepositSelectorBean data = item;
                    numText.setText(String.format(getResources().getString(R.string.lj_trade_zhuanru_radio_template), HexinUtils.fmtStrMicrometerInt(data.getMoney())));
                    numText.setTextColor(ThemeManager.getColor(getContext(), isSelected ? R.color.lj_color_b28550_ffae00 : R.color.lj_color_333333_dddddd));
                    // A non-empty detail is shown in the fixed red color whatever the selection;
                    // otherwise the indexed detail is shown, gold when selected and grey when not.
                    if (TextUtils.isEmpty(data.getDetail())) {
                        normalDes.setVisibility(VISIBLE);
                        specailDes.setVisibility(GONE);
                        normalDes.setText(data.getIndexdDetail());
                        normalDes.setTextColor(ThemeManager.getColor(getContext(), isSelected ? R.color.lj_color_b28550_ffae00 : R.color.lj_color_999999_666666));
                    } else {
                        specailDes.setVisibility(VISIBLE);
                        normalDes.setVisibility(GONE);
                        specailDes.setText(data.getDetail());
                        specailDes.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ff4747_fb5656));
                    }
                    // The badge appears only when the item has a title.
                    if (!TextUtils.isEmpty(data.getTitle())) {
                        hot_tv.setVisibility(VISIBLE);
                        hot_tv.setText(data.getTitle());
                        hot_tv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_stock2bank_radio_hot_bg));
                        hot_tv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_1b1b1e));
                    } else {
                        hot_tv.setVisibility(GONE);
                    }
                }


                holder.itemView.setSelected(isSelected);
                holder.itemView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_stock2bank_radio_money_selector));
                // A selected item's background is drawn at alpha 26 of 255 (about 10%); an
                // unselected one is drawn fully opaque.
                holder.itemView.getBackground().setAlpha(isSelected ? 26 : 255);
            }

            @Override
            protected boolean matchesQuery(String query, DepositSelectorBean item) {
                // Matches a typed amount to a preset by numeric equality, so typing "1000" or
                // "1000.00" compares the same double. A non-numeric query or item money never
                // matches.
                return HexinUtils.isNumerical(query) && (item != null) && HexinUtils.isNumerical(item.getMoney()) && (Double.parseDouble(query) == Double.parseDouble(HexinUtils.fmtStr2Int(item.getMoney())));
            }
        };
        radioGroup.setAdapter(radioAdapter);
        radioAdapter.setSelectListener(this);
        // The radio group also watches the amount text, so typing can change which preset shows as
        // selected.
        amountInput.addTextChangedListener(radioGroup);
        // The listener is added before the fetch so the server reply reaches onReceiveData, while
        // the cached list shows right away.
        DepositSelectorManager.getInstance().addListener(this);
        radioAdapter.setItems(DepositSelectorManager.getInstance().getMoneyList());
        DepositSelectorManager.getInstance().fetchFromServer();

        updateServiceTip();

        // Only accounts that are not isBOC query available cash, matching request(). Under isBOC
        // the limit stays Double.MAX_VALUE and the available line is hidden.
        if (!isBOC()) {
            BankTradeManager.getInstance().getTradeComponent().addAvailableListener(WeiTuoBankToStockLayout.this);
        }
        updateTimeTip();
    }

    private void updateTimeTip() {
        timeTipText.setText(getResources().getString(isBOC() ? R.string.lj_trade_zhuanru_time_boc_tip : R.string.lj_trade_zhuanru_time_tip));
    }

    private void applyBocLayout() {
        if (isBOC()) {
            cantTransferText.setVisibility(GONE);
            allTransferText.setVisibility(GONE);
            // With this value, isAmountExceeding is false for any typed amount, and isAmountValid
            // only enforces the 0.01 minimum.
            availableMoney = Double.MAX_VALUE;

        }
    }

    /**
     * Picks a provider name by account type (8890, 8889 or 8891, checked in that order). When none
     * matches, the name formatted into the tip is empty.
     */
    private void updateServiceTip() {
        Resources resources = getContext().getResources();
        String productor = "";
        if (GoldContractUtils.isAccount8890()) {
            productor = resources.getString(R.string.lj_trade_zhuanru_bank_icbc_server);
        }else if (GoldContractUtils.isAccount8889()){
            productor = resources.getString(R.string.lj_trade_zhuanru_bank_spd_server);
        }else if (GoldContractUtils.isAccount8891()){
            productor = resources.getString(R.string.lj_trade_zhuanru_bank_boc_server);
        }
        String tip = resources.getString(R.string.lj_trade_zhuanru_service_productor_tip);
        serviceProductorText.setText(String.format(tip,productor));
    }

    /**
     * Recomputes the tip line, the button state and the delete icon from the current text. An
     * over-max amount shows the over-max tip; otherwise the available amount is shown, or "--"
     * while it is unknown.
     */
    private void refreshState() {
        final boolean amountValid = isAmountValid();
        if (isAmountExceeding()) {
            showOverMaxTip();
        } else {
            final String availableText = availableMoney < 0 ? "--" : moneyFormat.format(availableMoney);
            setZcinfoText(availableText);
        }
        transferButton.setEnabled(amountValid);
        applyTransferButtonTheme();
        deleteButton.setVisibility(TextUtils.isEmpty(amountInput.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    /**
     * 判断转入金额是否超过最大可用金额
     *
     * @return true 如果转入金额大于当前可用金额，否则false.
     */
    private boolean isAmountExceeding() {
        // Text that fails to parse leaves amount at 0, so it never counts as exceeding. Example:
        // with availableMoney 500, "600" returns true and "500" returns false.
        final String amountText = amountInput.getText().toString();
        if (TextUtils.isEmpty(amountText)) {
            return false;
        }
        if (availableMoney < 0) {
            return false;
        }

        double amount = 0;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return amount > availableMoney;
    }

    /**
     * 判断当前输入的转入资金金额是否合法 / 规则：
     * <ol>
     * <li>未输入金额时为非法</li>
     * <li>可用金额小于等于0时为非法</li>
     * <li>转入资金小于0.01元时为非法</li>
     * <li>转入资金大于可用金额时为非法</li>
     * <li>否则为合法</li>
     * </ol>
     *
     * @return true 当前转入金额有效，否则无效（大于可用金额等条件）
     */
    private boolean isAmountValid() {
        final String amountText = amountInput.getText().toString();
        if (TextUtils.isEmpty(amountText)) {
            return false;
        }
        // Covers both an unknown (-1) and a zero balance, so the button stays disabled until a
        // positive amount arrives.
        if (availableMoney <= 0) {
            return false;
        }
        double amount = 0;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Unparseable text also ends here, because the amount stays 0. With availableMoney 500:
        // "0.001" is rejected, while "0.01" and "500" pass and "500.01" fails below.
        if (amount < 0.01) {
            return false;
        }

        // Since availableMoney is already known to be positive here, this reduces to amount <=
        // availableMoney.
        return !(availableMoney > 0) || !(amount > availableMoney);
    }

    /**
     * Uses the clickable version unless there is no trade component, or the component is a market
     * account that is not a credit account; in those cases it shows a plain red message.
     */
    private void showOverMaxTip() {

        BankCardManager component = BankTradeManager.getInstance().getTradeComponent();
        boolean showPartUi = true;
        if (component == null) {
            showPartUi = false;
        } else if (component.isMarketAccount() && !component.isCreditAccount()) {
            showPartUi = false;
        }

        if (showPartUi) {
            String tipPre = getResources().getString(R.string.lj_bank_transfer_to_stock_over_max);
            SpannableString tipPreSp = new SpannableString(tipPre);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    gotoTradePage();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    int color = ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00);
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            };
            // 末尾两个字可点击
            tipPreSp.setSpan(span, tipPre.length() - 2, tipPre.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the ClickableSpan would never receive taps. This branch
            // leaves the text color as it was last set.
            cantTransferText.setMovementMethod(LinkMovementMethod.getInstance());
            cantTransferText.setText(tipPreSp);

        } else {
            cantTransferText.setText(getResources().getString(R.string.lj_bank_card_type1_transfer_over_max));
            cantTransferText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_eb0a34_ff220b));
        }
    }

    private void gotoTradePage() {
        MiddlewareProxy.executorAction(new EventActionWithParam(1, 11629, 11627));
    }

    /**
     * Keeps an existing manager that still has all its listeners. Otherwise it builds a new one,
     * which happens after onRemove clears the field, and registers it with the current page.
     */
    private void initKeyboard() {
        if (inputKeyboard != null && inputKeyboard.hasAllListeners()) {
            return;
        }
        inputKeyboard = new SoftKeyboardManager(getContext());
        final SoftKeyboardManager.EditorTarget editorTarget = new SoftKeyboardManager.EditorTarget(amountInput, 2);
        inputKeyboard.addTarget(editorTarget);
        inputKeyboard.addTarget(editorTarget);
        SoftKeyboard.ViewLifecycleListener panelListener = new SoftKeyboard.ViewLifecycleListener() {

            // Remembers the scroll applied when the keyboard panel attached, so detaching scrolls
            // back by exactly the same amount.
            private int offset = 0;

            @Override
            public void onViewAttached(int viewType, View view) {
                offset = scrollForView(view);
            }

            @Override
            public void onViewDetached(int viewType, View view) {
                restoreScroll(offset);
            }
        };
        inputKeyboard.setPanelListener(panelListener);
        SoftKeyboardManager.InputEventAdapter inputListener = new SoftKeyboardManager.InputEventAdapter() {
            @Override
            public void onItemChanged(int itemId, View view) {
                onKeyboardAction(itemId, view);
            }

        };
        inputKeyboard.setInputListener(inputListener);
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(inputKeyboard);
    }

    /**
     * The scroll needed so the transfer button sits above a four-row keyboard, capped by the room
     * above the input. Example: key height 50 gives a demand of 210. With the window bottom at
     * 1800 and the button bottom at 1700, the gap is 100 and offset2 is 110. With input top 600,
     * title bar 105, status bar 60 and padding 120, available is 315, so 110 is returned. A button
     * bottom of 1500 gives offset2 -90, which becomes 0.
     */
    private int computeKeyboardOffset(int id) {
        final int keyboardHeight = getResources().getDimensionPixelSize(R.dimen.lj_key_height);
        View target = findViewById(id);
        Rect location = new Rect();
        target.getGlobalVisibleRect(location);
        // If the input's visible top is above the screen, no scroll is applied.
        if (location.top < 0) {
            return 0;
        }
        final int titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height) + 5;
        final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.lj_dimen_60dp);

        Rect rect = new Rect();
        // rect stays empty when there is no live activity, and the window bottom is then read as
        // 0.
        if (MiddlewareProxy.getUiManager() != null) {
            Activity activity = MiddlewareProxy.getUiManager().getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            }
        }

        final int statusbarHeight = HexinUtils.getStatusBarHeight(getContext());
        final int available = (location.top) - titleBarHeight - statusbarHeight - padding;

        final Rect rect2 = new Rect();
        transferButton.getGlobalVisibleRect(rect2);
        final int diff2 = rect.bottom - rect2.bottom; // 转入按钮离窗口底边的距离
        final int demandDiff2 = (keyboardHeight * 4) + 10; // 转入按钮到四排键盘顶边后应该离窗口底边的距离
        final int offset2 = demandDiff2 - diff2; // 实际的offset

        // Negative demand becomes 0, and any demand that reaches available is replaced by
        // available.
        final int offset = offset2 < available ? (offset2 <= 0 ? 0 : offset2) : available;
        return offset;
    }

    private void restoreScroll(int offset) {
        scrollPageBy(-offset);
    }

    private int scrollForView(View target) {
        int offset = 0;
        if (target == amountInput) {
            offset = computeKeyboardOffset(target.getId());
            scrollPageBy(offset);
        }
        return offset;
    }

    /**
     * Walks up from this view, inclusive, to the first ancestor whose id is page_content and
     * scrolls it vertically. If no such ancestor exists, nothing scrolls.
     */
    private void scrollPageBy(int offset) {
        ViewGroup scroller = this;
        while (scroller != null) {
            if (scroller.getId() == R.id.page_content) {
                break;
            }
            ViewParent parent = scroller.getParent();
            if (parent instanceof ViewGroup) {
                scroller = (ViewGroup) parent;
            } else {
                scroller = null;
            }
        }
        if (scroller != null) {
            scroller.scrollBy(0, offset);
        }
    }

    /**
     * Keyboard action -101 coming from the amount field is handled exactly like a tap on the
     * transfer button.
     */
    private void onKeyboardAction(int action, View view) {
        if (action == -101) {
            if (view == amountInput) {
                onButtonClick(transferButton);
            }
        }
    }

    /**
     * initViews must run here because child views can only be found after inflation. The IME
     * options make a system keyboard show a Done key with the transfer label.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        amountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        amountInput.setImeActionLabel(getResources().getString(R.string.lj_stock2bank_transfer), EditorInfo.IME_ACTION_DONE);
    }

    private void clearAmount() {
        amountInput.setText("");
    }

    private void gotoBalancePage() {
        MiddlewareProxy.executorAction(new EventActionWithParam(1, 11620, 11631));
    }

    private void showToast(String msg) {
        ToastUtils.showWithDuration(getContext(), msg, 2000);
    }

    /**
     * Empty or null content shows nothing; an empty title falls back to the default notice title.
     * If the factory returns no dialog, nothing is shown.
     */
    private void showNoticeDialog(String title, String content) {
        if (content == null || "".equals(content)) {
            return;
        }
        title = (title == null || "".equals(title)) ? getResources().getString(R.string.lj_revise_notice) : title;
        String ok = getResources().getString(R.string.lj_button_ok);
        Dialog dlg = DialogFactory.createTransferDialog(getContext(), title, content, ok);
        if (dlg != null) {
            View button = dlg.findViewById(R.id.ok_btn);
            final Dialog finalDlg = dlg;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalDlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Shown for text type 3146. The content shows the ¥ sign and the number extracted from the
     * server text. OK logs the click, sends the follow-up request, then dismisses; Cancel only
     * dismisses.
     */
    private void showConfirmDialog(MessageResponse response) {
        if (response == null) {
            return;
        }
        String cancel = getResources().getString(R.string.lj_button_cancel);
        String ok = getResources().getString(R.string.lj_bank2stock_confirm_btn_new);
        String title = getResources().getString(R.string.lj_bank2stock_confirm_title_new);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lj_dialog_trade_zhuanru_confirm_view, null);
        TextView titleText = (TextView) contentView.findViewById(R.id.title);
        TextView content_text = (TextView) contentView.findViewById(R.id.content_text);
        titleText.setText(title);
        content_text.setText(String.format(getResources().getString(R.string.lj_bank2stock_confirm_content_template), String.valueOf('\u00A5'), HexinUtils.subNumFromString(response.getContent())));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.lj_dimen_105dp));
        final Dialog finalDlg = DialogFactory.createNoTitleDialogWithButtons(getContext(), contentView, cancel, ok, layoutParams);
        View button = finalDlg.findViewById(R.id.ok_btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick("queding");
                requestTransfer();
                finalDlg.dismiss();
            }
        });
        View cancelButton = finalDlg.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDlg.dismiss();
            }
        });
        finalDlg.show();
    }

    /**
     * Shown for text type 3148. The link text is formatted into the tip and then found with
     * indexOf, so the span covers exactly that text. Both the link and the OK button dismiss the
     * dialog and open the balance page.
     */
    private void showSuccessDialog(MessageResponse response) {
        if (response == null) {
            return;
        }
        String ok = getResources().getString(R.string.lj_button_ok);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lj_dialog_trade_zhuanru_success_view, null);
        TextView tip = (TextView) contentView.findViewById(R.id.tip);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.lj_dimen_150dp));
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.lj_bank_transfer_in_register));
        final Dialog finalDlg = DialogFactory.createNoTitleDialog(getContext(), contentView, ok, layoutParams);
        String detailStr = getResources().getString(R.string.lj_bank_transfer_in_success_detail_btn);
        String tipStr = String.format(getResources().getString(R.string.lj_bank_transfer_in_success_tip), detailStr);
        int start = tipStr.indexOf(detailStr);
        int end = start + detailStr.length();
        SpannableString spannableString = new SpannableString(tipStr);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                finalDlg.dismiss();
                gotoBalancePage();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.lj_color_b28550_ffae00));
                ds.setUnderlineText(true);
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        tip.setText(spannableString);
        View button = finalDlg.findViewById(R.id.ok_btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDlg.dismiss();
                gotoBalancePage();
            }
        });
        finalDlg.show();
    }

    private void logConfirmClick() {
        PageStatistics.reportPage("queren", true);
    }

    /**
     * Follow-up request with function 22311 and no parameter, sent from the confirm dialog. Each
     * call registers a fresh instance id for the reply.
     */
    private void requestTransfer() {
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22311, getInstanceid(), "");
    }

    /**
     * Marks the page available first, then themes it, prepares the keyboard, checks login and
     * updates the button label, which also refreshes newTransferFlow for the next submit.
     */
    @Override
    public void onForeground() {
        foreground = true;
        applyTheme();
        initKeyboard();
        checkLoginState();
        updateTransferButtonText();
    }

    /**
     * A temporary user is sent to the login page; a user with no latest account is sent to the
     * unopened-account page.
     */
    private void checkLoginState() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.gotoThsLoginPage();
            return;
        } else if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return;
        }
    }

    /**
     * The "next" label shows only in the spb flow when the account is neither 8890 nor 8891; every
     * other case shows the transfer label.
     */
    private void updateTransferButtonText() {
        newTransferFlow = GoldContractUtils.isSpbAccount();
        boolean isICBC = GoldContractUtils.isAccountType("8890");
        transferButton.setText(getResources().getString(
                newTransferFlow && !isICBC && !isBOC() ? R.string.lj_keyboard_key_next
                : R.string.lj_bank2stock_zhuanru_str));
    }

    /**
     * Drops every registration that points at this view: the instance registry, the cash-available
     * listener and the preset listener. Clearing the keyboard makes initKeyboard build a new one
     * later.
     */
    @Override
    public void onRemove() {
        InstanceRegistry.removeInstance(this);
        inputKeyboard = null;
        BankTradeManager.getInstance().getTradeComponent().removeAvailableListener(this);
        DepositSelectorManager.getInstance().removeListener(this);
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct title = new TitleStruct();
        title.setMiddleVisible(false);
        return title;
    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg) {
        // Only a String value is an amount; the hub also hands on its sub page id (an Integer). Empty
        // and "--" leave the field untouched.
        if (arg != null && arg.getValue() instanceof String) {
            String candidate = (String) arg.getValue();
            if (!TextUtils.isEmpty(candidate) && !candidate.equals("--")) {
                if (HexinUtils.isNumerical(candidate)) {
                    double candidateValue = Double.parseDouble(candidate);
                    // Outside the spb flow, numeric amounts of 50000 or more are clamped: "80000"
                    // becomes "50000", while "49999.5" is kept. A non-numeric string is set
                    // unchanged, and setText then runs the watcher and refreshState.
                    if (!GoldContractUtils.isSpbAccount() && candidateValue >= 50000) {
                        candidate = String.valueOf(50000);
                    }
                }
                amountInput.setText(candidate);
            }
        }
    }

    @Override
    public void receive(ResponseData msg) {
        dispatchMessage(msg);
    }

    /**
     * Replies are posted to the main-looper handler so that views are only touched on the main
     * thread: what 1 carries a MessageResponse and what 2 a QueryResult. Any other ResponseData
     * type is dropped.
     */
    private void dispatchMessage(ResponseData msg) {
        if (msg instanceof MessageResponse) {
            Message m = new Message();
            m.what = 1;
            m.obj = msg;
            if (messageHandler != null) {
                messageHandler.sendMessage(m);
            }
        } else if (msg instanceof QueryResult) {
            Message m = new Message();
            m.what = 2;
            m.obj = msg;
            if (messageHandler != null) {
                messageHandler.sendMessage(m);
            }
        }
    }

    /**
     * A non-null field 2276 takes the URL branch: an http link opens in the browser, and anything
     * else shows the failure toast. Otherwise field 2280 supplies the available cash, which
     * refreshes the tip line and the button state.
     */
    private void handleQueryResult(QueryResult result) {
        // 结果中带有链接时打开网页
        String url = null;
        if (result.getStringValue(2276) != null) {
            url = result.getStringValue(2276);
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                openWebPage(url);
            } else {

                showToast(getResources().getString(R.string.lj_bank2stock_fail));
            }

        } else {
            String availaleMoney = extractAvailableMoney(result);
            // The available-cash update runs only when the tip view exists.
            if (cantTransferText != null) {
                final String availableMoneyText;
                if (HexinUtils.isNumerical(availaleMoney)) {
                    availableMoney = Double.parseDouble(availaleMoney);
                    if (isAmountExceeding()) {
                        showOverMaxTip();
                    } else {
                        availableMoneyText = availableMoney < 0 ? "--" : moneyFormat.format(availableMoney);
                        setZcinfoText(availableMoneyText);
                    }
                } else {
                    // The "--" returned when field 2280 is missing is not numerical and lands
                    // here, resetting the amount to unknown.
                    availableMoney = -1;
                    if (isAmountExceeding()) {
                        showOverMaxTip();
                    } else {
                        availableMoneyText = "--";
                        setZcinfoText(availableMoneyText);
                    }
                }
                transferButton.setEnabled(isAmountValid());
                applyTransferButtonTheme();
            }
        }
    }

    /**
     * Empty input leaves the previous text in place. Resetting the color to grey undoes the red
     * that showOverMaxTip may have set.
     */
    private void setZcinfoText(String zcinfo) {
        if (TextUtils.isEmpty(zcinfo)) {
            return;
        }
        String tip = getResources().getString(R.string.lj_bank_transfer_to_stock_available_format);
        final String text = String.format(tip, zcinfo);

        cantTransferText.setText(text);
        cantTransferText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_999999_666666));
    }

    /**
     * 从查询数据中抽取出可用余额信息。
     */
    private String extractAvailableMoney(QueryResult queryResult) {
        // Returns "--" when the result is null or field 2280 is empty.
        String availableMoney = "--";
        if (queryResult != null) {
            String money = queryResult.getStringValue(2280);
            if (!TextUtils.isEmpty(money)) {
                availableMoney = money;
            }
        }
        return availableMoney;
    }

    /**
     * Opens a blocking browser page for the link, with no cache and the rujin string as title.
     */
    private void openWebPage(String url) {
        PageRequest request = new PageRequest(1, 2808, false);
        String title = getContext().getResources().getString(R.string.lj_rujin);
        request.setPayload(new ResultRequest(19, CommonBrowserLayout.createNoCacheCommonBrowserEnity(title, url)));
        request.setBlocking(true);
        MiddlewareProxy.executorAction(request);


    }

    @Override
    public boolean isAvailable() {
        return foreground;
    }

    @Override
    public void lock() {
    }

    /**
     * Routes by text type: 3146 opens the confirm dialog, 3148 clears the amount and shows
     * success, and every other type opens a notice with the server's title and content.
     */
    private void handleResultMessage(MessageResponse response) {
        if (response != null) {
            if (response.getTextType() == 3146) {
                showConfirmDialog(response);
            } else if (response.getTextType() == 3148) {
                clearAmount();
                showSuccessDialog(response);
            } else {
                showNoticeDialog(response.getTitle(), response.getContent());
            }
        }

    }

    @Override
    public void unlock() {
    }

    private void logClick(String page) {
        if (!TextUtils.isEmpty(page))
            PageStatistics.reportPage(page, true);
    }

    /**
     * Builds a CRLF-separated control list. For spb with amount "100":
     * "ctrlcount=1\r\nctrlid_0=34569\r\nctrlvalue_0=100" sent with function 22323. Otherwise two
     * controls are sent with function 22310: id 34568 carrying the account and id 34569 carrying
     * the amount.
     */
    private void requestTransferOrder(String account, String amount, boolean isSpb) {
        String parameter;
        int funcNo;
        if (isSpb) {
            String number = "34569";
            parameter = String.format("ctrlcount=1\r\nctrlid_0=%1$s\r\nctrlvalue_0=%2$s", number, amount);
            funcNo = 22323;
        } else {
            String accountNo = "34568";
            String number = "34569";
            parameter = String.format("ctrlcount=2\r\nctrlid_0=%1$s\r\nctrlvalue_0=%2$s\r\nctrlid_1=%3$s\r\nctrlvalue_1=%4$s", accountNo, account, number, amount);
            funcNo = 22310;
        }
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), funcNo, getInstanceid(), parameter);
    }

    public int OnNotifyProcess(String notify) {
        return 0;
    }

    /**
     * Bound to the main looper when this view is constructed, so it exists before any reply. Every
     * message first stops the page's pull-to-refresh, then is routed by what.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            stopRefreshing();
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof MessageResponse) {
                        MessageResponse response = (MessageResponse) msg.obj;
                        handleResultMessage(response);
                    }
                    break;
                case 2:
                    if (msg.obj instanceof QueryResult) {
                        handleQueryResult((QueryResult) msg.obj);
                    }
                    break;

            }
        }
    };

    /**
     * Asks the trade component for fresh available cash and marks the amount unknown until the
     * reply, so isAmountValid fails in the meantime. Under isBOC this is skipped, keeping
     * Double.MAX_VALUE.
     */
    @Override
    public void request() {
        if (!isBOC()) {
            BankTradeManager.getInstance().getTradeComponent().requestCashAvailable();
            availableMoney = -1;
        }
    }

    /**
     * Registers this view again on each call. If the registry queue is full, the exception is
     * logged and the previous id is returned, which starts at -1.
     */
    private int getInstanceid() {
        try {
            instanceId = InstanceRegistry.createInstanceId(WeiTuoBankToStockLayout.this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    @Override
    public void onClick(View v) {
        onButtonClick(v);
    }

    /**
     * The transfer button logs the click, hides the keyboard and submits only a valid amount.
     * Delete clears the field. "All" copies the available cash into the field, but only when it is
     * positive.
     */
    private void onButtonClick(View v) {
        if (v.getId() == R.id.button_transfer) {
            logConfirmClick();
            if (inputKeyboard != null) {
                inputKeyboard.hideIfShowing();
            }
            String amountText = amountInput.getText().toString();
            String account = "";
            boolean isSpb = newTransferFlow;
            if (isAmountValid()) {
                // Accounts 8890 and 8891 always use the two-control order format, even in the spb
                // flow.
                if (isICBC() || isBOC()) {
                    isSpb = false;
                    account = "xxxxxx";
                }
                try {
                    // Normalizes the amount before sending: "100.50" becomes "100.5" and "0100"
                    // becomes "100". If parsing fails, the text is sent as typed.
                    amountText = moneyFormat.format(Double.parseDouble(amountText));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                requestTransferOrder(account, amountText, isSpb);
            }
        } else if (v.getId() == R.id.iv_deletebtn) {
            amountInput.setText("");
            deleteButton.setVisibility(View.GONE);
        } else if (v == allTransferText) {
            if (availableMoney > 0) {
                amountInput.setText(moneyFormat.format(availableMoney));
                // Puts the cursor after the filled-in amount.
                amountInput.setSelection(amountInput.getText().length());
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onBackground() {
        foreground = false;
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
    public void onPageFinishInflate() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    /**
     * The cash-available callback from the trade component follows the same path as receive,
     * arriving as a QueryResult.
     */
    @Override
    public void receiveAvailabaleMoney(ResponseData msg) {
        dispatchMessage(msg);
    }

    /**
     * Acts only when the current presenter's view is the transfer root view; otherwise it does
     * nothing.
     */
    private void stopRefreshing() {
        BaseController controller=MiddlewareProxy.getUiManager().getPresenter();
        if (controller != null && controller.getView() instanceof WeituoTransferRootView) {
            WeituoTransferRootView root = (WeituoTransferRootView) controller.getView();
            root.stopRefresh();
        }
    }

    /**
     * Account type 8891. It controls the hidden available line, the unlimited amount and the
     * skipped cash queries.
     */
    public static boolean isBOC() {
        return GoldContractUtils.isAccountType("8891");
    }

    public static boolean isICBC() {
        return GoldContractUtils.isAccountType("8890");
    }

    /**
     * Logs the 1-based position for every selection. Only action 0 with a DepositSelectorBean
     * fills in the amount, and the cursor moves to the end only if the field has focus.
     */
    @Override
    public void onSelectedPos(Object item, int pos, int action) {
        logClick(String.valueOf(pos + 1));
        if (item != null && item instanceof DepositSelectorBean && action == 0) {
            String field = HexinUtils.fmtStr2Int(((DepositSelectorBean) item).getMoney());
            amountInput.setText(field);
            if (amountInput.isFocused()) {
                amountInput.setSelection(field != null ? field.length() : 0);
            }

        }

    }

    /**
     * A null reply or a null money array keeps the list already shown.
     */
    @Override
    public void onReceiveData(DepositSelectorResponse data) {
        if (data != null && data.money != null) {
            radioAdapter.setItems(Arrays.asList(data.money));
        }
    }
}
