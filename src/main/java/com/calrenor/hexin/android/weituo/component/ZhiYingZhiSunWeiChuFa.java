/*
 * Query page for untriggered orders. doQuery passes the inherited start and end dates to its
 * column table, and the title struct is taken from that same table.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import com.calrenor.hexin.android.ui.TitleStruct;

/**
 * 未触发的止盈止损单 (page 4303): the date bar over ZhiYingZhiSunWeiChuFaColumnDragableTable, whose
 * title-bar add button this page shows.
 */
public class ZhiYingZhiSunWeiChuFa extends TradeQuery {

    public ZhiYingZhiSunWeiChuFa(Context context) {
        super(context);
    }

    public ZhiYingZhiSunWeiChuFa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void doQuery() {
        ((ZhiYingZhiSunWeiChuFaColumnDragableTable) columnTable).sendQueryRequest(getStartTime(), getEndTime());
    }

    @Override
    public TitleStruct getTitleStruct() {
        // The cast assumes columnTable is a ZhiYingZhiSunWeiChuFaColumnDragableTable. Any other
        // table type throws ClassCastException here.
        return ((ZhiYingZhiSunWeiChuFaColumnDragableTable) columnTable).getTitleStruct();
    }
}
