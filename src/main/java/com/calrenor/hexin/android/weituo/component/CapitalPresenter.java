/*
 * Drives the capital panel: it picks a data provider by feature flag, turns provider callbacks
 * into messages on a main-looper handler, merges partial capital snapshots and reacts to view
 * events. loadData gives the provider a listener that posts data as code 0 and notices as code 1.
 * CapitalHandler then stops the refresh spinner and either merges the new data into capitalData,
 * showing it unless hidden, or shows a dialog. onEvent and the handler share the hidden flag and
 * the merged snapshot. A refresh event reruns loadData at most once per three seconds, with a
 * 20-second timeout that stops the spinner.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calrenor.hexin.android.component.config.VersionControlConfig;
import com.calrenor.hexin.android.resource.ResourceStrings;
import com.calrenor.hexin.android.statistics.StatisticsHelper;
import com.calrenor.hexin.android.statistics.StatisticsParam;
import com.calrenor.hexin.android.weituo.WeituoAccountHelper;
import com.calrenor.hexin.android.weituo.WeituoFilter;
import com.calrenor.hexin.android.weituo.WeituoRuntime;
import com.calrenor.hexin.android.weituo.account.AccountCallbacks;
import com.calrenor.hexin.android.weituo.account.AccountInfo;
import com.calrenor.hexin.android.weituo.account.AccountManager;
import com.calrenor.hexin.android.weituo.jsonbean.MycapitalYunyingData;
import com.calrenor.hexin.android.weituo.web.WebPageLauncher;
import com.calrenor.hexin.app.event.action.PageAction;
import com.calrenor.hexin.app.event.action.SubPageAction;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.web.WebJumpHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.NoticeStruct;

/**
 * Capital的数据界面控制类
 *
 * <p>8888产品使用 {@link ChiCangCapitalMenu} 获取数据，其余使用 {@link DefaultCapitalMenu}
 */
public class CapitalPresenter implements CapitalContract.CapitalPresenterApi {

    /**
     * Minimum gap, in milliseconds, between two accepted refresh events.
     */
    private final long refreshInterval = 3000L;

    private final CapitalContract.CapitalView view;

    /**
     * 资金菜单数据获取类
     */
    private final CapitalMenu menuProvider;

    /**
     * Bound to the main looper, so provider results posted from any thread reach the view on the
     * main thread; the same instance is passed to the provider.
     */
    private CapitalHandler handler;
    private long lastRefreshTime = 0L;
    /**
     * Latest merged snapshot; it starts null and is shown again when the eye toggle turns display
     * back on.
     */
    private CapitalData capitalData;
    /**
     * Starts false, so capital text is shown until the first toggle.
     */
    private boolean capitalHidden;

    public CapitalPresenter(CapitalContract.CapitalView view) {
        // The handler must exist before the provider is built, because both provider constructors
        // take it.
        this.handler = new CapitalHandler(Looper.getMainLooper());
        this.view = HexinUtils.checkNotNull(view);

        // Feature "8888" selects the holdings-based provider; every other case uses the default
        // one.
        if (isFeature8888Enabled()) {
            this.menuProvider = new ChiCangCapitalMenu(handler);
        } else {
            this.menuProvider = new DefaultCapitalMenu(handler);
        }
    }

    @Override
    public void loadData() {
        // Each call passes a fresh listener; null data and null notices are dropped instead of
        // being posted.
        menuProvider.loadCapitalData(new CapitalMenu.CapitalDataListener() {
            @Override
            public void onCapitalData(CapitalData data) {
                if (data != null) {
                    // Message codes must match CapitalHandler: 0 carries CapitalData and 1 carries
                    // NoticeStruct.
                    Message message = handler.obtainMessage();
                    message.obj = data;
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onNotice(NoticeStruct noticeStruct) {
                if (noticeStruct != null) {
                    Message message = handler.obtainMessage();
                    message.obj = noticeStruct;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public List<CapitalMenu.MenuItem2> getMenuItems() {
        // Filters into a new list, leaving the shared static list unchanged. For example, with
        // stop-profit disabled the pageId 4302 item is skipped, and with feature 8889, 8890 or
        // 8891 on the pageId 11637 item is skipped.
        List<CapitalMenu.MenuItem2> menuItems = menuProvider.getMenuItems();

        List<CapitalMenu.MenuItem2> temp = new ArrayList<>();
        for (CapitalMenu.MenuItem2 menuItem : menuItems) {
            // 止盈止损未开放时不显示
            if (!VersionControlConfig.isZhiYingZhiSunEnabled() && menuItem.pageId == 4302) {
                continue;
            }

            // 8889、8890、8891产品没有每日结单
            if (menuItem.pageId == 11637) {
                if (isFeature8889Enabled() || isFeature8890Enabled() || isFeature8891Enabled()) {
                    continue;
                }
            }
            temp.add(menuItem);
        }

        return temp;
    }

    @Override
    public void openCapitalDetail() {
        // The runtime is prepared first, then sub-page 11633 of page 11605 is opened without
        // animation and with refresh.
        WeituoRuntime.getInstance().prepareCapitalDetail();
        PageAction action = new SubPageAction(1, 11605, 11633);
        action.setNeedAnimation(false);
        action.setNeedRefresh(true);
        MiddlewareProxy.executorAction(action);
    }

    @Override
    public void onEvent(int eventType, Object data) {

        // Event codes: 1 toggles the eye, 0 is a menu click carrying a MenuItem2, 3 refreshes, 4
        // opens help, 5 opens an operations item and 6 starts a download; any other code does
        // nothing.
        if (eventType == 1) {
            // 隐藏/显示按钮
            capitalHidden = !capitalHidden;
            if (capitalHidden) {
                view.hideCapitalText();
            } else {
                // Shows the last merged snapshot again, which is still null if no data has
                // arrived.
                view.setCapitalText(capitalData);
            }
            // The eye button state is the inverse of the hidden flag.
            view.toggleEyeBtn(!capitalHidden);

            updateEyeState(capitalHidden);
        } else if (eventType == 0) {
            // 菜单项按钮
            if (data instanceof CapitalMenu.MenuItem2) {
                CapitalMenu.MenuItem2 menuItem = ((CapitalMenu.MenuItem2) data);

                // Dispatch is by pageId; an unmatched pageId, or data that is not a MenuItem2,
                // does nothing.
                switch (menuItem.pageId) {
                    case 11620:     // 入金
                    {
                        // 统计入金按钮的点击事件
                        trackPage("churujin", 11620);

                        // The transfer action itself is left to the view.
                        view.doAfterTransferBtnClick();
                    }
                    break;
                    // Tracked under id 11610, which is the same sub-page that openTransactionQuery
                    // opens.
                    case 11609: {
                        // 统计交易查询按钮的点击事件
                        trackPage("jiaoyichaxun", 11610);
                        // 交易查询
                        openTransactionQuery();
                    }
                    break;
                    case 10002: {
                        // 交易管理
                        trackTradeManage();
                        openTradeHistory();
                    }
                    break;
                    case 4302: {
                        // 统计止盈止损按钮的点击事件
                        trackStopProfit();
                        // 已开户时进入“止盈止损”页面
                        checkAccountAndOpenProfit();
                    }
                    break;
                    case 11637: {
                        // 统计日结单点击事件
                        trackDailyJournal();
                        // 打开结单
                        openStatementPage();
                    }
                    break;
                    case 11636: {
                        trackDiyanfangxiang();
                        openDiyanfeiPage();
                    }
                    break;
                }
            }
        } else if (eventType == 3) {
            // 数据刷新按钮
            if (System.currentTimeMillis() - lastRefreshTime < refreshInterval) {
                // 3秒内不允许多次刷新
                return;
            }
            // Only an accepted refresh moves the timestamp. For example, if the last accepted
            // refresh was at 10000 ms, a tap at 12000 ms is ignored (2000 < 3000) and a tap at
            // 13000 ms goes through.
            lastRefreshTime = System.currentTimeMillis();

            // 统计刷新按钮的点击事件
            trackRefresh();

            // 刷新数据
            loadData();
            // The spinner stops on the next handled message or, if none comes, when the timeout
            // below fires.
            view.startRefreshRotate();

            if (handler != null) {
                // Removing first keeps a single pending timeout, so repeated refreshes restart the
                // 20-second window instead of stacking.
                handler.removeCallbacks(refreshTimeoutRunnable);
                handler.postDelayed(refreshTimeoutRunnable, refreshTimeout);
            }

        } else if (eventType == 4) {
            // 统计说明按钮的点击事件
            trackShuoming();
            openHelp();
        } else if (eventType == 5) { // 点击运营位
            if (data instanceof MycapitalYunyingData.YunyingItemBean) {
                MycapitalYunyingData.YunyingItemBean yunyingItemBean = (MycapitalYunyingData.YunyingItemBean) data;
                // Opens the item's url with its title; the number is passed as given.
                WebJumpHelper.jump(yunyingItemBean.url, yunyingItemBean.title, 2804);
            }
        } else if (eventType == 6) {
            // 下载的点击事件 统计点击事件
            StatisticsHelper.trackClick("download.my", true);
            MiddlewareProxy.downLoadLiejin(MiddlewareProxy.getCurrentActivity());
        }
    }

    /**
     * 打开递延费页面
     */
    private void openDiyanfeiPage() {
        String title = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_fee_diyan_fangxiang_title);
        WebPageLauncher.openWebPage(ResourceStrings.getString(R.string.lj_diyanfei_url_page), title);
    }

    /**
     * 统计递延方向按钮的点击事件
     */
    private void trackDiyanfangxiang() {
        StatisticsHelper.trackClick("diyanfangxiang", true);
    }

    /**
     * 打开结单页面
     */
    private void openStatementPage() {
        // Without a current account nothing opens; otherwise the account's user id is formatted
        // into the statement URL template.
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        if (accountInfo != null) {
            String title = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_statement_page_title);
            WebPageLauncher.openWebPageWithFlag(String.format(ResourceStrings.getString(R.string.lj_statement_page_url), accountInfo.getUserId()), title, true);
        }
    }

    /**
     * 统计“隐藏/显示”按钮的点击事件
     */
    private void updateEyeState(boolean hidden) {
        // Called with the state after the toggle, so the tracked target names the action just
        // taken.
        String target = hidden ? "yincang" : "yincang.zhanxian";
        StatisticsHelper.trackClick(target, true);
    }

    /**
     * 统计“说明”按钮的点击事件
     */
    private void trackShuoming() {
        StatisticsHelper.trackClick("shuoming", true);
    }

    /**
     * 统计“日结单”按钮的点击事件
     */
    private void trackDailyJournal() {
        StatisticsHelper.trackClick("rijiedan", true);
    }

    /**
     * 打开帮助页
     */
    private void openHelp() {
        PageAction helpAction = new PageAction(1, 11635);
        MiddlewareProxy.executorAction(helpAction);
    }

    /**
     * 统计“刷新”按钮的点击事件
     */
    private void trackRefresh() {
        StatisticsHelper.trackClick("shuaxin", true);
    }

    /**
     * 打开“交易管理”页面
     */
    protected void openTradeHistory() {
        final int pageId = 10002;
        PageAction action = new PageAction(1, pageId);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 统计“交易管理”按钮的点击事件
     */
    private void trackTradeManage() {
        // 10002交易管理
        StatisticsParam param = new StatisticsParam("10002");
        StatisticsHelper.trackClickWithParam("jiaoyiguanli", param, true);
    }

    /**
     * 打开“交易查询”页面
     */
    protected void openTransactionQuery() {
        final int pageId = 11609;
        final int subPageId = 11610;
        PageAction action = new SubPageAction(1, pageId, subPageId);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 统计止盈止损按钮的点击事件
     */
    private void trackStopProfit() {
        StatisticsHelper.trackClick("zhiyingzhisun", true);
    }

    /**
     * 判断是否开户，已开户进入“止盈止损”页面
     */
    private void checkAccountAndOpenProfit() {
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            // The entry type is set before the account check, whether or not the page ends up
            // opening.
            MiddlewareProxy.getmRuntimeDataManager().setEntryType(2);
        }

        // The result arrives through the callback; when the account is not opened, nothing happens
        // here.
        WeituoAccountHelper.checkAccountOpened(new AccountCallbacks.OpenStateCallback() {

            @Override
            public void onResult(boolean b) {
                // 如果已经开户  直接打开止盈止损页面
                if (b) {
                    openProfitAndLoss();
                }
            }
        });
    }

    /**
     * 打开 止盈止损 页面
     */
    private void openProfitAndLoss() {
        final PageAction action = new SubPageAction(1, 4302, 4303);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 统计点击事件
     *
     * @param pageName 一级
     * @param pageId   二级
     */
    private void trackPage(String pageName, int pageId) {
        // The id is sent as a string, so 11620 becomes "11620".
        StatisticsHelper.trackClickWithParam(pageName, new StatisticsParam("" + pageId), true);
    }

    @Override
    public void cancel() {
        // Delegates to whichever provider the constructor selected.
        menuProvider.cancel();
    }

    /**
     * 合并数据，字段优先取 data1 的值，为空时取 data2 的值
     */
    private CapitalData mergeCapitalData(CapitalData data1, CapitalData data2) {
        // When one argument is null, the other is returned as the same object; if both are null,
        // the result is null.
        if (data1 == null) {
            return data2;
        } else if (data2 == null) {
            return data1;
        }

        // Field by field, a non-empty new value wins. For example, new data with only marketValue
        // "12.50", merged with old data holding assetValue "1000.00" and a name, yields both
        // values and the old name.
        CapitalData data = new CapitalData();

        if (!TextUtils.isEmpty(data1.assetValue)) {
            data.assetValue = data1.assetValue;
        } else {
            data.assetValue = data2.assetValue;
        }

        if (!TextUtils.isEmpty(data1.compareValue)) {
            data.compareValue = data1.compareValue;
        } else {
            data.compareValue = data2.compareValue;
        }

        if (!TextUtils.isEmpty(data1.name)) {
            data.name = data1.name;
        } else {
            data.name = data2.name;
        }

        if (!TextUtils.isEmpty(data1.marketValue)) {
            data.marketValue = data1.marketValue;
        } else {
            data.marketValue = data2.marketValue;
        }

        if (!TextUtils.isEmpty(data1.rate)) {
            data.rate = data1.rate;
        } else {
            data.rate = data2.rate;
        }

        return data;
    }


    // ---------超时--------------------

    private final int refreshTimeout = 20000;   // 超时20秒
    /**
     * Stops the spinner when no response arrived within refreshTimeout; it reads view at run time,
     * after the constructor has set it.
     */
    private Runnable refreshTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            view.stopRefreshRotate();       // 直接把滚轮结束掉
        }
    };

    /**
     * Runs on the main looper; every message first stops the refresh spinner, whatever its code.
     */
    public class CapitalHandler extends Handler {
        CapitalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            view.stopRefreshRotate();

            switch (msg.what) {
                case 0: {
                    if (msg.obj instanceof CapitalData) {
                        CapitalData data = ((CapitalData) msg.obj);
                        // 新数据优先，空字段沿用旧数据
                        capitalData = mergeCapitalData(data, capitalData);
                        // The merge still happens while hidden, so toggling the eye later shows
                        // current values.
                        if (!capitalHidden) {
                            view.setCapitalText(capitalData);
                        }
                    }
                }
                break;
                case 1: {
                    // 错误信息
                    if (msg.obj instanceof NoticeStruct) {
                        NoticeStruct noticeStruct = (NoticeStruct) msg.obj;
                        final int stuffCtrlStruct = noticeStruct.getId();
                        final String title = noticeStruct.getTitle();
                        final String content = noticeStruct.getContent();
                        // The notice's id, title and content go to the view's dialog with no
                        // listener.
                        view.showDialog(stuffCtrlStruct, title, content, null);
                    }
                }
                break;
                case 2: {
                    // Code 2 is never posted by loadData; it expects a list of YunyingItemBean,
                    // and its elements are cast without checking.
                    if (msg.obj instanceof List) {
                        List<MycapitalYunyingData.YunyingItemBean> arrayList = (List<MycapitalYunyingData.YunyingItemBean>) msg.obj;
                        view.showYunYingDataList(arrayList);
                    }
                }
            }
        }
    }

    /**
     * Each feature check asks WeituoFilter by product code; 8888 picks the provider, and 8889,
     * 8890 and 8891 each hide the daily statement item.
     */
    public static boolean isFeature8889Enabled() {
        return WeituoFilter.isFeatureEnabled("8889");
    }

    public static boolean isFeature8890Enabled() {
        return WeituoFilter.isFeatureEnabled("8890");
    }

    public static boolean isFeature8888Enabled() {
        return WeituoFilter.isFeatureEnabled("8888");
    }

    public static boolean isFeature8891Enabled() {
        return WeituoFilter.isFeatureEnabled("8891");
    }
}
