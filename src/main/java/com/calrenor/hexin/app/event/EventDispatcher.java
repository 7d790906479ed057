/*
 * Routes a Request to the app frame by its event code, after preprocess has logged page statistics
 * and refreshed runtime data for it. Page requests (7501) go to the frame's dispatchEvent or
 * dispatchUiEvent depending on auto-refresh. Activity requests (7502) stop real-time data and
 * start the intent that ActivityRequest builds from the current UI activity. Code 7504 calls the
 * frame's back handling and 7509 its UI refresh. Stock requests (7510) may first get their market
 * filled in from the payload's stock info before being handed on, and other codes end after
 * preprocessing.
 */
package com.calrenor.hexin.app.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.app.AppFrameBase;
import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.request.ActivityRequest;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.Request;
import com.calrenor.hexin.app.event.request.StockRequest;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class EventDispatcher {

    public static void dismissUi(Request request) {
        if (MiddlewareProxy.getUiManager() != null) {
            MiddlewareProxy.getUiManager().getActivity();
        }
    }

    public static void dispatch(Request request) {
        dismissUi(request);
        preprocess(request);

        // The code comes from getEventCode, which PageRequest, ActivityRequest and StopRequest
        // override with fixed values, so the case taken depends on the request's class rather than
        // on the code passed to its constructor.
        int eventCode = request.getEventCode();
        AppFrameBase session = AppSession.getAppFrame();
        switch (eventCode) {
            case 7501:
                // Expects a PageRequest here; autoRefresh defaults to true, so pages go through
                // dispatchEvent unless a caller turned it off.
                PageRequest pageRequest = (PageRequest) request;
                if (pageRequest.isAutoRefresh()) {
                    session.dispatchEvent(pageRequest);
                    break;
                }
                session.dispatchUiEvent(pageRequest);
                break;
            case 7502:
                Activity source = null;
                if (MiddlewareProxy.getUiManager() != null) {
                    source = MiddlewareProxy.getUiManager().getActivity();
                }
                // Without a current activity nothing is started and the method ends; real-time
                // data is stopped only once an activity has been found.
                if (source != null) {
                    MiddlewareProxy.requestStopRealTimeData();
                    // buildIntent returns null when no activity class is registered for the id or
                    // there is no current activity, and the method then returns without starting
                    // anything.
                    Intent intent = ((ActivityRequest) request).buildIntent();
                    if (intent != null) {
                        // Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        intent.setFlags(262144);
                        source.startActivity(intent);
                        // overridePendingTransition exists from API level 5, so older devices skip
                        // the slide-in; an exit animation of 0 means none for the activity being
                        // left.
                        if (Build.VERSION.SDK_INT >= 5) {
                            new Object() {
                                public void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
                                    activity.overridePendingTransition(enterAnim, exitAnim);
                                }
                            }.overrideTransition(source, R.anim.lj_slide_in_up, 0);
                            break;
                        }
                    } else {
                        return;
                    }
                }
                return;
            case 7504:
                session.handleBack();
                return;
            case 7509:
                session.notifyUiRefresh();
                break;
            case 7510:
                StockRequest sRequest = (StockRequest) request;
                // Only source type 1 goes through market resolution; any other type keeps the
                // request code it came with, which is written back unchanged below.
                byte sourceType = sRequest.getSourceType();
                int stockType = sRequest.getRequestCode();
                if (sourceType == (byte) 1) {
                    String rawType = sRequest.getMarket();
                    // A market that is empty, "--" or "-1" counts as unknown, so the stock code
                    // held in the payload is used to look it up instead.
                    if (!(TextUtils.isEmpty(rawType) || "--".equals(rawType) || "-1".equals(rawType))) {
                        stockType = resolveStockCode(sRequest, sRequest.getMarket());
                    } else {
                        // In this branch the request must carry a payload; only payload types 1
                        // and 21 are read, and their value is cast to EQBasicStockInfo.
                        RuntimeParam rp = sRequest.getPayload();
                        int type = rp.getType();
                        if (type == 1 || type == 21) {
                            EQBasicStockInfo info = (EQBasicStockInfo) rp.getValue();
                            if (info != null && !TextUtils.isEmpty(info.stockCode)) {
                                String market = MiddlewareProxy.getStockMarket(info.stockCode);
                                // An unknown market becomes "0" and is stored in both the stock
                                // info and the request, so both later show the same value.
                                if (TextUtils.isEmpty(market)) {
                                    market = "0";
                                }
                                info.market = market;
                                sRequest.setMarket(market);
                                // The lookup may return "--", in which case the market is still
                                // stored but the code is not resolved.
                                if (!(TextUtils.isEmpty(market) || TextUtils.equals(market, "--"))) {
                                    stockType = resolveStockCode(sRequest, sRequest.getMarket());
                                }
                            }
                        }
                    }
                }
                // The code is stored on the request before dispatch so the frame reads the final
                // value; the thread check then picks dispatchEvent on the main looper and
                // dispatchUiEvent on any other thread.
                sRequest.setRequestCode(stockType);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    session.dispatchEvent(sRequest);
                    return;
                }
                session.dispatchUiEvent(sRequest);
                return;
            default:
                return;
        }
    }

    /**
     * Runs before the switch in dispatch, so statistics are recorded and runtime data refreshed
     * before the frame sees the request, for every event code including the ignored ones.
     */
    private static void preprocess(Request request) {
        switch (request.getEventCode()) {
            case 7501:
            case 7502:
            case 7510:
                PageStatistics.recordEvent(request);
                break;
            case 7504:
                StatisticsParam sp = PageStatistics.getPendingRecord();
                // With no pending statistics record the back is logged directly; otherwise a
                // record at backState 0 is moved to 1 and that value is added as an extra, while a
                // record at any other state is left alone.
                if (sp == null) {
                    PageStatistics.recordBack(1);
                    break;
                } else if (sp.backState == 0) {
                    sp.backState = 1;
                    PageStatistics.putExtra("is_fanhui", String.valueOf(sp.backState));
                    break;
                }
                break;
        }
        refreshRuntimeData(request);
    }

    /**
     * Acts only on a PageRequest whose request code is 11601 and only when a runtime data manager
     * exists; the current page id is passed to setRetryCount.
     */
    private static void refreshRuntimeData(Request request) {
        if ((request instanceof PageRequest) && ((PageRequest) request).getRequestCode() == 11601) {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setRetryCount(MiddlewareProxy.getCurrentPageId());
            }
        }
    }

    private static int resolveStockCode(StockRequest request, String stockCode) {
        AppSession.getAppFrame();
        return request.getRequestCode();
    }
}
