/*
 * Transfer-detail query page: doQuery reads the two date fields and reformats them from yyyy-MM-dd
 * to yyyyMMdd. It passes them to the WeiTuoTransferResult table, which skips the request when
 * either is empty.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.util.DateUtils;

/**
 * 转账明细界面
 */
public class WeiTuoTransferResultPage extends TradeQuery {

    public WeiTuoTransferResultPage(Context context) {
        super(context);
    }

    public WeiTuoTransferResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void doQuery() {
        String start = fromTimeView.getText().toString();
        String end = toTimeView.getText().toString();
        // An empty result from the reformat makes sendRequest send nothing.
        start = DateUtils.reformatDate(start, "yyyy-MM-dd",
                "yyyyMMdd");
        end = DateUtils.reformatDate(end, "yyyy-MM-dd",
                "yyyyMMdd");
        ((WeiTuoTransferResult) columnTable).sendRequest(start, end);// 发送请求
    }

    @Override
    protected int getQueryDays() {
        return 4;
    }
    
    @Override
    protected void onBeforeQuery() {
        // Reported before each query under the tag queding, as on the fund-flow page.
        PageStatistics.reportPage("queding", true);
    }
}
