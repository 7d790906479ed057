/*
 * A three-day transfer money-flow list built on WeiTuoTransferMoneyFlow. It adds a history button,
 * hides the title bar and refreshes with an empty query pair. onFinishInflate wires and themes the
 * button, registers the frame and page ids with the base class and recolours the no-data tip.
 * Whenever the base class shows its OK dialog, the enclosing WeituoTransferRootView's
 * pull-to-refresh is stopped.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class WeituoTransferMoneyFlowThreeDay extends WeiTuoTransferMoneyFlow implements View.OnClickListener{

    private TextView historyQueryView;

    /**
     * Fixed ids, used only when onFinishInflate registers them.
     */
    private int pageId = 11632;
    private int frameId = 22308;

    public WeituoTransferMoneyFlowThreeDay(Context context) {
        super(context);
    }

    public WeituoTransferMoneyFlowThreeDay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        historyQueryView = findViewById(R.id.history_query_tv);
        historyQueryView.setOnClickListener(this);
        historyQueryView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_000000));
        historyQueryView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_selector_confirm_btn));
        // Arguments go frame id first, then page id.
        setPageAndFrameId(frameId, pageId);
        noDataTipsView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_aaaaaa));
    }

    @Override
    public void requestRefreshData() {
        // Both strings are empty, and request() routes here too, so an explicit request and a
        // refresh send the same pair.
        QueryComponentBase.StringPair sp = new QueryComponentBase.StringPair("", "");
        requestData(sp);
    }

    @Override
    public void request() {
        requestRefreshData();
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.lj_wetiuo_query_list_no_data);
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        // Each call builds a new struct with the title bar hidden.
        titleStruct.setTitleBarVisible(false);
        return titleStruct;
    }

    public void gotoHistoryPage() {
        logEvent("more");
        // "more" is logged first, then the history page request is dispatched.
        PageRequest pageRequest = new PageRequest(1, 11624);
        MiddlewareProxy.executorAction(pageRequest);
    }


    private void logEvent(String cbas) {
        // A null or empty key returns early without reporting.
        if (TextUtils.isEmpty(cbas)) {
            return;
        }
        PageStatistics.reportPage(cbas, true);
    }

    public String getHistoryBtnText() {
        return getResources().getString(R.string.lj_bank_transfer_history_query_liushui);
    }

    @Override
    protected void showOkDialog() {
        // The base dialog is shown first, and only then is the refresh indicator stopped.
        super.showOkDialog();
        // 弹窗info后: 关闭下拉刷新框
        notifyDataReceived();
    }

    /**
     * Acts only when the presenter exists and its view is a WeituoTransferRootView; with any other
     * host the refresh state is left alone.
     */
    private void notifyDataReceived() {
        BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
        BaseController presenter = uiManager.getPresenter();
        if (presenter != null) {
            Object component = presenter.getView();
            if (component instanceof WeituoTransferRootView) {
                WeituoTransferRootView rootView = (WeituoTransferRootView) component;
                rootView.stopRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matched by reference; clicks from other views are ignored.
        if (v == historyQueryView) {
            gotoHistoryPage();
        }
    }
}
