/*
 * Drives the capital summary card: it picks one data source by account type, turns that source's
 * results into main-thread messages, and pushes merged figures to the view. onRefresh asks the
 * source for capital, and its callback posts message 0 (data) or 1 (error) to a main-looper
 * handler. handleMessage stops the refresh spinner, merges partial updates into capitalInfo and
 * shows them unless the values are hidden. onAction maps UI action codes to menu navigation,
 * hide/show, throttled refresh and statistics reports. release frees the source and drops pending
 * handler messages.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.RiskStatusHelper;
import com.calrenor.hexin.android.weituo.TradeLimitManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.android.weituo.jsonbean.MycapitalYunyingData;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.jump.PageJumper;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageResponse;

public class CapitalInfoPresenter implements CapitalContract.CapitalPresenter {
    //资金信息更新的节流时间
    private final long minRefreshInterval = 3000;
    /**
     * Upper bound in milliseconds (20 s) after which the spinner is stopped even if no response
     * arrives; any handled message stops it sooner.
     */
    private final int refreshTimeout = 1000 * 20;
    private final CapitalContract.CapitalView view;
    private final CapitalMenuBase dataSource;
    /**
     * Time of the last accepted refresh; it starts at 0, so the first refresh always passes the
     * throttle.
     */
    private long lastRefreshTime = 0;
    /**
     * Posted with a delay by each accepted refresh; removing it before re-posting keeps only one
     * pending stop.
     */
    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            view.stopRefreshRotate();
        }
    };
    /**
     * Last merged figures, kept so that showing the values again after hiding needs no new request
     * and so that partial updates can fill gaps.
     */
    private CapitalInfo capitalInfo;
    /**
     * Starts false, so values are shown until the eye action toggles it.
     */
    private boolean capitalHidden;

    public CapitalInfoPresenter(CapitalContract.CapitalView view) {
        this.view = HexinUtils.checkNotNull(view);
        // The handler field is declared further down, but instance initializers run before the
        // constructor body, so it is already set here. Account type 8888 selects the
        // position-based source; every other account uses ProfitRatioComponent.
        if (hasFeature8888()) {
            dataSource = new ChiCangCapitalSource(handler);
        } else {
            dataSource = new ProfitRatioComponent(handler);
        }
    }

    @Override
    public void onRefresh() {
        // Results are only handed to the handler, which applies them on the main looper; null
        // items or null responses are dropped.
        dataSource.loadCapitalInfo(new CapitalMenuBase.CapitalInfoCallback() {
            @Override
            public void onCapitalInfoLoaded(CapitalInfo item) {
                if (item != null) {
                    Message message = handler.obtainMessage();
                    message.obj = item;
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onCapitalInfoError(MessageResponse response) {
                if (response != null) {
                    Message message = handler.obtainMessage();
                    message.obj = response;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public List<CapitalMenuBase.MenuItem2> getMenuItems() {
        List<CapitalMenuBase.MenuItem2> items = dataSource.getMenuItems();
        List<CapitalMenuBase.MenuItem2> filterItems = new ArrayList<>();
        for (CapitalMenuBase.MenuItem2 item : items) {
            // Keeps an item unless it is the 4302 entry while that feature is disabled, or the
            // 11637 entry while any of account types 8889, 8890 or 8891 holds. Example: with the
            // feature off and type 8890, items 4302, 11620 and 11637 filter down to just 11620.
            if (VersionControlManager.isZhiyingZhisunEnabled() || item.pageId != 4302) {
                if (item.pageId != 11637 || (!hasFeature8889() && !hasFeature8890() && !hasFeature8891())) {
                    filterItems.add(item);
                }
            }
        }
        return filterItems;
    }

    @Override
    public void onDestroy() {
        // Runs on teardown: refreshes trade limits, then fires a blocking page action for 11605
        // with parameter 11633 and auto-refresh turned off.
        TradeLimitManager.getInstance().refresh();
        PageRequest param = new EventActionWithParam(1, 11605, 11633);
        param.setAutoRefresh(false);
        param.setBlocking(true);
        MiddlewareProxy.executorAction(param);
    }

    @Override
    public void onAction(int action, Object payload) {
        //资金显示/隐藏
        if (action == 1) {
            // The flag is flipped first so the branches below and the eye button read the new
            // state; hidden hides the text, shown redraws the cached capitalInfo.
            capitalHidden = !capitalHidden;
            if (capitalHidden) {
                view.hideCapitalText();
            } else {
                //显示资金详情
                view.setCapitalText(capitalInfo);
            }
            //设置眼睛按钮状态
            view.toggleEyeBtn(!capitalHidden);
            trackEyeState(capitalHidden);
        } else if (action == 0) {
            //菜单项点击
            if (payload instanceof CapitalMenuBase.MenuItem2) {
                int pageId = ((CapitalMenuBase.MenuItem2) payload).pageId;
                // Only these six page ids are handled; any other id, or a payload that is not a
                // MenuItem2, is ignored.
                if (pageId == 11620) {
                    trackPage("churujin", 11620);
                    view.doAfterTransferBtnClick();
                } else if (pageId == 4302) {
                    trackStopLoss();
                    checkAccountAndRefresh();
                } else if (pageId == 11609) {
                    // Reported with 11610, the parameter the query action also opens with, rather
                    // than with the item's own 11609.
                    trackPage("jiaoyichaxun", 11610);
                    //交易查询
                    openTradeQuery();
                } else if (pageId == 10002) {
                    trackTradeManagement();
                    //交易管理
                    openTradeManagement();
                } else if (pageId == 11637) {
                    trackRijiedan();
                    //结算单
                    openStatementPage();
                } else if (pageId == 11636) {
                    trackDiyanfangxiang();
                    openDiyanFeeUrl();
                }
            }
        } else if (action == 3) {
            //刷新，节流避免频繁请求
            if ((System.currentTimeMillis() - lastRefreshTime) < minRefreshInterval) {
                return;
            }
            lastRefreshTime = System.currentTimeMillis();
            trackRefresh();
            onRefresh();
            view.startRefreshRotate();
            // Replaces any pending stop, so the 20 s timer counts from this refresh.
            if (handler != null) {
                handler.removeCallbacks(stopRefreshTask);
                handler.postDelayed(stopRefreshTask, refreshTimeout);
            }
        } else if (action == 4) {
            //说明
            trackExplanation();
            executeCapitalAction();
        } else if (action == 5) {
            //运营位点击
            if (payload instanceof MycapitalYunyingData.YunyingItemBean) {
                MycapitalYunyingData.YunyingItemBean bean = (MycapitalYunyingData.YunyingItemBean) payload;
                PageJumper.jumpToBrowser(bean.url, bean.title, 2804);
            }
        } else if (action == 6) {
            PageStatistics.reportPage("download.my", true);
            //打开App下载页
            MiddlewareProxy.downLoadLiejin(MiddlewareProxy.getCurrentActivity());
        }
    }

    private void openDiyanFeeUrl() {
        WeituoUiHelper.openBrowserPage(ResourceHelper.getString(R.string.lj_diyanfei_url_page), MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_fee_diyan_fangxiang_title));
    }

    private void trackDiyanfangxiang() {
        PageStatistics.reportPage("diyanfangxiang", true);
    }

    /**
     * 结算单 点击
     */
    private void openStatementPage() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        // With no account nothing opens; the branch id fills the placeholder in the statement URL
        // template.
        if (null != account) {
            String url = String.format(ResourceHelper.getString(R.string.lj_statement_page_url), account.getBranchId());
            WeituoUiHelper.openBrowserPageFixed(url, MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_statement_page_title), true);
        }
    }

    private void trackEyeState(boolean state) {
        if (state) {
            PageStatistics.reportPage("yincang", true);
        } else {
            PageStatistics.reportPage("yincang.zhanxian", true);
        }
    }

    private void trackExplanation() {
        PageStatistics.reportPage("shuoming", true);
    }

    private void trackRijiedan() {
        PageStatistics.reportPage("rijiedan", true);
    }

    private void executeCapitalAction() {
        //打开说明页面
        MiddlewareProxy.executorAction(new PageRequest(1, 11635));
    }

    private void trackRefresh() {
        PageStatistics.reportPage("shuaxin", true);
    }

    protected void openTradeManagement() {
        //交易管理
        MiddlewareProxy.executorAction(new PageRequest(1, 10002));
    }

    private void trackTradeManagement() {
        PageStatistics.report("jiaoyiguanli", new StatisticsParam("10002"), true);
    }

    protected void openTradeQuery() {
        //交易查询
        MiddlewareProxy.executorAction(new EventActionWithParam(1, 11609, 11610));
    }

    private void trackStopLoss() {
        PageStatistics.reportPage("zhiyingzhisun", true);
    }

    private void checkAccountAndRefresh() {
        // Entry type 2 is set only when the runtime data manager exists; the risk check then
        // decides whether the stop-loss page opens.
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().setEntryType(2);
        }
        RiskStatusHelper.checkRiskStatus(new ZhiYingZhiSunManager.LoginCallback() {
            @Override
            public void onLoginResult(boolean isUpdate) {
                // Page 4302 opens only when the check reports true; otherwise the click does
                // nothing more.
                if (isUpdate) {
                    openStockAction();
                }
            }
        });
    }

    private void openStockAction() {
        //止盈止损
        MiddlewareProxy.executorAction(new EventActionWithParam(1, 4302, 4303));
    }

    private void trackPage(String trackCode, int pageCode) {
        PageStatistics.report(trackCode, new StatisticsParam(String.valueOf(pageCode)), true);
    }

    /**
     * Runs on the looper it is built with (the main looper here), so all view calls and
     * capitalInfo writes happen on one thread. Message codes are 0 for capital data, 1 for an
     * error dialog and 2 for the operation list; any other code only stops the spinner.
     */
    public class CapitalHandler extends Handler {

        CapitalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message counts as a response, so the spinner stops even for unknown codes.
            view.stopRefreshRotate();
            switch (msg.what) {
                case 0:
                    if (msg.obj instanceof CapitalInfo) {
                        CapitalInfo info = (CapitalInfo) msg.obj;
                        // The new info is merged over the cached one, so a partial update such as
                        // one carrying only floatProfit keeps the earlier fields.
                        capitalInfo = mergeCapital(info, capitalInfo);
                        if (!capitalHidden) {
                            view.setCapitalText(capitalInfo);
                        }
                    }
                    break;
                case 1:
                    if (msg.obj instanceof MessageResponse) {
                        MessageResponse response = (MessageResponse) msg.obj;
                        int errCode = response.getId();
                        String message = response.getMessage();
                        String title = response.getTitle();
                        view.showDialog(errCode, title, message, null);
                    }
                    break;
                case 2:
                    if (msg.obj instanceof List) {
                        List<MycapitalYunyingData.YunyingItemBean> list = (List<MycapitalYunyingData.YunyingItemBean>) msg.obj;
                        view.showYunYingDataList(list);
                    }
                    break;
            }
        }
    }

    private CapitalHandler handler = new CapitalHandler(Looper.getMainLooper());

    @Override
    public void release() {
        // Frees the data source first, then removes every pending message and posted runnable,
        // including stopRefreshTask, so no late result reaches the view.
        dataSource.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a new object field by field, taking the target's value when it is non-empty and the
     * source's value otherwise; if either argument is null the other is returned as is. Example:
     * target {floatProfit "12.00", rest null} over source {availableCash "1000", floatProfit
     * "5.00"} gives availableCash "1000" and floatProfit "12.00".
     */
    private CapitalInfo mergeCapital(CapitalInfo target, CapitalInfo source) {
        if (target == null) {
            return source;
        }
        if (source == null) {
            return target;
        }
        CapitalInfo info = new CapitalInfo();
        if (!TextUtils.isEmpty(target.availableCash)) {
            info.availableCash = target.availableCash;
        } else {
            info.availableCash = source.availableCash;
        }
        if (!TextUtils.isEmpty(target.dayProfit)) {
            info.dayProfit = target.dayProfit;
        } else {
            info.dayProfit = source.dayProfit;
        }
        if (!TextUtils.isEmpty(target.marketValue)) {
            info.marketValue = target.marketValue;
        } else {
            info.marketValue = source.marketValue;
        }
        if (!TextUtils.isEmpty(target.floatProfit)) {
            info.floatProfit = target.floatProfit;
        } else {
            info.floatProfit = source.floatProfit;
        }
        if (!TextUtils.isEmpty(target.totalAsset)) {
            info.totalAsset = target.totalAsset;
        } else {
            info.totalAsset = source.totalAsset;
        }
        return info;
    }

    /**
     * Each of these checks asks GoldContractUtils whether the current account matches the given
     * type code.
     */
    public static boolean hasFeature8889() {
        return GoldContractUtils.isAccountType("8889");
    }

    public static boolean hasFeature8890() {
        return GoldContractUtils.isAccountType("8890");
    }

    public static boolean hasFeature8888() {
        return GoldContractUtils.isAccountType("8888");
    }

    public static boolean hasFeature8891() {
        return GoldContractUtils.isAccountType("8891");
    }
}
