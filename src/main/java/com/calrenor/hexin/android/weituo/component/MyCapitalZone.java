/*
 * Shows the signed-in trading account's capital summary, a grid of trade menu entries and a list
 * of promotional items, all inside one scroll view, and sends user actions to a
 * CapitalInfoPresenter created when the layout is inflated. The presenter calls back through the
 * CapitalView methods to fill, mask or reset the figures, toggle the eye icon, spin the title-bar
 * loader, show dialogs and load the promo list. Numbers set in setCapitalText feed
 * TradeLimitManager and recompute whether the risk-level revise prompt is shown. onForeground
 * attaches the login and trade-limit listeners and onBackground detaches them, together with any
 * bank-info listener.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.hexin.android.component.adapter.QuickAdapter;
import com.calrenor.hexin.android.risk.RiskLevelInfoManager;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.view.RotateLoadingView;
import com.calrenor.hexin.android.view.TitleBar;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.TradeLimitManager;
import com.calrenor.hexin.android.weituo.account.AccountInfoLayoutView;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager;
import com.calrenor.hexin.android.weituo.jsonbean.MycapitalYunyingData;
import com.calrenor.hexin.android.weituo.jsonbean.MycapitalYunyingData.YunyingItemBean;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import java.util.List;

import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * 我的资产
 */
public class MyCapitalZone extends ScrollView implements View.OnClickListener, AdapterView.OnItemClickListener, PageComponent, PageLifecycle, ComponentContainer, BankCardManager.BankInfoListener, CapitalContract.CapitalView, WeituoLoginManager.LoginCallback, TradeLimitManager.ResultAnalyzedListener, TradeLimitManager.TradeLimitListener {

    /**
     * Built in onFinishInflate before initViews, because the menu adapter asks it for its items;
     * every click handler here goes through it.
     */
    private CapitalContract.CapitalPresenter presenter;
    private TextView quanyiRateText;
    private TextView quanyiValueText;
    private TextView fudongyingkuiValue;
    private TextView baozhengjinValue;
    private TextView keyongValue;

    private RecyclerView menuList;
    private ListView yunyingList;

    private ImageView capitalDesIcon, capitalEyeIcon;
    private TextView downloadLiejinText;

    private MyCapitalZone.MenuAdapter menuAdapter;
    private YunyingAdapter yunyingAdapter;

    private TextView fudongyingkuiText;
    /**
     * Last non-null capital data passed to setCapitalText; stays null until the first update, so
     * isAssetZero is false before then.
     */
    private CapitalInfo capitalInfo;

    public MyCapitalZone(Context context) {
        super(context);
    }

    public MyCapitalZone(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must come before initViews, which reads presenter.getMenuItems() for the grid.
        presenter = new CapitalInfoPresenter(this);
        initViews();

        // Runs once with capitalInfo still null, so here only the risk-info check can turn the
        // prompt on.
        refreshTradeLimitState();
    }

    /**
     * Decides whether RiskLevelInfoManager shows the revise prompt; it is re-run after each cash
     * update and on every trade-limit callback. For the two special account types it is always
     * off; otherwise it needs a latest account.
     */
    private void refreshTradeLimitState() {
        if (GoldContractUtils.isAccountType("8888") || GoldContractUtils.isAccount8891()) {
            RiskLevelInfoManager.getInstance().setReviseShown(false);
        } else {
            WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
            // With no latest account the previous revise flag is left unchanged.
            if (account != null) {
                RiskLevelInfoManager.RiskInfoModel riskInfo = RiskLevelInfoManager.getInstance().loadRiskInfo(account.getAccount());
                // 风险信息有效或资产为0，且允许交易时才显示
                boolean needRevise = isValidQuote(riskInfo) || isAssetZero();
                if (needRevise && TradeLimitManager.getInstance().isTradeAllowed()) {
                    RiskLevelInfoManager.getInstance().setReviseShown(true);
                } else {
                    RiskLevelInfoManager.getInstance().setReviseShown(false);
                }
            }
        }
    }

    /**
     * True only when availableCash parses as a number equal to zero, e.g. "0.00" gives 0.0 and
     * true; "--", null data or "12.3" give false.
     */
    private boolean isAssetZero() {//资产为0
        if (capitalInfo == null) {
            return false;
        }
        if (HexinUtils.isNumerical(capitalInfo.availableCash) && Double.valueOf(capitalInfo.availableCash) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Both the qsid and the total risk level must be digit strings; a missing model gives false.
     */
    private boolean isValidQuote(RiskLevelInfoManager.RiskInfoModel riskInfo) {
        if (riskInfo == null) {
            return false;
        }

        String quote = riskInfo.getQsid();
        String quoteValue = riskInfo.getTotalRiskLevel();
        return HexinUtils.isDigital(quote) && HexinUtils.isDigital(quoteValue);
    }

    /**
     * Order matters: every TextView must be looked up before updateProfitLabel and
     * resetCapitalText write to them.
     */
    private void initViews() {
        yunyingList = (ListView) findViewById(R.id.yunying_list);
        yunyingAdapter = new YunyingAdapter();
        yunyingList.setAdapter(yunyingAdapter);

        menuList = (RecyclerView) findViewById(R.id.jiaoyi_menu_list);
        // Column count of the menu grid depends on a presenter feature check.
        int spanCount = CapitalInfoPresenter.hasFeature8891() ? 4 : 5;
        // Both scroll directions are turned off so the grid never scrolls by itself; scrolling is
        // left to this enclosing ScrollView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        menuList.setPadding(0, getResources().getDimensionPixelSize(R.dimen.lj_dimen_20dp), 0, 0);

        menuList.setLayoutManager(gridLayoutManager);
        menuAdapter = new MenuAdapter(presenter.getMenuItems());
        menuList.setAdapter(menuAdapter);

        quanyiRateText = (TextView) findViewById(R.id.quanyi_rate_text);
        capitalDesIcon = (ImageView) findViewById(R.id.capital_zone_des);
        capitalEyeIcon = (ImageView) findViewById(R.id.capital_zone_eye);

        quanyiValueText = (TextView) findViewById(R.id.quanyi_value_text);
        fudongyingkuiValue = (TextView) findViewById(R.id.fudongyingkui_value);
        baozhengjinValue = (TextView) findViewById(R.id.baozhengjin_value);
        keyongValue = (TextView) findViewById(R.id.keyong_value);

        fudongyingkuiText = (TextView) findViewById(R.id.fudongyingkui_text);
        updateProfitLabel();
        capitalDesIcon.setOnClickListener(this);
        capitalEyeIcon.setOnClickListener(this);

        yunyingList.setOnItemClickListener(this);

        downloadLiejinText = (TextView) findViewById(R.id.download_liejin);
        downloadLiejinText.setOnClickListener(this);
        // Starts every figure at "--" until the presenter delivers data.
        resetCapitalText();

    }

    private void updateProfitLabel() {
        // Picks the label of the profit row by feature: the floating-profit text for either
        // feature check, else the position-profit text.
        if (CapitalInfoPresenter.hasFeature8889() || CapitalInfoPresenter.hasFeature8891()) {
            fudongyingkuiText.setText(getResources().getString(R.string.lj_chicanglist_fudongyingkui));
        } else {
            fudongyingkuiText.setText(getResources().getString(R.string.lj_chicanglist_chicangyingkui));
        }
    }

    /**
     * Called on every foreground so a theme switch is picked up; the notifyDataSetChanged calls
     * rebind the rows, whose colours are set inside the adapters.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_212125));
        yunyingList.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_27272c));
        yunyingList.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_1b1b1e)));
        yunyingList.setDividerHeight(1);
        menuAdapter.notifyDataSetChanged();
        yunyingAdapter.notifyDataSetChanged();

        menuList.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_27272c));
        ImageView capitalZoneCardBg = (ImageView) findViewById(R.id.image_item);
        capitalZoneCardBg.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_capital_zone_card));

        capitalDesIcon.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_capital_zone_des));

    }

    @Override
    public void onBackground() {
        // Undoes the listener added in doAfterTransferBtnClick; together with the lines below it
        // mirrors what onForeground and the transfer flow registered.
        BankTradeManager.getInstance().getTradeComponent().removeBankInfoListener(MyCapitalZone.this);
        unregisterAccountListener();
        TradeLimitManager.getInstance().setTradeLimitListener(null);
        TradeLimitManager.getInstance().setResultListener(null);
    }

    @Override
    public void onForeground() {
        applyTheme();
        registerAccountListener();
        // Retries an earlier trade-limit flag upload that failed, before listening again.
        if (TradeLimitManager.getInstance().hasUploadFailed())
            TradeLimitManager.getInstance().uploadTradeLimitFlag();
        TradeLimitManager.getInstance().setTradeLimitListener(this);
        TradeLimitManager.getInstance().setResultListener(this);
    }

    @Override
    public void onRemove() {
        presenter.release();
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public TitleStruct getTitleStruct() {
        // A fresh account-info view is inflated and initialised on each call and placed on the
        // right; title and left view are cleared.
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setTitle(null);
        titleStruct.setLeftView(null);
        AccountInfoLayoutView accountInfoLayoutView = (AccountInfoLayoutView) LayoutInflater.from(getContext()).inflate(R.layout.lj_view_account_info_layout, null);
        accountInfoLayoutView.initData();
        titleStruct.setRightView(accountInfoLayoutView);
        return titleStruct;
    }

    //更新界面
    @Override
    public void setCapitalText(CapitalInfo capitalInfo) {
        // Reset first, so any field that is not numeric shows "--" instead of an older value or
        // the "****" mask.
        resetCapitalText();
        if (capitalInfo == null) {
            return;
        }
        // Kept only for non-null input; a null call leaves the previous capitalInfo in place.
        this.capitalInfo = capitalInfo;

        if (HexinUtils.isNumerical(capitalInfo.totalAsset)) {//权益比例
            // totalAsset "12.5" is formatted into the rate string as "12.5%".
            quanyiRateText.setText(String.format(getResources().getString(R.string.lj_my_capital_quanyi_rate), capitalInfo.totalAsset + "%"));
        }

        if (HexinUtils.isNumerical(capitalInfo.availableCash)) {//权益
            quanyiValueText.setText(HexinUtils.fmtMicrometer(Double.parseDouble(capitalInfo.availableCash)));
            // The parsed cash is handed to the trade-limit manager first, so the prompt check that
            // follows sees the merged result and the new capitalInfo.
            TradeLimitManager.getInstance().mergeResult(-1, Double.parseDouble(capitalInfo.availableCash), 1);
            refreshTradeLimitState();
        }

        if (HexinUtils.isNumerical(capitalInfo.floatProfit)) {//浮动盈亏
            fudongyingkuiValue.setText(HexinUtils.fmtMicrometer(Double.parseDouble(capitalInfo.floatProfit)));
        }

        if (HexinUtils.isNumerical(capitalInfo.marketValue)) {//保证金
            // Shown as an absolute value, so "-300" displays like "300".
            baozhengjinValue.setText(HexinUtils.fmtMicrometer(Math.abs(Double.parseDouble(capitalInfo.marketValue))));
        }

        if (HexinUtils.isNumerical(capitalInfo.dayProfit)) {//可用
            // The row labelled available shows dayProfit.
            keyongValue.setText(HexinUtils.fmtMicrometer(Double.parseDouble(capitalInfo.dayProfit)));
        }
    }

    private void resetCapitalText() {
        quanyiRateText.setText(String.format(getResources().getString(R.string.lj_my_capital_quanyi_rate), "--"));
        quanyiValueText.setText("--");
        fudongyingkuiValue.setText("--");
        baozhengjinValue.setText("--");
        keyongValue.setText("--");
    }

    @Override
    public void hideCapitalText() {
        // Masks every figure; capitalInfo itself is kept.
        quanyiRateText.setText(String.format(getResources().getString(R.string.lj_my_capital_quanyi_rate), "****"));
        quanyiValueText.setText("****");
        fudongyingkuiValue.setText("****");
        baozhengjinValue.setText("****");
        keyongValue.setText("****");
    }

    @Override
    public void toggleEyeBtn(boolean open) {
        if (open) {
            capitalEyeIcon.setImageResource(R.drawable.lj_capital_zone_eye_open);
        } else {
            capitalEyeIcon.setImageResource(R.drawable.lj_capital_zone_eye_close);
        }
    }

    /**
     * Swaps the title bar's left image for the rotating loader; it quietly does nothing if the UI
     * manager, title bar or either view is missing.
     */
    @Override
    public void startRefreshRotate() {
        //开始旋转动画
        BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
            return;
        }
        TitleBar titleBar = uiManager.getTitleBar();
        if (titleBar == null) {
            return;
        }
        ImageView imageView = (ImageView) titleBar.findViewById(R.id.leftImageView);
        RotateLoadingView loadingView = (RotateLoadingView) titleBar.findViewById(R.id.rotateLoadingView);
        if (imageView == null || loadingView == null) {
            return;
        }
        imageView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        loadingView.startRotate();
    }

    /**
     * Reverse of startRefreshRotate with the same silent exits when a view is missing.
     */
    @Override
    public void stopRefreshRotate() {
        //停止旋转动画
        BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
            return;
        }
        TitleBar titleBar = uiManager.getTitleBar();
        if (titleBar == null) {
            return;
        }
        ImageView imageView = (ImageView) titleBar.findViewById(R.id.leftImageView);
        RotateLoadingView loadingView = (RotateLoadingView) titleBar.findViewById(R.id.rotateLoadingView);
        if (imageView == null || loadingView == null) {
            return;
        }
        imageView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        loadingView.stopRotate();
    }

    @Override
    public void showDialog(int dialogId, String title, String content, Object data) {
        final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, getResources().getString(R.string.lj_button_ok));
        if (dialog != null) {
            // The OK handler dismisses the dialog itself.
            dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void doAfterTransferBtnClick() {
        // When the current trade component is an AccountComponent this view registers for bank
        // info and asks for a bind-card check; the answer comes back through updateBankInfo or
        // updateError. Otherwise the transfer info is requested right away.
        if (BankTradeManager.getInstance().getTradeComponent().getCurrentComponent() instanceof AccountComponent) {
            BankTradeManager.getInstance().getTradeComponent().addBankInfoListener(MyCapitalZone.this);
            BankTradeManager.getInstance().getTradeComponent().requestBindCardCheck();
        } else {
            requestBankInfo();
        }
    }

    @Override
    public void showYunYingDataList(List<YunyingItemBean> dataList) {
        if (yunyingAdapter != null) {
            // The adapter holds the given list itself, not a copy.
            yunyingAdapter.setItems(dataList);
            yunyingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(CapitalContract.CapitalPresenter presenter) {

    }

    public int OnNotifyProcess(String s) {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onAddAccount(boolean isDelete) {

    }

    @Override
    public void receive(ResponseData data) {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {

    }

    protected void requestBankInfo() {
        // 请求银证转账信息
        EventActionWithParam request = new EventActionWithParam(1, 11620, 11621);
        MiddlewareProxy.executorAction(request);
    }

    void registerAccountListener() {
        // Only set while in the foreground; onBackground clears it.
        WeituoLoginManager.getInstance().setLoginCallback(this);
    }

    void unregisterAccountListener() {
        WeituoLoginManager.getInstance().clearLoginCallback();
    }


    /**
     * Each of the three clickable views maps to its own presenter action code.
     */
    @Override
    public void onClick(View view) {
        if (view == capitalEyeIcon) {//点击了眼睛
            presenter.onAction(1, null);
        } else if (view == capitalDesIcon) {//点击了说明图标
            presenter.onAction(4, null);
        } else if (view == downloadLiejinText) {//下载猎金
            presenter.onAction(6, null);
        }
    }

    @Override
    public void request() {
        presenter.onRefresh();
    }

    @Override
    public void updateBankInfo() {
        requestBankInfo();//请求银证转账信息
    }

    @Override
    public void updateError() {
        // Posted to this view so the toast is shown on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showWithDuration(getContext(), getResources().getString(R.string.lj_request_bind_bankcard_fail), 2000);
            }
        });
    }

    @Override
    public void onLoginSuccess(ResponseData responseData, boolean logout) {
        presenter.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reported as 1-based, so position 0 is logged as "yunying.1"; this happens even if no
        // bean is found.
        trackYunyingClick(position);
        YunyingItemBean bean = (MycapitalYunyingData.YunyingItemBean) yunyingAdapter.getItem(position);
        // getItem gives null while the list has not been set.
        if (bean != null) {
            presenter.onAction(5, bean);
        }
    }

    private void trackYunyingClick(int position) {
        PageStatistics.reportPage("yunying." + (position + 1), true);
    }

    @Override
    public void onTradeLimitChanged() {
        refreshTradeLimitState();
    }

    @Override
    public void onResultAnalyed() {
        refreshTradeLimitState();
    }


    /**
     * Grid adapter for the presenter's menu items; every cell uses the same layout.
     */
    class MenuAdapter extends QuickAdapter<CapitalMenuBase.MenuItem2> {

        @Override
        protected int getLayoutId(int index) {
            return R.layout.lj_my_capital_zone_menu_item1;
        }

        public MenuAdapter(List<CapitalMenuBase.MenuItem2> mData) {
            super(mData);
        }

        @Override
        protected void convert(VH holder, final CapitalMenuBase.MenuItem2 item, int index) {
            ImageView icon = (ImageView) holder.getView(R.id.item_icon);
            TextView text = (TextView) holder.getView(R.id.item_text);
            // The icon is found at runtime from its resource name in the app package;
            // Resources.getIdentifier returns 0 when no drawable has that name.
            int drawable = getContext().getResources().getIdentifier(item.icon, "drawable", MiddlewareProxy.getPackageName());
            icon.setImageResource(
                    ThemeManager.getDrawableRes(getContext(), drawable)
            );
            text.setText(item.name);
            text.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));

            // A cell click passes its item to the presenter with action code 0.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onAction(0, item);
                }
            });
        }
    }

    /**
     * List adapter for the promo items; it holds the list last given to setItems, and the list is
     * only shown after notifyDataSetChanged.
     */
    class YunyingAdapter extends BaseAdapter {
        private List<YunyingItemBean> items;

        public void setItems(List<YunyingItemBean> dataList) {
            this.items = dataList;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused; only a missing one is inflated.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.lj_my_capital_zone_yunying_list_item, null);
            }
            MycapitalYunyingData.YunyingItemBean bean = items.get(i);
            TextView text = (TextView) view.findViewById(R.id.yunying_item_title);
            text.setText(bean.title);
            // Colours are set on every bind so rebinding after a theme change takes the new theme.
            text.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
            text = (TextView) view.findViewById(R.id.yungying_item_des);
            text.setText(bean.introduction);
            text.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_aaaaaa));

            ImageView icon = (ImageView) view.findViewById(R.id.icon_arrow);
            icon.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_capital_yunyin_arrow));
            return view;
        }

    }

}
