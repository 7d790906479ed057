/*
 * Builds a trade settings page of rows for trade info, trade index, bank rebinding and sign-out.
 * It also has two switches: one stores the position-line flag in preferences, and one mirrors
 * whether the current account has a fingerprint binding. onFinishInflate binds rows and switches
 * first, then themes them, then decides which optional rows to show, because the later steps read
 * fields the first step assigns. A single onClick dispatches row taps by view id to page jumps,
 * browser pages and confirm dialogs, most of them with a statistics report. The fingerprint switch
 * follows user toggles and is re-read from FingerprintBindingStore each time the page returns to
 * the foreground.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.risk.RiskLevelInfoManager;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.HXSwitchButton;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintLoginManager;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.storage.PreferenceStore;
import com.calrenor.hexin.util.jump.PageJumper;

public class TradeSetting extends LinearLayout implements View.OnClickListener, ComponentContainer {

    /**
     * 交易信息
     */
    private RelativeLayout rlTradeInfo;

    /**
     * 退出登录
     */
    private RelativeLayout rlExit;

    /**
     * 持仓线开关
     */
    private HXSwitchButton conditionSwitch;

    /**
     * 交易指数
     */
    private RelativeLayout rlTradeIndex;

    /**
     * 更换绑定
     */
    private RelativeLayout rlChangeBank;

    /** 指纹开关设置 */
    private RelativeLayout rlFinger;

    /** 指纹开关 */
    private HXSwitchButton fingerSwitch;

    /**
     * Kept as a field, unlike the sign-out dialog, so that onComponentContainerForeground can tell
     * whether the unbind confirmation is still open.
     */
    private CustomDialog fingerDialog;

    public TradeSetting(Context context) {
        super(context);
    }

    public TradeSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initSwitches assigns rlTradeIndex and rlChangeBank, which initTradeIndex and
        // initChangeBankBind dereference, so it must run first.
        initSwitches();
        applyTheme();
        initTradeIndex();
        initChangeBankBind();
    }

    /**
     * 初始化更换银行绑定
     */
    private void initChangeBankBind() {
        // The row and its divider are only made visible here. For other account types they keep
        // the layout's visibility and the row gets no click listener.
        if (GoldContractUtils.isAccountType("8888")) {
            rlChangeBank.setVisibility(View.VISIBLE);
            rlChangeBank.setOnClickListener(this);
            findViewById(R.id.divider4).setVisibility(View.VISIBLE);
        }
    }

    private void initSwitches() {
        rlTradeInfo = (RelativeLayout) findViewById(R.id.rl_tradeInfoSetting);
        rlTradeInfo.setOnClickListener(this);

        rlExit = (RelativeLayout) findViewById(R.id.rl_exit);
        rlExit.setOnClickListener(this);

        rlTradeIndex = (RelativeLayout) findViewById(R.id.rl_jiaoyizhishu);
        rlTradeIndex.setOnClickListener(this);

        // 开关:持仓线
        conditionSwitch = (HXSwitchButton) findViewById(R.id.condition_switch);
        // Starts from the stored flag, which defaults to on when nothing has been saved.
        conditionSwitch.setChecked(getChiCangLineState());
        conditionSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {

            @Override
            public void onCheckedChanged(HXSwitchButton switchButton, boolean isChecked) {
                // Each toggle is reported and then written straight to preferences; nothing else
                // holds the flag.
                reportChiCangLine(isChecked);
                setChiCangLineState(isChecked);
            }
        });

        // 更换绑定
        rlChangeBank = (RelativeLayout) findViewById(R.id.rl_changeBankBind);

        initFingerprint();
    }

    private void initFingerprint() {
        rlFinger = (RelativeLayout) findViewById(R.id.rl_fingerSetting);
        // When fingerprint login cannot be used, the row and its divider are hidden and
        // fingerSwitch stays null, which is why every later use checks it for null.
        if (!FingerprintLoginManager.getInstance().isFingerprintUsable()) {
            rlFinger.setVisibility(View.GONE);
            findViewById(R.id.divider7).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider7).setVisibility(View.VISIBLE);
            rlFinger.setVisibility(View.VISIBLE);
            fingerSwitch = (HXSwitchButton) findViewById(R.id.finger_condition_switch);
            boolean hasBinding = FingerprintBindingStore.getInstance().hasBindingForCurrentAccount();
            // The switch reflects the stored binding for the current account, not a saved
            // preference.
            fingerSwitch.setChecked(hasBinding);

            fingerSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
                @Override
                public void onCheckedChanged(HXSwitchButton switchButton, boolean isChecked) {
                    // Turning the switch on without a binding opens the fingerprint page, and the
                    // switch stays on until the next foreground re-reads the store. Turning it off
                    // while a binding exists asks for confirmation. A toggle that already matches
                    // the store does nothing.
                    if (isChecked) {
                        boolean hasBinding = FingerprintBindingStore.getInstance().hasBindingForCurrentAccount();
                        if (!hasBinding) {
                            openFingerprintPage();
                        }
                    } else {
                        boolean isBinding = FingerprintBindingStore.getInstance().hasBindingForCurrentAccount();
                        if (isBinding) {
                            showUnbindFingerprintDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * 指纹解绑确认弹框
     */
    private void showUnbindFingerprintDialog() {
        String title = getContext().getResources().getString(R.string.lj_revise_notice);
        String content = getContext().getResources().getString(R.string.lj_finger_unbind);
        String ok = getContext().getResources().getString(R.string.lj_button_ok);
        String cancel = getContext().getResources().getString(R.string.lj_button_cancel);

        // The factory takes cancel before ok. If it returns null, no dialog appears and the switch
        // keeps its toggled-off state.
        fingerDialog = DialogFactory.createConfirmDialog(getContext(),
                title, content, cancel, ok);
        if (fingerDialog == null) return;

        Button okBtn = (Button) fingerDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fingerDialog != null) {
                    fingerDialog.dismiss();
                }
                String userId = MiddlewareProxy.getUserId();
                WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
                // Removes the binding for the current user and latest account, then forces the
                // switch off to match.
                FingerprintBindingStore.getInstance().removeBinding(userId, account);
                if (fingerSwitch != null) {
                    fingerSwitch.setChecked(false);
                }
            }
        });
        Button cancelBtn = (Button) fingerDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fingerDialog != null) {
                    fingerDialog.dismiss();
                }
                if (fingerSwitch != null) {
                    // Cancelling puts the switch back on, since the binding is still stored.
                    fingerSwitch.setChecked(true);
                }
            }
        });
        // The dialog is not cancellable, so only its two buttons can settle the switch.
        fingerDialog.setCancelable(false);
        fingerDialog.show();
    }

    /**
     * 打开指纹登录
     */
    private void openFingerprintPage() {
        MiddlewareProxy.executorAction(new PageRequest(1, 12034));
    }

    private void applyTheme() {
        // themeView背景色
        setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_f5f5f5_212125));
        int lineColor = ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42);
        int textColor = ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd);

        findViewById(R.id.divider2).setBackgroundColor(lineColor);
        findViewById(R.id.divider3).setBackgroundColor(lineColor);
        findViewById(R.id.divider4).setBackgroundColor(lineColor);
        findViewById(R.id.divider5).setBackgroundColor(lineColor);
        findViewById(R.id.divider6).setBackgroundColor(lineColor);
        findViewById(R.id.divider7).setBackgroundColor(lineColor);
        // Every row gets the item background, including rows that are hidden later.
        for (int row : new int[] {R.id.rl_chicangLine, R.id.rl_fingerSetting, R.id.rl_tradeInfoSetting,
                R.id.rl_jiaoyizhishu, R.id.rl_changeBankBind, R.id.rl_exit}) {
            findViewById(row).setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.lj_selector_trade_info_setting_item_bg));
        }

        ((TextView) findViewById(R.id.chicangLineTextView)).setTextColor(textColor);
        ((TextView) findViewById(R.id.tradeInfoTextView)).setTextColor(textColor);
        ((TextView) findViewById(R.id.exitTextView)).setTextColor(textColor);
        ((TextView) findViewById(R.id.jiaoyizhishu_tv)).setTextColor(textColor);
        ((TextView) findViewById(R.id.changeBankBindText)).setTextColor(textColor);
        ((TextView) findViewById(R.id.fingerText)).setTextColor(textColor);
    }

    private void initTradeIndex() {
        if (RiskLevelInfoManager.getInstance().getReviseShown()) {
            rlTradeIndex.setVisibility(View.VISIBLE);
        } else {
            rlTradeIndex.setVisibility(View.GONE);
        }
    }

    // 获取持仓线开关状态，默认是开
    private boolean getChiCangLineState() {
        // Returns true when no value is stored under that file and key.
        return PreferenceStore.getBoolean("sp_chicang_line_state", "sp_key_chicang_line_state",
                true);
    }

    // 持仓线设置开或关
    private void setChiCangLineState(boolean isOpened) {
        PreferenceStore.putBoolean("sp_chicang_line_state", "sp_key_chicang_line_state",
                isOpened);
    }

    /**
     * 交易管理-持仓线：开关统计
     */
    private void reportChiCangLine(boolean isOpen) {
        // Builds the event name from the new state; for example, turning the switch on reports
        // jiaoyi_guanli_chicangxian.open.
        PageStatistics.reportPage(("jiaoyi_guanli" + (isOpen ? "_chicangxian.open"
                : "_chicangxian.close")), false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_tradeInfoSetting) {
            // 交易信息设置
            openTradeInfo();
        } else if (view.getId() == R.id.rl_exit) {
            // 退出
            showExitDialog();
        } else if (view.getId() == R.id.rl_jiaoyizhishu) {
            // Reported before the branch, so the tap is counted whether the revise dialog or the
            // risk page opens.
            reportTradeIndex("zhishu", 2804);
            // While a revise is pending, its dialog is shown instead of the risk index page.
            if (RiskLevelInfoManager.getInstance().getRevisePending()) {
                RiskLevelInfoManager.getInstance().showReviseDialog(getContext());
            } else {
                showTradeIndexRisk();
            }
        } else if (view.getId() == R.id.rl_changeBankBind) {
            // The report is sent even when there is no latest account and onChangeBankBind
            // therefore does nothing.
            onChangeBankBind();
            reportChangeBank();
        }
    }

    /**
     * 换绑埋点
     */
    private void reportChangeBank() {
        PageStatistics.reportPage("huanbang", true);
    }

    /**
     * 换绑
     */
    private void onChangeBankBind() {
        // With no latest account the tap has no effect. Otherwise the account number is put into
        // the format string resource to build the payload for the browser page.
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        if (account != null) {
            String payload = String.format(ResourceHelper.getString(R.string.lj_allalia_change_bank_bind),
                    account.getAccount());
            String title = getResources().getString(R.string.lj_trade_info_setting_change_bank_binding);
            WeituoUiHelper.openBrowserPage(payload, title);
        }
    }

    /** 
     * 打开风险指数页面
     */
    private void showTradeIndexRisk() {
        String url = ResourceHelper.getString(R.string.lj_trade_index_url);
        String title = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_trade_setting_fengxian_zhishu);
        PageJumper.jumpToBrowser(url, title, 2808);
    }

    /**
     * 埋点统计：带页面id
     */
    private void reportTradeIndex(String value, int pageId) {
        // The page id is sent as a string; for example, 2804 becomes "2804".
        PageStatistics.report(value, new StatisticsParam("" + pageId), true);
    }

    /**
     * 埋点统计：退出
     */
    private void reportExit() {
        PageStatistics.reportPage("tuichu", true);
    }

    /**
     * 打开交易信息设置页面
     */
    private void openTradeInfo() {
        MiddlewareProxy.executorAction(new PageRequest(1, 10003));
    }

    /**
     * 退出
     */
    private void showExitDialog() {
        String title = getContext().getResources().getString(R.string.lj_notice);
        String content = getContext().getResources().getString(R.string.lj_trade_exit_confirm);
        String ok = getContext().getResources().getString(R.string.lj_button_ok);
        String cancel = getContext().getResources().getString(R.string.lj_button_cancel);

        // Local and final so the inner listeners can reach it; unlike fingerDialog, it is not
        // checked on foreground.
        final Dialog exitDialog = DialogFactory
                .createConfirmDialog(getContext(), title, content, cancel, ok);
        if (exitDialog == null) return;

        Button okBtn = (Button) exitDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                // OK dismisses the dialog, reports, and then exits the account; cancel only
                // dismisses.
                reportExit();
                WeituoAccountManager.getInstance().exitAccount();
            }
        });
        Button cancelBtn = (Button) exitDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
        exitDialog.show();
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setMiddleView(createTitleView(getContext()));
        return titleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    /**
     * Builds the centred middle view of the title bar with empty text. A long press on it opens a
     * page through MiddlewareProxy and consumes the event.
     */
    private View createTitleView(Context context) {
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setId(R.id.title_bar_middle);
        LayoutParams layoutParams = new LayoutParams(context.getResources().getDimensionPixelSize(
                R.dimen.lj_titlebar_height), LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = context.getResources().getDimensionPixelSize(
                R.dimen.lj_titlebar_left_width);
        titleView.setLayoutParams(layoutParams);

        titleView.setClickable(true);
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MiddlewareProxy.executorAction(new PageRequest(1, 10001));
                return true;
            }
        });

        titleView.setText("");
        return titleView;
    }

    @Override
    public void onComponentContainerForeground() {
        // While the unbind confirmation is open, the switch is left alone so that the dialog's
        // buttons decide its state.
        if ((fingerDialog != null && fingerDialog.isShowing())) {
            return;
        }

        // Otherwise the switch is reset from the store, which also undoes a switch left on after
        // the fingerprint page was opened without completing a binding.
        if (fingerSwitch != null && fingerSwitch.getVisibility() == View.VISIBLE) {
            boolean hasBinding = FingerprintBindingStore.getInstance().hasBindingForCurrentAccount();
            fingerSwitch.setChecked(hasBinding);
        }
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
