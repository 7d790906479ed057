/*
 * Fetches a table through EntrustQueryTask using the same two-control request as the cancel list,
 * then converts the time and exchange-type columns before the callback gets the table. The task is
 * created on the first request and reused afterwards, so release can cancel it.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class EntrustQueryComponent implements StuffQuery {
    private StuffQuery.StuffRequestBase queryTask;

    private static String requestFormat =
            "ctrlcount=2\r\n" +
            "ctrlid_0=35005\r\n" +
            "ctrlvalue_0=%1$s\r\n" +
            "ctrlid_1=35006\r\n" +
            "ctrlvalue_1=%2$s";

    @Override
    public void requestStuff(StuffQuery.StuffCallback callback) {
        if (queryTask == null) {
            queryTask = new EntrustQueryTask();
        }
        queryTask.setCallback(callback);
        queryTask.request();
    }

    @Override
    public void release() {
        if (queryTask != null) {
            queryTask.cancel();
        }
    }

    static class EntrustQueryTask extends StuffQuery.StuffRequestBase {
        @Override
        String buildParams() {
            // Same values as the cancel-list request, "1" and "999".
            return String.format(requestFormat, "1", "999");
        }

        @Override
        StuffTableStruct parseResult(StuffTableStruct raw) {
            AllaLiaTradeUtil.sjrTimeTransfer(raw.getData(2142));
            raw.getData(2141);
            AllaLiaTradeUtil.sjrExchTypeTransfer(raw.getData(4056), raw.getDataColor(4056));
            return raw;
        }
    }
}
