/*
 * Loads holdings and then their quotes, computes profit and loss, and pushes each stage to
 * registered listeners. queryHoldings asks the subclass's queryChiCang for the holdings table; on
 * the handler thread it builds holdingList, updates GoldContractUtils, notifies listeners, then
 * requests quotes for the held contracts. The quote reply is also posted to the handler, where
 * HoldingDataUtils fills profit fields into the same holdingList before listeners and the YingKui
 * listener hear of it. Errors from either query go to every ChiCangListener, and release cancels
 * the quote request and drops all listeners.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;
import android.text.TextUtils;

import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * 持仓操作
 */
public abstract class ChiCangPresenter implements QueryListenerHolder {
    /**
     * Created lazily by addListener and used as its own lock by every method that walks or changes
     * it.
     */
    private List<ChiCangListener> listeners;
    private List<WeiTuoChiCangColumnDragableTable.OnStockSelectListener> callbacks;
    private WeiTuoChiCangColumnDragableTable.OnFunctionClickListener columnListener;
    /**
     * Replaced on each holdings reply and then edited in place by the quote reply; both writes run
     * inside handler posts.
     */
    private List<PositionListModel> holdingList;
    /**
     * One reused quote request; each requestData call overwrites its code and callback.
     */
    private StockQueryRequest request;
    private ZiChanListener ziChanListener;
    private YingKuiListener yingKuiListener;
    private Handler handler;

    public ChiCangPresenter(Handler handler) {
        this.handler = handler;
    }

    /**
     * Creates the list lazily and ignores a callback that is already present, so each callback is
     * held once.
     */
    public void addCallback(WeiTuoChiCangColumnDragableTable.OnStockSelectListener callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public void clearCallbacks() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    public void setColumnListener(WeiTuoChiCangColumnDragableTable.OnFunctionClickListener columnListener) {
        this.columnListener = columnListener;
    }

    public List<WeiTuoChiCangColumnDragableTable.OnStockSelectListener> getCallbacks() {
        return callbacks;
    }

    public WeiTuoChiCangColumnDragableTable.OnFunctionClickListener getColumnListener() {
        return columnListener;
    }

    /**
     * 刷新持仓表格
     */
    public void refreshChiCangTables() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        synchronized (listeners) {
            for (ChiCangListener listener : listeners) {
                listener.refreshChiCangTable();
            }
        }
    }

    /**
     * 查询持仓
     */
    public void queryHoldings() {
        queryChiCang(new ChiCangCallback() {
            @Override
            public void onResult(final StuffTableStruct result) {
                // With no handler the holdings result is dropped and nothing downstream runs.
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // buildHoldingList returns null for an empty or inconsistent table, so
                        // holdingList may become null here.
                        holdingList = HoldingDataUtils.buildHoldingList(result);
                        // For an empty table the ZiChan listener receives an empty array.
                        if (result.getRowCount() <= 0) {
                            notifyZiChanData2(new String[]{});
                        }
                        GoldContractUtils.updateRuntimeData(holdingList);
                        notifyChiCangArrived();
                        // Quotes are requested only after listeners have seen the raw holdings;
                        // queryQuoteData returns at once if holdingList is null.
                        queryQuoteData();
                    }
                });
            }

            @Override
            public void onResult(MessageResponse response) {
                notifyChiCangError(response);
            }
        });
    }

    /**
     * True only after a non-empty holdings reply has been parsed.
     */
    public boolean hasHoldings() {
        return holdingList != null && holdingList.size() > 0;
    }

    public List<PositionListModel> queryHoldingsByCode(String code) {
        return filterByCode(holdingList, code);
    }

    /**
     * Returns null for a null list or an empty code; otherwise returns a new list of exact code
     * matches, which may be empty.
     */
    public static List<PositionListModel> filterByCode(List<PositionListModel> list, String code) {
        if (list == null || TextUtils.isEmpty(code)) {
            return null;
        }
        Iterator<PositionListModel> iterator = list.iterator();
        List<PositionListModel> models = new ArrayList<>();
        while (iterator.hasNext()) {
            PositionListModel positionListModel = iterator.next();
            if (TextUtils.equals(positionListModel.getCode(), code)) {
                models.add(positionListModel);
            }
        }
        return models;
    }

    /**
     * Reuses the single StockQueryRequest, so a later call replaces the callback and any reply
     * that arrives afterwards goes to the latest callback.
     */
    public void requestData(String stockCode, ChiCangDetailCallback callback) {
        if (request == null) {
            request = new StockQueryRequest();
        }
        request.setStockCode(stockCode);
        request.setCallback(callback);
        request.request();
    }

    private void queryQuoteData() {
        if(null == holdingList)
            return;
        // buildStockCodeParam gives null or an empty string when no holding maps to a known
        // contract, and StockQueryRequest.request then sends nothing.
        requestData(HoldingDataUtils.buildStockCodeParam(holdingList), new ChiCangDetailCallback() {
            @Override
            public void onResult(final StuffTableStruct response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Writes the new profit strings into the same holdingList objects the
                        // listeners received earlier.
                        HoldingDataUtils.applyQuoteData(holdingList, response);
                        notifyChiCangRefreshed();
                        notifyTotalYingKui();
                    }
                });
            }

            @Override
            public void onResult(MessageResponse response) {
                notifyChiCangError(response);
            }
        });
    }

    private void notifyTotalYingKui() {
        double total = HoldingDataUtils.sumYingKui(holdingList);
        // A total of exactly zero, including the case where no holding had a numeric profit, is
        // not reported.
        if (total != 0 && yingKuiListener != null) {
            yingKuiListener.notifyYingKuiTotal(total);
        }
    }

    private void notifyChiCangRefreshed() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        synchronized (listeners) {
            for (ChiCangListener listener : listeners) {
                listener.notifyChiCangDataRefresh(holdingList);
            }
        }
    }

    private void notifyZiChanData2(String[] zichan) {
        if (ziChanListener != null) {
            ziChanListener.notifyZiChanData(zichan);
        }
    }

    private void notifyChiCangError(MessageResponse response) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        synchronized (listeners) {
            for (ChiCangListener listener : listeners) {
                listener.notifyChiCangDataError(response);
            }
        }
    }

    private void notifyChiCangArrived() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        synchronized (listeners) {
            for (ChiCangListener listener : listeners) {
                listener.notifyChiCangDataArrived(holdingList);
            }
        }
    }

    public abstract void queryChiCang(ChiCangCallback callback);

    @Override
    public void release() {
        // The request object itself is kept, so a later requestData reuses it.
        if (request != null) {
            request.cancelRequest();
        }
        clearListeners();
        clearCallbacks();
        setYingKuiListener(null);
        setColumnListener(null);
        setZiChanListener(null);
    }

    public void addListener(ChiCangListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // A new listener gets the current holdingList at once, both as arrived and as refreshed
        // data, and that list may still be null before any query has finished.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                listener.notifyChiCangDataArrived(holdingList);
                listener.notifyChiCangDataRefresh(holdingList);
            }
        }
    }

    public void removeListener(ChiCangListener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            synchronized (listeners) {
                listeners.clear();
            }
        }
    }

    public void setZiChanListener(ZiChanListener listener) {
        this.ziChanListener = listener;
    }

    public void setYingKuiListener(YingKuiListener listener) {
        this.yingKuiListener = listener;
    }


    public interface ChiCangListener {
        void notifyChiCangDataArrived(List<PositionListModel> models);

        void notifyChiCangDataError(MessageResponse response);

        void notifyChiCangDataRefresh(List<PositionListModel> models);

        void refreshChiCangTable();
    }

    public interface ZiChanListener {
        void notifyZiChanData(String[] zichan);
    }

    public interface YingKuiListener {
        void notifyYingKuiTotal(double total);
    }

    public interface ChiCangCallback extends ResultListener {
        void onResult(StuffTableStruct result);
    }

    public interface ChiCangDetailCallback extends ResultListener {
        void onResult(StuffTableStruct result);
    }

    /**
     * Quote request whose stockCode, when sent from queryQuoteData, is the "stocklist=..."
     * parameter built by buildStockCodeParam.
     */
    class StockQueryRequest implements PageComponent {
        private ChiCangDetailCallback callback;
        //订阅的股票代码
        public String stockCode = "";

        public void setStockCode(String stockCode) {
            this.stockCode = stockCode;
        }

        public void setCallback(ChiCangDetailCallback callback) {
            this.callback = callback;
        }

        @Override
        public void request() {
            // A null or empty code sends nothing, so the callback never fires.
            if(TextUtils.isEmpty(stockCode))
                return;
            int instanceId = InstanceRegistry.acquireInstanceId(this);
            // The page is 2250 unless the current page is 2360, and the request is added to the
            // real-data buffer before it is sent.
            int page = 2250;
            if (MiddlewareProxy.getCurrentPageId() == 2360) {
                page = 2360;
            }
            int cacheFunctionId = 1307;
            MiddlewareProxy.justAddRequestToBufferForRealdata(page, cacheFunctionId, instanceId, stockCode);
            MiddlewareProxy.request(page, 1307, instanceId, stockCode, false, false);
        }

        @Override
        public void receive(ResponseData response) {
            // Only table replies reach the callback; message replies are dropped here.
            if (response instanceof StuffTableStruct) {
                if (callback != null) {
                    callback.onResult((StuffTableStruct) response);
                }
            }
        }

        public void cancelRequest() {
            InstanceRegistry.removeInstance(this);
        }
    }

}
