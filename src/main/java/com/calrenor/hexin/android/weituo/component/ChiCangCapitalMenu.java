/*
 * Provides capital data from two sources, each sending partial CapitalData to the same listener. A
 * capital request on frame 22315 gives asset, compare value, name and rate. A holdings handler
 * sums per-holding profit into marketValue on every refresh. The last capital response is kept so
 * that holdings refreshes can apply current losses to asset and compare value and recompute rate.
 * loadCapitalData must run first, because it stores the listener that all callbacks use; each call
 * replaces that listener and fires both requests.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.weituo.model.HoldingListModel;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.TcpInstanceRegistry;
import com.calrenor.hexin.util.HexinUtils;

import java.util.List;

import unnamed.BaseStruct;
import unnamed.DataStruct;
import unnamed.NoticeStruct;
import unnamed.RequestClient;

public class ChiCangCapitalMenu extends CapitalMenu {

    private ChiCangHandler chiCangHandler;
    private CapitalDataRequest dataRequest;
    private CapitalDataListener listener;
    /**
     * 最后一次请求到的资金数据 <br/>
     * 为空时持仓刷新不计算资产相关字段
     */
    private CapitalData capitalData;

    public ChiCangCapitalMenu(Handler handler) {
        // The handler reports back through this object's ChiCangDataListener methods.
        chiCangHandler = new ChiCangRequestHandler(handler);
        chiCangHandler.setDataListener(this);
    }


    @Override
    protected void loadCapitalData(@NonNull CapitalDataListener listener) {
        // Created lazily on the first load and reused by later loads.
        if (dataRequest == null) {
            dataRequest = new CapitalDataRequest();
        }
        this.listener = listener;
        dataRequest.request();

        // 请求持仓数据
        chiCangHandler.requestChiCangData();
    }

    @Override
    public void cancel() {
        if (dataRequest != null) {
            TcpInstanceRegistry.removeInstance(dataRequest);
        }
        chiCangHandler.release();
    }

    // ----------------------持仓Handler的回调---------------------------

    @Override
    public void refreshChiCangTable() {
        // 这个菜单列表里面无表格
    }

    @Override
    public void notifyChiCangDataError(NoticeStruct noticeStruct) {
        // On a holdings error, only marketValue "--" is reported and the notice itself is not
        // passed on; the other fields stay null, so the presenter's merge keeps the old values.
        if (listener != null) {
            // 出错时返回默认数据
            CapitalData capitalData = new CapitalData();
            capitalData.marketValue = "--";
            listener.onCapitalData(capitalData);
        }
    }

    @Override
    public void notifyChiCangDataRefresh(List<HoldingListModel> holdingList) {

        // Null or empty holdings produce nothing here; notifyChiCangDataArrived reports the empty
        // case.
        if (holdingList == null || holdingList.size() == 0) {
            return;
        }

        // 统计各持仓的盈亏合计
        double marketValue = 0;
        for (HoldingListModel holding : holdingList) {
            // Non-numeric values are skipped; for example, "120.5", "-20" and "--" sum to 100.5,
            // which is then formatted to two decimals.
            String yingkui = holding.getNewChiCangYingKui();
            if (HexinUtils.isNumerical(yingkui)) {
                marketValue += Double.parseDouble(yingkui);
            }

        }

        CapitalData data = new CapitalData();
        data.marketValue = HexinUtils.formatDouble(marketValue, 2);

        if (capitalData != null) {
            // 以下字段基于 CapitalDataRequest 返回的资金数据

            double profitLoss = ChiCangUtils.sumProfitLoss(holdingList);
            // Gains are clamped to zero, so a total of +300 adds nothing, while -500 lowers both
            // asset and compare value by 500.
            profitLoss = profitLoss > 0 ? 0 : profitLoss; // 只计入亏损

            double asset = 0;
            if (HexinUtils.isNumerical(capitalData.assetValue)) {
                asset = Double.parseDouble(capitalData.assetValue);
            }
            double compare = 0;
            if (HexinUtils.isNumerical(capitalData.compareValue)) {
                compare = Double.parseDouble(capitalData.compareValue);
            }

            // Example: asset 10000, compare 9000 and losses of -500 give 9500 and 8500, and the
            // rate becomes (9500 - 8500) / 9500 * 100, about 10.53.
            asset += profitLoss;
            compare += profitLoss;
            data.assetValue = HexinUtils.formatDouble(asset, 2);
            data.compareValue = HexinUtils.formatDouble(compare, 2);
            //计算浮动盈亏幅度
            if (asset != 0) {
                data.rate = HexinUtils.formatDouble((asset - compare) / asset * 100, 2);
            }

        }

        if (listener != null) {
            listener.onCapitalData(data);
        }
    }

    @Override
    public void notifyChiCangDataArrived(List<HoldingListModel> holdingList) {
        // Only an empty or null list is reported, as marketValue "0.00"; a non-empty list produces
        // nothing in this method.
        if ((holdingList == null || holdingList.size() == 0) && listener != null) {
            // 没有持仓股票，返回默认数据
            CapitalData data = new CapitalData();
            data.marketValue = "0.00";
            listener.onCapitalData(data);
        }
    }


    /**
     * 资金数据请求
     */
    private class CapitalDataRequest implements RequestClient {

        @Override
        public void request() {
            int currentPage = MiddlewareProxy.getCurrentPageId();
            // Sent under the current page id with frame 22315 and empty request text.
            int frameid = 22315;
            MiddlewareProxy.request(currentPage, frameid, getRequestId(), "");
        }

        @Override
        public void receive(BaseStruct cbaseStruct) {
            if (cbaseStruct instanceof DataStruct) {
                CapitalData data = parseCapitalData((DataStruct) cbaseStruct);
                // 持仓菜单 采用这个数据
                capitalData = data;
                if (listener != null) {
                    listener.onCapitalData(data);
                }
            } else if (cbaseStruct instanceof NoticeStruct) {
                if (listener != null) {
                    listener.onNotice((NoticeStruct) cbaseStruct);
                }
            }
        }

        /**
         * 解析数据
         */
        private CapitalData parseCapitalData(DataStruct data) {
            CapitalData result = new CapitalData();

            String currentAsset = data.getValue(2262);
            String name = data.getValue(2284);
            String compareValue = data.getValue(2263);

            // Rate stays "--" unless both values are numeric, and also when formatting throws. For
            // example, asset 10000 and compare 9500 give 500 / 10000 * 100, which is 5, formatted
            // to two decimals.
            String rate = "--";
            if (HexinUtils.isNumerical(currentAsset) && HexinUtils.isNumerical(compareValue)) {
                double currentV = Double.parseDouble(currentAsset);
                double compareV = Double.parseDouble(compareValue);
                double deltaV = currentV - compareV;
                double rateV = deltaV / currentV * 100;
                try {
                    rate = HexinUtils.formatDouble(rateV, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //计算浮动盈亏幅度
            result.rate = rate;

            result.assetValue = currentAsset;
            result.name = name;

            result.compareValue = compareValue;
            return result;
        }

        private int getRequestId() {
            // An instance id is acquired from the registry on each request; cancel removes this
            // instance from the registry.
            return TcpInstanceRegistry.acquireInstanceId(this);
        }
    }


}
