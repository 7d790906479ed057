/*
 * Supplies capital figures by combining a capital request with holdings from a
 * PositionTableLoader. loadCapitalInfo stores the callback, sends request 22315 and queries
 * holdings. The capital reply is parsed, cached in lastCapital and passed on. Holdings events send
 * partial CapitalInfo objects carrying floatProfit and, once lastCapital exists, loss-adjusted
 * cash and profit. Only the most recently stored callback receives results.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;

import java.util.List;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;
import unnamed.StuffResponse;

public class ChiCangCapitalSource extends CapitalMenuBase {
    private ChiCangPresenter dataProvider;
    private CapitalInfoCallback callback;
    private CapitalRequestCallback capitalRequest;
    /**
     * Last parsed capital reply; it stays null until the first reply, and holdings refreshes
     * before that report floatProfit only.
     */
    private CapitalInfo lastCapital;

    public ChiCangCapitalSource(Handler handler) {
        dataProvider = new PositionTableLoader(handler);
        dataProvider.addListener(this);
    }

    @Override
    protected void loadCapitalInfo(@NonNull CapitalInfoCallback callback) {
        // One request object is reused across refreshes; release removes it from the registry.
        if (capitalRequest == null) {
            capitalRequest = new CapitalRequestCallback();
        }
        this.callback = callback;
        capitalRequest.request();
        dataProvider.queryHoldings();
    }

    @Override
    public void release() {
        if (capitalRequest != null) {
            InstanceRegistry.removeInstance(capitalRequest);
        }
        dataProvider.release();
    }

    private class CapitalRequestCallback implements PageComponent {

        @Override
        public void request() {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22315, getRequestId(), "");
        }

        private int getRequestId() {
            return InstanceRegistry.acquireInstanceId(this);
        }

        @Override
        public void receive(ResponseData response) {
            if (response instanceof StuffResponse) {
                CapitalInfo info = parseCapital((StuffResponse) response);
                lastCapital = info;
                if (callback != null) {
                    callback.onCapitalInfoLoaded(info);
                }
            } else if (response instanceof MessageResponse) {
                if (callback != null) {
                    callback.onCapitalInfoError((MessageResponse) response);
                }
            }
        }

        private CapitalInfo parseCapital(StuffResponse response) {
            CapitalInfo info = new CapitalInfo();
            // The totalAsset field receives a percentage here, (available - dayProfit) / available
            // * 100, or "--" when either value is not numeric. Example: available "1000" and
            // dayProfit "50" give "95.00"; if formatting throws, "--" stays.
            String available = response.getValue(2262);
            String value = response.getValue(2284);
            String dayProfit = response.getValue(2263);
            double totalAsset = 0;
            String profitPercent = "--";
            if (HexinUtils.isNumerical(available) && HexinUtils.isNumerical(dayProfit)) {
                totalAsset = Double.parseDouble(available);
                totalAsset = (totalAsset - Double.parseDouble(dayProfit)) / totalAsset * 100;
                try {
                    profitPercent = HexinUtils.formatDouble(totalAsset, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            info.totalAsset = profitPercent;
            info.availableCash = available;
            info.marketValue = value;
            info.dayProfit = dayProfit;
            return info;
        }
    }

    @Override
    public void notifyChiCangDataError(MessageResponse msg) {
        if (callback != null) {
            CapitalInfo info = new CapitalInfo();
            // Only floatProfit is set, so the presenter's merge keeps the other figures it already
            // shows.
            info.floatProfit = "--";
            callback.onCapitalInfoLoaded(info);
        }
    }

    @Override
    public void notifyChiCangDataArrived(List<PositionListModel> items) {
        if (null != items && items.size() != 0) {

        } else if (callback != null) {
            // An empty or null holdings list reports a float profit of "0.00".
            CapitalInfo info = new CapitalInfo();
            info.floatProfit = "0.00";
            callback.onCapitalInfoLoaded(info);
        }
    }

    @Override
    public void refreshChiCangTable() {

    }

    @Override
    public void notifyChiCangDataRefresh(List<PositionListModel> models) {
        //盈亏的数据需要刷新
        if (null == models || models.size() == 0) {
            return;
        }
        // Pnl strings that are not numeric count as 0. Example: "12.5", "abc" and "-2.5" sum to
        // 10.00.
        double pnlSum = 0;
        for (PositionListModel model : models) {
            String pnl = model.getNewHoldingPnl();
            double dPNl = 0;
            if (HexinUtils.isNumerical(pnl)) {
                dPNl = Double.parseDouble(pnl);
            }
            pnlSum += dPNl;
        }
        CapitalInfo info = new CapitalInfo();
        info.floatProfit = HexinUtils.formatDouble(pnlSum, 2);
        if (lastCapital != null) {
            //持仓盈亏合计，只计入亏损部分
            double yingKui = HoldingDataUtils.sumYingKui(models);
            // Gains are clipped to 0, so only a loss lowers cash and day profit. Example:
            // available 1000, dayProfit 50 and yingKui -100 give cash 900, profit -50 and a
            // percentage of (900 + 50) / 900 * 100 = 105.56.
            if (yingKui > 0) {
                yingKui = 0;
            }
            double available = 0;
            if (HexinUtils.isNumerical(lastCapital.availableCash)) {
                available = Double.parseDouble(lastCapital.availableCash);
            }
            //今日盈亏
            double profit = 0;
            if (HexinUtils.isNumerical(lastCapital.dayProfit)) {
                profit = Double.parseDouble(lastCapital.dayProfit);
            }
            double total = available + yingKui;
            profit = profit + yingKui;
            info.availableCash = HexinUtils.formatDouble(total, 2);
            info.dayProfit = HexinUtils.formatDouble(profit, 2);
            // Skipped when total is 0 to avoid dividing by zero; totalAsset then stays unset, and
            // the merge keeps the earlier value.
            if (total != 0) {
                total = (total - profit) / total * 100;
                info.totalAsset = HexinUtils.formatDouble(total, 2);
            }
        }
        //通知到ui更新
        if (callback != null) {
            callback.onCapitalInfoLoaded(info);
        }
    }

}
