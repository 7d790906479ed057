/*
 * History trade query that sends the range chosen in the two date fields to historyColumnTable and
 * reports a confirm event before querying.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.util.DateFormatUtils;

public class HistoryChengJiao extends TradeQuery {

    public HistoryChengJiao(Context context) {
        super(context);
    }

    public HistoryChengJiao(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void doQuery() {
        String fromTimeStr = fromTimeView.getText().toString();
        // The fields show yyyy-MM-dd but the request takes yyyyMMdd, so each end of the range is
        // converted first.
        fromTimeStr = DateFormatUtils.convertDate(fromTimeStr, "yyyy-MM-dd", "yyyyMMdd");
        String toTimeStr = toTimeView.getText().toString();
        toTimeStr = DateFormatUtils.convertDate(toTimeStr, "yyyy-MM-dd", "yyyyMMdd");
        historyColumnTable.sendRequest(fromTimeStr,toTimeStr);
    }

    @Override
    protected void onBeforeQuery() {
        PageStatistics.reportPage("queding", true);
    }
}
