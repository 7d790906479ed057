/*
 * Top section of the phone transfer page, showing the bound bank card, its type, the available
 * amount, deposit and withdraw buttons, and a refresh icon with a spinner. On inflate it registers
 * with BankTradeManager's BankCardManager for bank info, and for either holding or cash updates
 * depending on isBOC(). Listener callbacks become messages on RefreshHandler, which stops the
 * spinner and updates the views. onForeground marks the section available and requests a bind-card
 * check and fresh money data. onRemove releases the shared component.
 */
package com.calrenor.hexin.android.weituo.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.view.ContentPageHost;
import com.calrenor.hexin.android.view.RotateLoadingView;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import java.text.DecimalFormat;

import unnamed.DataResponse;
import unnamed.ResponseData;

/**
 * @Description: [ 手机转账-顶部组件 ]
 */
public class WeituoBankToStockTop extends LinearLayout implements View.OnClickListener, ContentPageHost,
        BankCardManager.CashAvailableListener, BankCardManager.HoldingAvailableListener, BankCardManager
                .BankInfoListener {
    private Button investBtn;
    private Button withdrawBtn;
    private ImageView refreshIv;
    private ImageView titleBarDescIv;
    private RotateLoadingView rotateLoadingView;
    private ImageView bankBgIv;
    private ImageView bankLogoIv;
    private TextView bankNameTv;
    private TextView bankTypeTv;
    private TextView availableValueTv;
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs this view; that lets listener callbacks from other threads update
     * views safely.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();
    /**
     * Prints at most two decimals and drops trailing zeros, so 10.0 shows as "10" and 1234.5 as
     * "1234.5".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.##");
    /**
     * Safety timeout posted by showRefreshLoading; it hides the spinner if no message has stopped
     * it first.
     */
    private Runnable stopRotateTask = new Runnable() {
        @Override
        public void run() {
            if (refreshing) {
                stopRotate();
            }
        }
    };
    /**
     * Time of the last accepted refresh tap, used for the 3-second throttle in onClick.
     */
    private long lastRefreshTime = 0;
    private boolean refreshing = false;
    /**
     * Returned by isAvailable; true only between onForeground and onBackground.
     */
    private boolean available = false;
    /**
     * Last content page id reported by the host. refreshPageData skips the money request when it
     * equals a specific page id.
     */
    private int contentPageId = -1;

    public WeituoBankToStockTop(Context context) {
        super(context);
    }

    public WeituoBankToStockTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        investBtn = (Button) findViewById(R.id.invest_btn);
        withdrawBtn = (Button) findViewById(R.id.withdraw_btn);
        refreshIv = (ImageView) findViewById(R.id.refresh_iv);
        titleBarDescIv = (ImageView) findViewById(R.id.title_bar_description);
        bankBgIv = (ImageView) findViewById(R.id.bank_bg_iv);
        bankLogoIv = (ImageView) findViewById(R.id.bank_logo_iv);
        bankNameTv = (TextView) findViewById(R.id.bank_name_tv);
        bankTypeTv = (TextView) findViewById(R.id.bank_type_tv);
        availableValueTv = (TextView) findViewById(R.id.available_value_tv);
        rotateLoadingView = findViewById(R.id.rotateLoadingView);
        investBtn.setOnClickListener(this);
        withdrawBtn.setOnClickListener(this);
        refreshIv.setOnClickListener(this);

        // Shows any bank data the shared component already holds before the listeners are
        // registered, so the card is not blank until the first callback.
        updateBankInfoView();
        BankTradeManager.getInstance().getTradeComponent().addBankInfoListener(this);
        // The holding listener and the available listener are mutually exclusive, chosen by the
        // same account-type test as refreshPageData.
        if (isBOC()) {
            BankTradeManager.getInstance().getTradeComponent().addHoldingListener(this);
        } else {
            BankTradeManager.getInstance().getTradeComponent().addAvailableListener(this);
        }
    }

    @Override
    public void initTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_212125));
    }

    /**
     * Maps the branch id through bankNameMap to a key and builds drawable names from it; for a key
     * "abc" these are "lj_abc_bank_bg" and "lj_abc_bank_logo". getIdentifier returns 0 when no
     * drawable has that name. An empty branch id leaves all views unchanged.
     */
    private void updateBankInfoView() {
        BankCardManager bankCardComponent = BankTradeManager.getInstance().getTradeComponent();
        if (bankCardComponent == null || bankCardComponent.getCurrentComponent() == null) {
            return;
        }
        String bid = bankCardComponent.getCurrentComponent().getBranchId();
        String bankName = bankCardComponent.getCurrentComponent().getBankName();
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        if (BankTradeManager.bankNameMap.containsKey(bid)) {
            int bgId = getResources().getIdentifier("lj_" + BankTradeManager.bankNameMap.get(bid) + "_bank_bg",
                    "drawable", MiddlewareProxy.getPackageName());
            bankBgIv.setImageResource(bgId);
            int logoId = getResources().getIdentifier("lj_" + BankTradeManager.bankNameMap.get(bid) + "_bank_logo",
                    "drawable", MiddlewareProxy.getPackageName());
            bankLogoIv.setImageResource(logoId);
        }
        bankNameTv.setText(TextUtils.isEmpty(bankName) ? "" : bankName);
    }

    /**
     * 设置银行卡信息。
     */
    private void updateCardType() {
        BankCardManager bankCardComponent = BankTradeManager.getInstance().getTradeComponent();
        if (bankCardComponent == null || bankCardComponent.getCurrentComponent() == null) { //证券、银行的账号为空或者账号名称为空，直接返回
            return;
        }
        // Debit and cash accounts hide both buttons; only the remaining case shows deposit and
        // withdraw. The cash case also shows the latest account masked and renames the
        // available-amount title.
        if (bankCardComponent.isDebitAccount()) {
            bankTypeTv.setText(getResources().getString(R.string.lj_bank_card_type1));
            investBtn.setVisibility(View.GONE);
            withdrawBtn.setVisibility(View.GONE);
        } else if (bankCardComponent.isCashAccount()) {
            WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
            bankTypeTv.setText(String.format(getResources().getString(R.string.lj_bank_card_boc_type1),
                    account != null ? WeituoAccount.maskAccount(account.getAccount()) : null));
            investBtn.setVisibility(View.GONE);
            withdrawBtn.setVisibility(View.GONE);
            TextView availableTitle = findViewById(R.id.available_title_tv);
            availableTitle.setText(getResources().getString(R.string.lj_bank_transfer_acount_available_money_title));
        } else {
            bankTypeTv.setText(String.format(getResources().getString(R.string.lj_bank_card_type2),
                    TextUtils.isEmpty(bankCardComponent.getMaskedAccount()) ? "" : bankCardComponent.getMaskedAccount()));
            investBtn.setVisibility(View.VISIBLE);
            withdrawBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectContentPageIdChange(int select) {
        contentPageId = select;
    }

    @Override
    public void initSelectContentPageId(int select) {

    }

    @Override
    public void initTitleBar() {
        BaseMenuPage menuPage = MiddlewareProxy.getUiManager();
        if (menuPage == null || menuPage.getTitleBar() == null) {
            return;
        }
        // Inflates a fresh right-hand view and points titleBarDescIv at its icon, so the click
        // check in onClick matches the icon that is actually in the title bar.
        View rightView = View.inflate(getContext(), R.layout.lj_view_weituo_transfer_titlebar_right, null);
        titleBarDescIv = rightView.findViewById(R.id.title_bar_description);
        titleBarDescIv.setOnClickListener(this);
        // The description icon is hidden in the isBOC() mode.
        if (isBOC()) {
            titleBarDescIv.setVisibility(GONE);
        }
        LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.lj_dimen_28dp), getResources().getDimensionPixelSize(R.dimen
                .lj_titlebar_height));
        rightView.setLayoutParams(titleBarLayoutParams);
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setRightView(rightView);
        menuPage.getTitleBar().setTitleBarStruct(titleStruct,
                getResources().getString(R.string.lj_bank_transfer_navi_page_title));
    }

    @Override
    public boolean isRefreshTitleBar() {
        return true;
    }

    @Override
    public void onForeground() {
        available = true;
        // Each return to the foreground re-checks the card binding and reloads the amount.
        BankTradeManager.getInstance().getTradeComponent().requestBindCardCheck();
        refreshPageData();
        trackPageView();
    }

    /**
     * The isBOC() mode requests holding data, and other modes request cash data. Each request is
     * skipped when contentPageId equals the id checked in that branch.
     */
    private void refreshPageData() {
        if (isBOC()) {
            if (contentPageId != 11622) {
                BankTradeManager.getInstance().getTradeComponent().requestHoldingAvailable();
            }
        } else {
            if (contentPageId != 11621) {
                BankTradeManager.getInstance().getTradeComponent().requestCashAvailable();
            }
        }
    }

    private void trackPageView() {
        PageStatistics.reportStock(getPageCBAS(), (EQBasicStockInfo) null, false);
    }

    /**
     * Returns the current page node's label, or null when the UI manager, presenter or node is
     * missing.
     */
    private String getPageCBAS() {
        BaseMenuPage menuPage = MiddlewareProxy.getUiManager();
        if (menuPage == null || menuPage.getPresenter() == null) {
            return null;
        }
        PageNode pageNode = menuPage.getPresenter().getCurrentPageNode();
        return pageNode != null ? pageNode.getLabel() : null;
    }

    @Override
    public void onBackground() {
        available = false;
    }

    @Override
    public void onRemove() {
        BankTradeManager.getInstance().getTradeComponent().release();
    }

    @Override
    public void onClick(View v) {
        if (v == investBtn) {
            trackClick("chongzhi");
            sendRequestAction(11627);
        } else if (v == withdrawBtn) {
            trackClick("tixian");
            sendRequestAction(11628);
        } else if (v == refreshIv) {
            // Taps within 3000 ms of the last accepted refresh are ignored; with a refresh at
            // 10000 ms, a tap at 12500 is dropped and one at 13000 proceeds.
            if (System.currentTimeMillis() - lastRefreshTime < 3000) {
                return;
            }
            triggerRefresh();
            showRefreshLoading();
        } else if (v == titleBarDescIv) {
            openDescription();
        }
    }

    private void triggerRefresh() {
        // The timestamp is stored before the request, so the throttle counts from when the refresh
        // started.
        lastRefreshTime = System.currentTimeMillis();
        refreshPageData();
        StockPage currentPage = MiddlewareProxy.getCurrentPage();
        if (currentPage != null) {
            // The current page also receives event 6, so content below this section can refresh
            // along with it.
            currentPage.dispatchEvent(6);
        }
    }

    private void openDescription() {
        if (null != BankTradeManager.getInstance().getTradeComponent()) {
            PageRequest request = new PageRequest(1, 1727);
            request.setPayload(new ResultRequest(19,
                    CommonBrowserLayout.createCommonBrowserEnity(getResources().getString(R.string
                                    .lj_bank_transfer_description_title),
                            BankTradeManager.getInstance().getTradeComponent().getTransferDescriptionUrl())));
            MiddlewareProxy.executorAction(request);
        }
    }

    private void sendRequestAction(int performId) {
        // Both buttons send the same action and pass their own id as the parameter (11627 for
        // deposit, 11628 for withdraw).
        EventActionWithParam eap = new EventActionWithParam(1, 11629, performId);
        MiddlewareProxy.executorAction(eap);
    }

    @Override
    public void updateBankInfo() {
        // Only queues a message, so the callback thread never touches views; the handler then
        // redraws the bank info and the card type.
        refreshHandler.obtainMessage(REFRESH_WEITUO_BANK).sendToTarget();
    }

    @Override
    public void updateError() {
        // Posted so the toast is shown on the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showWithDuration(getContext(), getResources().getString(R.string
                        .lj_request_bind_bankcard_fail), 2000);
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public void receiveAvailabaleMoney(ResponseData data) {
        dispatchMessage(data);
    }

    /**
     * Only a DataResponse is forwarded; any other response type is dropped, and the spinner keeps
     * running until a later message or the timeout.
     */
    private void dispatchMessage(ResponseData data) {
        if (data instanceof DataResponse) {
            Message message = new Message();
            message.what = REFRESH_WEITUO_HOLDING_ENABLE;
            message.obj = data;
            if (refreshHandler != null) {
                refreshHandler.sendMessage(message);
            }
        }
    }

    /**
     * Picks the holding field or the cash field by the same account-type test as isBOC(). A value
     * that is not numeric or is negative shows "--"; for example "1500.00" shows "1500" and "-5"
     * shows "--".
     */
    private void updateAvailableMoney(DataResponse response) {
        String money = null;
        if (GoldContractUtils.isAccountType("8891")) {
            money = getBocAvailableMoney(response);
        } else {
            money = getAvailableMoney(response);
        }
        if (HexinUtils.isNumerical(money)) {
            double moneyd = Double.parseDouble(money);
            availableValueTv.setText(moneyd < 0 ? "--" : moneyFormat.format(moneyd));
        } else {
            availableValueTv.setText("--");
        }
    }

    private String getAvailableMoney(DataResponse response) {
        // Returns "--" for a null response or an empty field, which then fails the numeric check
        // in updateAvailableMoney.
        if (response != null) {
            String money = response.getData(2280);
            if (!TextUtils.isEmpty(money)) {
                return money;
            }
        }
        return "--";
    }

    private String getBocAvailableMoney(DataResponse response) {
        if (response != null) {
            String money = response.getData(2272);
            if (!TextUtils.isEmpty(money)) {
                return money;
            }
        }
        return "--";
    }

    /**
     * 使用统计
     */
    private void trackClick(String pagetag) {
        // Reports "<page label>.<tag>", for example "label.chongzhi". When there is no label, it
        // reports an empty string.
        PageStatistics.reportPage(getPageCBAS() == null ? "" : (getPageCBAS() + "." + pagetag), false);
    }

    /**
     * Swaps the refresh icon for the spinner, and cancels any pending timeout before posting a new
     * 20-second one, so repeated refreshes each get a full timeout.
     */
    private void showRefreshLoading() {
        refreshIv.setVisibility(GONE);
        rotateLoadingView.setVisibility(VISIBLE);
        rotateLoadingView.startRotate();
        refreshing = true;
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(stopRotateTask);
            refreshHandler.postDelayed(stopRotateTask, 20000);
        }
    }

    /**
     * Restores the icon and clears refreshing. It is called on every handler message and by the
     * timeout task.
     */
    public void stopRotate() {
        refreshIv.setVisibility(VISIBLE);
        rotateLoadingView.setVisibility(GONE);
        rotateLoadingView.stopRotate();
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public int OnNotifyProcess(String s) {
        return 0;
    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg) {

    }

    @Override
    public void onPageFinishInflate() {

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

    @SuppressLint("HandlerLeak")
    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The spinner stops on every message, so any incoming update ends the loading state,
            // whether it is bank info or an amount.
            stopRotate();
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_WEITUO_BANK:
                    // The bank view is redrawn before the card type, because updateCardType relies
                    // on the same current component.
                    updateBankInfoView();
                    updateCardType();
                    break;
                case REFRESH_WEITUO_HOLDING_ENABLE:
                    if (msg.obj instanceof DataResponse) {
                        DataResponse response = (DataResponse) msg.obj;
                        updateAvailableMoney(response);
                    }
                    break;
            }
        }
    }

    /**
     * update bankcard info
     */
    private static final int REFRESH_WEITUO_BANK = 0;

    /**
     * update available money
     */
    private static final int REFRESH_WEITUO_HOLDING_ENABLE = 2;

    /**
     * The account-type test that selects between the holding and cash flows throughout this class.
     */
    public static boolean isBOC() {
        return GoldContractUtils.isAccountType("8891");
    }
}
