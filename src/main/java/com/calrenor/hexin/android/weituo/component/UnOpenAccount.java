/*
 * Shows a screen for users without an opened trade account, with an open-account button, a login
 * link and a download link. On every foreground and after every account sync callback,
 * refreshState decides whether to jump to login or the account list, or to stay and label the
 * button for opening or activating an account. Going to login or the account list sets
 * loginPending, which makes the background handlers leave runtime data alone; the next foreground
 * clears it. The sync listener is added when the views are inflated and removed when the container
 * is removed.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoYybInfoManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class UnOpenAccount extends RelativeLayout
        implements View.OnClickListener, ComponentContainer, WeituoYybInfoManager.SyncListener {
    private final String logTag = "UnOpenAccount";

    private Button openAccountBtn;

    private TextView loginText;

    private TextView downloadText;

    /**
     * Set by each jump to login or the account list and cleared on foreground. While it is true,
     * onComponentContainerBackground skips both runtime-state updates.
     */
    private boolean loginPending = false;

    /**
     * Never reset, so a temporary user is sent to login automatically only on this instance's
     * first refreshState, whether foreground or a sync triggered it.
     */
    private int retryCount = 0;// 功能可用时 refreshState() 的执行次数

    public UnOpenAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnOpenAccount(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        setBackgroundColor(getContext().getResources().getColor(
                R.color.lj_guijinshu_global_bg));

        openAccountBtn = (Button) findViewById(R.id.openAccountBtn);
        openAccountBtn.setOnClickListener(this);

        loginText = (TextView) findViewById(R.id.gotologin);
        loginText.setOnClickListener(this);

        downloadText = (TextView) findViewById(R.id.download_liejin);
        downloadText.setOnClickListener(this);
        // Pairs with removeSyncListener in onComponentContainerRemove.
        WeituoAccountManager.getInstance().addSyncListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == openAccountBtn) {
            onOpenAccountClick();
        } else if (v == loginText) {
            onLoginClick();
        } else if (v == downloadText) {
            PageStatistics.reportPage("download.unlogin", true);// 统计下载
            MiddlewareProxy.downLoadLiejin(getContext());
        }
    }

    /**
     * 点击开户按钮
     */
    private void onOpenAccountClick() {
        // A temporary user is sent to login instead of opening an account.
        if (MiddlewareProxy.isUserInfoTemp()) {
            gotoLogin();
        } else {
            // Whether the button means activation is read back from its label, which refreshState
            // sets, so the two label strings must stay distinct.
            boolean isQJH = TextUtils.equals(openAccountBtn.getText().toString(),
                    getResources().getString(R.string.lj_account_active_str));
            reportOpenAccount(isQJH);
            openAccountPage(isQJH);
        }
    }

    /**
     * 埋点
     * @param isQJH 按钮是否显示为激活账户
     */
    private void reportOpenAccount(boolean isQJH) {
        String xydm = isQJH ? "qjh" : "kaihu";
        PageStatistics.report(xydm, new StatisticsParam("2804"), true);
    }

    private void reportEvent(int requsetid, String xydm) {
        PageStatistics.report(xydm, new StatisticsParam("" + requsetid), true);
    }

    /**
     * 执行开户，打开开户页面
     * @param isQJH 按钮是否显示为激活账户
     */
    private void openAccountPage(boolean isQJH) {
        String title = getResources().getString(R.string.lj_lgt_kaihu_title);
        String url = ResourceHelper.getString(R.string.lj_open_gold_account);

        PageRequest request = new PageRequest(1, 2998);
        request.setPayload(new ResultRequest(19,
                CommonBrowserLayout.createCommonBrowserEnity(title, url, "no")));
        // A blocking request whose payload wraps the browser entity in a ResultRequest.
        request.setBlocking(true);
        MiddlewareProxy.executorAction(request);
    }

    private void onLoginClick() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            gotoLogin();
        } else {
            reportEvent(11601, "tjzh");
            gotoAccountListOrLogin(true);
        }
    }

    /**
     * 有帐号时跳转到帐号列表页，否则按需跳转到登录页
     */
    private void gotoAccountListOrLogin(boolean isFindAccount) {
        // Set before the count check, so with no visible accounts and isFindAccount false nothing
        // opens but loginPending is still set to true.
        loginPending = true;
        int count = WeituoAccountManager.getInstance().getVisibleAccounts().size();
        if (count > 0) {
            Log.i(logTag, logTag + " goto:" + "accountlist");
            MiddlewareProxy.executorAction(new PageRequest(1, 11630));
        } else if (isFindAccount) {
            Log.i(logTag, logTag + " goto:" + "login");
            MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        }
    }

    private void gotoOpenAccountGuide() {
        MiddlewareProxy.executorAction(new PageRequest(1, 11603));
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setTitleBarVisible(false);
        return titleStruct;
    }

    @Override
    public void onComponentContainerForeground() {
        MiddlewareProxy.setTitleBGRes(false);
        loginPending = false;
        refreshState();
    }

    private void refreshState() {
        View bottomView = findViewById(R.id.account_active_tip);
        // Resets the tip and the label first, so each run starts from the plain open-account
        // state.
        bottomView.setVisibility(View.GONE);
        openAccountBtn.setText(getResources().getString(R.string.lj_open_account));

        // When the feature is unavailable, the guide page opens instead and retryCount does not
        // advance.
        if (VersionControlManager.isFeatureAvailable()) {
            retryCount++;
            if (MiddlewareProxy.isUserInfoTemp()) {
                if (retryCount == 1) {// 第一次，自动跳转，以后均不会自动跳转
                    gotoLogin();
                }
            } else {
                Log.i(logTag, logTag + " isAlreadyOpenedTradeAccount():"
                        + hasTradeAccount());
                if (hasTradeAccount() && !MiddlewareProxy.isUserInfoTemp()) {
                    gotoAccountListOrLogin(false);// 有帐号：跳转到帐号列表页
                } else {
                    // Flag 1 shows the activation tip and label, and any other value keeps the
                    // open-account label. Flag 2 also calls gotoAccountListOrLogin(false), but
                    // this branch is reached only when hasTradeAccount() was false, so that call
                    // opens nothing unless the account list has changed in between.
                    int flag = GoldContractUtils.getSpbActiveFlag();
                    boolean isSpbActive = (flag == 1);
                    bottomView.setVisibility(isSpbActive ? View.VISIBLE : View.GONE);

                    if (isSpbActive) {
                        reportEvent(2804, "showqjh");
                        openAccountBtn.setText(getResources().getString(
                                R.string.lj_account_active_str));

                    } else {
                        openAccountBtn.setText(getResources().getString(
                                R.string.lj_open_account));
                    }

                    if (flag == 2 && !MiddlewareProxy.isUserInfoTemp()) {
                        gotoAccountListOrLogin(false);// 有帐号时跳转到账号列表页
                    }
                }
            }

        } else {
            gotoOpenAccountGuide();
        }
    }

    /**
     * 有无交易账号
     */
    private boolean hasTradeAccount() {
        return WeituoAccountManager.getInstance().getVisibleAccounts().size() > 0;
    }

    private void gotoLogin() {
        loginPending = true;
        MiddlewareProxy.gotoThsLoginPage();
    }

    @Override
    public void onComponentContainerBackground() {
        saveRuntimeData();
        resetRuntimeState();
    }

    private void saveRuntimeData() {
        // Skipped while a jump to login or the account list is pending.
        if (loginPending) return;

        RuntimeDataManager.setPausedAndUpdated(false, false);
    }

    private void resetRuntimeState() {
        if (loginPending) return;

        RuntimeDataManager runtimeMgr = MiddlewareProxy.getmRuntimeDataManager();
        if (null != runtimeMgr) {
            runtimeMgr.setRefreshing(false);
        }
    }

    @Override
    public void onComponentContainerRemove() {
        WeituoAccountManager.getInstance().removeSyncListener(this);
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onUdataSyncSuccess() {
        Log.i(logTag, logTag + " onUdataSyncSuccess!");
        // Each successful sync reruns the decision, which also advances retryCount.
        refreshState();
    }
}
