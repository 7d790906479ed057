/*
 * Queries positions through one lazily created PositionRequest. query() rebinds it to each new
 * callback and set of arguments before sending, and release() unregisters it. The request body is
 * the six-control format, with params.key and params.value in the last two controls. The response
 * table is then changed in place. Date column 2139 is dropped from the column table and, when its
 * length matches, folded into time column 2140. Exchange-type column 4056 and order-type column
 * 4059 are converted by the trade utility helpers.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.Hashtable;

public class PositionDataProvider implements PositionDataContract {

    private PositionRequest request;

    static class PositionRequest extends PositionQueryRequest {

        @Override
        StuffTableStruct parseResponse(StuffTableStruct data) {
            if (data == null) {
                return null;
            }
            String[] times = data.getColumnData(2140);
            String[] dateTimes = data.getColumnData(2139);
            if (dateTimes != null) {
                // The date array was read out before this removal, so the merge below can still
                // use its values. If the lengths differ, the date column is still removed and the
                // times stay unmerged.
                Hashtable ht = data.getColumnTable();
                if (ht != null) {
                    ht.remove(2139);
                }
            }
            // 日期与时间合并到时间列
            if (dateTimes != null && times != null && dateTimes.length == times.length) {
                AllaLiaTradeUtil.sjrTimeTransfer(times);
                AllaLiaTradeUtil.sjrDateTransfer(dateTimes);
                // Each merged value is written back into the time array taken from the table, so
                // the table shows "date time" in column 2140 after both parts are converted.
                for (int i = 0; i < times.length; i++) {
                    times[i] = dateTimes[i] + " " + times[i];
                }
            }

            //转换市场ID
            String[] exchangeTypes = data.getColumnData(4056);
            AllaLiaTradeUtil.sjrExchTypeTransfer(exchangeTypes, data.getColumnAttribute(4056));

            //转换委托类型
            String[] orderTypes = data.getColumnData(4059);
            AllaLiaTradeUtil.sjrWtTypeTransfer(orderTypes);

            return data;
        }

        @Override
        String buildRequestBody() {
            if (params == null) {
                return null;
            }

            String body = String.format(
                    "ctrlcount=6\r\n" +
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
                            "ctrlvalue_5=%2$s",
                    params.key, params.value
            );
            return body;
        }
    }

    @Override
    public void query(CapitalDataContract.RequestArgs params, PositionQueryCallback callback) {
        // One request object is reused across calls. bind() replaces the callback and args of any
        // earlier query before sending again.
        if (request == null) {
            request = new PositionRequest();
        }

        request.bind(callback, params);
        request.request();
    }

    @Override
    public void release() {
        if (request != null) {
            // release() only unregisters and keeps the object, so a later query() reuses and
            // rebinds it.
            request.unregister();
        }
    }
}
