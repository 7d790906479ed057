/*
 * Queries runtime trade data as a table and rewrites its time and exchange-type columns before the
 * callback gets it. query creates one RuntimeDataRequest on first use, binds the callback and
 * args, then sends the request; release unregisters it.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class RuntimeDataLoader implements CapitalDataContract {
    private RuntimeDataRequest processor;

    @Override
    public void query(RequestArgs args, StuffQuery.StuffCallback callback) {
        if (processor == null) {
            processor = new RuntimeDataRequest();
        }
        processor.bind(callback, args);
        processor.request();
    }

    static class RuntimeDataRequest extends CapitalQueryRequest {
        @Override
        StuffTableStruct parseResponse(StuffTableStruct data) {
            if (data == null) {
                return null;
            }
            // Both conversions work on the arrays in place: column 2142 for times, and column 4056
            // together with its colours. A null table returns null.
            String[] times = data.getData(2142);
            data.getData(2141);
            AllaLiaTradeUtil.sjrTimeTransfer(times);
            AllaLiaTradeUtil.sjrExchTypeTransfer(data.getData(4056), data.getDataColor(4056));
            return data;
        }

        @Override
        String buildRequestBody() {
            if (params == null) {
                return null;
            }
            // Six ctrl id/value pairs joined by CRLF with no trailing separator. Only slots 4 and
            // 5 vary, taking params.key and params.value; the body is null when no params were
            // bound.
            return String.format("ctrlcount=6\r\n" +
                    "ctrlid_0=35007\r\n" +
                    "ctrlvalue_0=2\r\n" +
                    "ctrlid_1=35005\r\n" +
                    "ctrlvalue_1=1\r\n" +
                    "ctrlid_2=35006\r\n" +
                    "ctrlvalue_2=999\r\n" +
                    "ctrlid_3=35008\r\n" +
                    "ctrlvalue_3=\r\n" +
                    "ctrlid_4=34574\r\n" +
                    "ctrlvalue_4=%1$s\r\n" +
                    "ctrlid_5=34575\r\n" +
                    "ctrlvalue_5=%2$s", params.key, params.value);
        }
    }

    @Override
    public void release() {
        if (processor != null) {
            processor.unregister();
        }
    }
}
