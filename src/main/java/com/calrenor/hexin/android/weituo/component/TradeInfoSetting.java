/*
 * Trade settings page that shows the masked number of the latest trading account and two rows that
 * open the change-trade-password and change-capital-password pages through page requests. Views
 * are found and themed once when the layout is inflated; each time the container comes to the
 * foreground the account type is checked again to hide the capital-password row and pick the
 * trade-password label.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

/**
 * 交易信息设置
 */

public class TradeInfoSetting extends LinearLayout implements View.OnClickListener, ComponentContainer {
    private RelativeLayout changeTradePwdItem;
    private RelativeLayout changeCapitalPwdItem;
    private TextView tradeAccountText;
    private TextView changeTradePwdText;

    public TradeInfoSetting(Context context) {
        super(context);
    }

    public TradeInfoSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        applyTheme();
    }

    private void initViews() {
        changeTradePwdItem = (RelativeLayout) findViewById(R.id.rl_changeTradePwd);
        changeTradePwdItem.setOnClickListener(this);
        changeCapitalPwdItem = (RelativeLayout) findViewById(R.id.rl_changeCapitalPwd);
        changeCapitalPwdItem.setOnClickListener(this);
        tradeAccountText = (TextView) findViewById(R.id.tv_tradeAccount);
        changeTradePwdText = (TextView) findViewById(R.id.tv_changeTradePwd);
        // The masked number is set only when there is a latest account with a non-null number;
        // otherwise the text keeps its layout value.
        WeituoAccount latestAccount = WeituoAccountManager.getInstance().getLatestAccount();
        if (latestAccount != null) {
            String account = latestAccount.getAccount();
            if (account != null) {
                tradeAccountText.setText(WeituoAccount.maskAccount(account));
            }
        }
    }

    /**
     * Runs only from onFinishInflate, so colours are not refreshed when the page returns to the
     * foreground.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_212125));
        int titleColor = ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd);
        findViewById(R.id.rl_tradeAccount).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_27272c));
        findViewById(R.id.rl_changeTradePwd).setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_selector_trade_info_setting_item_bg));
        findViewById(R.id.rl_changeCapitalPwd).setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_selector_trade_info_setting_item_bg));

        ((TextView) findViewById(R.id.accountHintTextView)).setTextColor(titleColor);
        tradeAccountText.setTextColor(titleColor);
        changeTradePwdText.setTextColor(titleColor);
        ((TextView) findViewById(R.id.tv_changeCapitalPwd)).setTextColor(titleColor);

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so only the two password rows react.
        if (v.getId() == R.id.rl_changeTradePwd) {
            requestChangeTradePwd();
        } else if (v.getId() == R.id.rl_changeCapitalPwd) {
            requestChangeCapitalPwd();
        }
    }

    protected void requestChangeTradePwd() {
        // Page request for the change-trade-password page.
        PageRequest pageRequest = new PageRequest(1, 11625);
        MiddlewareProxy.executorAction(pageRequest);
    }

    private void requestChangeCapitalPwd() {
        // Page request for the change-capital-password page.
        PageRequest pageRequest = new PageRequest(1, 11626);
        MiddlewareProxy.executorAction(pageRequest);
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        updateCapitalPwdLabel();
    }

    /**
     * For an account where isSpbAccount is true the capital-password row is hidden and the trade
     * row gets the alternate password label; other accounts get the row back and the normal
     * trade-password label, so switching account types between visits is handled.
     */
    private void updateCapitalPwdLabel() {
        boolean isSpbAccount = GoldContractUtils.isSpbAccount();
        changeCapitalPwdItem.setVisibility(isSpbAccount?View.GONE:View.VISIBLE);
        changeTradePwdText.setText(isSpbAccount?getResources().getString(R.string.lj_trade_info_setting_change_liejintrade_password):getResources().getString(R.string.lj_trade_info_setting_change_trade_password));
    }

    @Override
    public TitleStruct getTitleStruct() {
        // No title struct is given to the container.
        return null;
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }
}
