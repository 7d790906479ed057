/*
 * Builds capital summary info from two sources. ProfitRatioTask asks the middleware for account
 * figures and derives a ratio, while the wrapped PositionListComponent fetches holdings whose
 * floating profit is summed into floatProfit. loadCapitalInfo starts both, and each result reaches
 * the same CapitalInfoCallback separately, so one load can call it several times with partly
 * filled CapitalInfo objects. The constructor registers this object as the position component's
 * listener, which is how the notify methods receive holdings data.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.android.weituo.model.PositionListModel;

import java.util.List;

import unnamed.DataResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class ProfitRatioComponent extends CapitalMenuBase {

    private ProfitRatioTask profitTask;
    /**
     * Set only in loadCapitalInfo, so holdings notifications before the first load are dropped.
     */
    private CapitalInfoCallback listener;
    private ChiCangPresenter positionComponent;

    public ProfitRatioComponent(Handler handler) {
        positionComponent = new PositionListComponent(handler);
        positionComponent.addListener(this);
    }

    @Override
    protected void loadCapitalInfo(@NonNull CapitalInfoCallback callback) {
        if (profitTask == null) {
            profitTask = new ProfitRatioTask();
        }
        this.listener = callback;
        // Holdings are requested before the ratio request, but the two replies can arrive in
        // either order.
        positionComponent.queryHoldings();
        profitTask.setListener(callback);
        profitTask.request();
    }

    @Override
    public void release() {
        if (profitTask != null) {
            // The listener is cleared first, so a reply arriving after release is not delivered.
            profitTask.setListener(null);
            InstanceRegistry.removeInstance(profitTask);
        }
        positionComponent.release();
    }

    @Override
    public void refreshChiCangTable() {

    }

    @Override
    public void notifyChiCangDataArrived(List<PositionListModel> models) {
        // An empty holdings list reports "0.00" here; a non-empty list is reported through
        // notifyChiCangDataRefresh instead.
        if ((models == null || models.size() == 0) && listener != null) {
            CapitalInfo capitalInfo = new CapitalInfo();
            capitalInfo.floatProfit = "0.00";
            listener.onCapitalInfoLoaded(capitalInfo);
        }
    }

    @Override
    public void notifyChiCangDataError(MessageResponse msg) {
        // A holdings error shows "--" as the floating profit rather than passing the message on.
        if (listener != null) {
            CapitalInfo capitalInfo = new CapitalInfo();
            capitalInfo.floatProfit = "--";
            listener.onCapitalInfoLoaded(capitalInfo);
        }
    }

    @Override
    public void notifyChiCangDataRefresh(List<PositionListModel> models) {
        // An empty list produces no callback here, because notifyChiCangDataArrived reports that
        // case.
        if (models == null || models.size() == 0) {
            return;
        }
        double sum = 0.0;
        for (PositionListModel model : models) {
            String pnl = null;
            // The feature flags decide which profit field is read for each holding; if none is
            // set, or the value is not numeric, that holding adds 0. For example, "12.5" and
            // "-3.2" sum to 9.3 before formatting with 2 digits.
            if (CapitalInfoPresenter.hasFeature8889() || CapitalInfoPresenter.hasFeature8891()) {
                pnl = model.getNewFloatingPnl();
            } else if (CapitalInfoPresenter.hasFeature8890()) {
                pnl = model.getNewHoldingPnl();
            }
            sum += HexinUtils.isNumerical(pnl) ? Double.parseDouble(pnl) : 0.0;
        }
        CapitalInfo capitalInfo = new CapitalInfo();
        capitalInfo.floatProfit = HexinUtils.formatDouble(sum, 2);
        if (listener != null) {
            listener.onCapitalInfoLoaded(capitalInfo);
        }
    }

    private static class ProfitRatioTask implements PageComponent {
        private CapitalInfoCallback listener;

        public void setListener(CapitalInfoCallback listener) {
            this.listener = listener;
        }

        @Override
        public void request() {
            // Sent under the current page id, with the instance id from the registry so the reply
            // can be matched to this task.
            MiddlewareProxy.request(
                    MiddlewareProxy.getCurrentPageId(),
                    22315,
                    getRequestId(), "");
        }

        @Override
        public void receive(ResponseData args) {
            if (args instanceof DataResponse) {
                CapitalInfo data = parseProfit((DataResponse) args);
                if (listener != null) {
                    listener.onCapitalInfoLoaded(data);
                }
            } else if (args instanceof MessageResponse) {
                if (listener != null) {
                    listener.onCapitalInfoError((MessageResponse) args);
                }
            }
        }

        /**
         * Copies three fields and derives totalAsset as (assets - dailyProfit) / assets * 100:
         * 1000 and 50 give 95.0. Zero assets give "0.00" to avoid dividing by zero, and a
         * non-numeric input leaves totalAsset unset.
         */
        private static CapitalInfo parseProfit(DataResponse material) {
            CapitalInfo profitRatio = new CapitalInfo();
            material.getValue(2264);
            String assets = material.getValue(2262);
            String marketVal = material.getValue(2284);
            String dailyProfit = material.getValue(2263);
            profitRatio.availableCash = assets;
            profitRatio.marketValue = marketVal;
            profitRatio.dayProfit = dailyProfit;
            if (HexinUtils.isNumerical(assets) && HexinUtils.isNumerical(dailyProfit)) {
                if (Double.parseDouble(assets) == 0.0) {
                    profitRatio.totalAsset = "0.00";
                } else {
                    double percentRatio =
                            (Double.parseDouble(assets) - Double.parseDouble(dailyProfit))
                                    / Double.parseDouble(assets) * 100;
                    profitRatio.totalAsset = HexinUtils.formatDouble(percentRatio, 2);
                }
            }
            return profitRatio;
        }

        /**
         * The same registry that release uses to remove this task.
         */
        private int getRequestId() {
            return InstanceRegistry.acquireInstanceId(this);
        }
    }
}
