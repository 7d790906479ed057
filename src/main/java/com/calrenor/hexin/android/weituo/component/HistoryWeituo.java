/*
 * Historical order query page. Before each query it reports a page statistic, then converts both
 * date fields from yyyy-MM-dd to yyyyMMdd and passes them to the history order table.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.util.DateUtils;

public class HistoryWeituo extends TradeQuery {
    public HistoryWeituo(Context context) {
        super(context);
    }

    public HistoryWeituo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBeforeQuery() {
        PageStatistics.reportPage("queding", true);
    }

    @Override
    protected void doQuery() {
        // The table ignores the call if either converted date is null or empty.
        String beginDate = DateUtils.reformatDate(fromTimeView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
        String endDate = DateUtils.reformatDate(toTimeView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
        ((HistoryWeituoColumnDragableTable) columnTable).sendRequest(beginDate, endDate);
    }
}
