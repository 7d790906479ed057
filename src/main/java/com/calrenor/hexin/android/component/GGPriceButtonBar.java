/*
 * A button bar that holds back the clicks of data ids 1277 and 2813 while MiddlewareProxy reports
 * the user info as temporary, and passes every other click to ButtonBar. A held-back click sends
 * an ActivityRequest carrying a ResultRequest through MiddlewareProxy.executorAction, either at
 * once when pageState is 3 (set by onForeground) or one second later via uiHandler. The lifecycle
 * callbacks only keep pageState up to date.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.PageState;
import com.calrenor.hexin.android.view.ButtonBar;
import com.calrenor.hexin.app.event.request.ActivityRequest;
import com.calrenor.hexin.app.event.request.Request;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;

public class GGPriceButtonBar extends ButtonBar implements PageLifecycle {

    private UiHandler uiHandler = null;
    private PageState pageState;

    public GGPriceButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadSelectedDataIds();
    }

    public GGPriceButtonBar(Context context) {
        super(context);
        loadSelectedDataIds();
    }

    /**
     * Both constructors call this, so the handler and page state exist before any click; the
     * no-argument Handler binds to the constructing thread's looper.
     */
    private void loadSelectedDataIds() {
        uiHandler = new UiHandler();
        pageState = new PageState();
    }

    @Override
    public void onClick(View view) {
        TextView logoTextView = (TextView) view;
        // The tapped view's position in buttonViews is mapped to its data id.
        int index = buttonViews.indexOf(logoTextView);
        int cbasId = getDataId(index);
        // 用户信息为临时时，1277和2813两个按钮延后处理
        if ((cbasId == 1277 || cbasId == 2813)
                && MiddlewareProxy.isUserInfoTemp()) {
            buildButtons();
        } else {
            super.onClick(view);
        }
    }

    private void buildButtons(){
        // Any state other than 3 (for example 2 after onBackground or 4 after onRemove) waits 1000
        // ms; the delayed task does not check the state again when it runs.
        if (pageState.state != 3) {//不在前台时延时执行
            uiHandler.postDelayed(new RefreshTask(), 1000);
        } else {
            notifySelectionChanged();
        }
    }

    class RefreshTask implements Runnable {
        @Override
        public void run() {
            notifySelectionChanged();
        }
    }
    
    /**
     * Builds a ResultRequest with code 25 and no data, wraps it as the payload of a new
     * ActivityRequest and hands it to the middleware executor.
     */
    private void notifySelectionChanged(){
        ResultRequest result = new ResultRequest(25, null);
        Request request = new ActivityRequest(1, 0, false);
        request.setPayload(result);
        MiddlewareProxy.executorAction(request);
    }
    @Override
    public int OnNotifyProcess(String notify) {
        return 0;
    }
    @Override
    public void lock() {
    }
    @Override
    public void parseRuntimeParam(RuntimeParam atp) {
    }
    @Override
    public void unlock() {
    }
    @Override
    public void onActivity() {
    }
    @Override
    public void onBackground() {
        pageState.state = 2;
    }
    @Override
    public void onForeground() {
        pageState.state = 3;
        initThemeAndView();
    }
    @Override
    public void onPageFinishInflate() {
    }
    @Override
    public void onRemove() {
        pageState.state = 4;
    }
    class UiHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
        }
    }

    public String getCurrentCbas() {
        // Falls back to the literal "moren" when the inherited tabCbasId is null.
        return tabCbasId != null ? tabCbasId : "moren";
    }
}
