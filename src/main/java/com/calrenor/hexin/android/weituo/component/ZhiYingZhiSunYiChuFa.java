/*
 * Query page for triggered orders. doQuery casts the inherited column table and passes it the
 * start and end dates. The title struct is inherited, not overridden.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

/** 已触发的止盈止损单 (page 4304): the date bar over ZhiYingZhiSunYiChuFaColumnDragableTable. */
public class ZhiYingZhiSunYiChuFa extends TradeQuery {

    public ZhiYingZhiSunYiChuFa(Context context) {
        super(context);
    }

    public ZhiYingZhiSunYiChuFa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void doQuery() {
        ((ZhiYingZhiSunYiChuFaColumnDragableTable) columnTable).sendQueryRequest(getStartTime(), getEndTime());
    }
}
