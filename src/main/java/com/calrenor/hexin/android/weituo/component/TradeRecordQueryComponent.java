/*
 * Queries trade records. When params holds both values, a seven-control body is sent under request
 * 22314 with params.first and params.second in the last two controls. Otherwise the base class's
 * default request is used. The response table is rewritten in place: date-time column 2141 is
 * converted by the trade utility, in/out flag column 4020 is mapped through IN_ACCOUNT_FLAG, and
 * access-way column 3658 through ACCESS_WAY. Empty or unmapped codes show as "-".
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaConstants;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class TradeRecordQueryComponent extends QueryComponentBase {

    @Override
    protected void initRequest() {
        request = new TradeRecordQueryTask();
    }

    private static final class TradeRecordQueryTask extends QueryRequestTask {

        @Override
        protected StuffTableStruct parseResult(StuffTableStruct data) {
            // A null table is passed on as null, so no conversion runs.
            if (data == null) {
                return null;
            }

            //转换内外标志
            String[] public_flags = data.getColumnData(4020);

            //转换交易方式指令
            String[] commands_types = data.getColumnData(3658);

            //转换日期
            AllaLiaTradeUtil.sjrDateAndTimeTransfer(data.getColumnData(2141));

            //设置外标志转换
            if (public_flags != null) {
                // j advances together with i, so each converted value overwrites its own slot and
                // the array keeps its length and order.
                int j = 0;
                for (int i = 0, size = public_flags.length; i < size; i++) {
                    String value = public_flags[i];
                    // A code such as one absent from IN_ACCOUNT_FLAG, or an empty cell, is
                    // replaced by "-" rather than left raw.
                    if (!TextUtils.isEmpty(value) && AllaLiaConstants.IN_ACCOUNT_FLAG.containsKey(value)) {
                        value = AllaLiaConstants.IN_ACCOUNT_FLAG.get(value);
                    } else {
                        value = "-";
                    }
                    public_flags[j++] = value;
                }
            }

            //交易方式转换
            if (commands_types != null) {
                int j = 0;
                // Same in-place mapping as the flag column, here through ACCESS_WAY.
                for (int i = 0; i < commands_types.length; i++, j++) {
                    String value = commands_types[i];
                    if (!TextUtils.isEmpty(value) && AllaLiaConstants.ACCESS_WAY.containsKey(value)) {
                        value = AllaLiaConstants.ACCESS_WAY.get(value);
                    } else {
                        value = "-";
                    }
                    commands_types[j] = value;
                }
            }

            return data;
        }

        @Override
        public void request() {
            // A null params, or either value empty, falls back to the base sendRequest() and
            // returns without building the custom body.
            if (params == null || TextUtils.isEmpty(params.first) || TextUtils.isEmpty(params.second)) {
                sendRequest();
                return;
            }
            // Same layout as the account query body, plus an empty control 35014, which is why the
            // control count is 7.
            String body = String.format(
                    "ctrlcount=7\r\n" +
                            "ctrlid_0=35007\r\n" +
                            "ctrlvalue_0=2\r\n" +
                            "ctrlid_1=35005\r\n" +
                            "ctrlvalue_1=1\r\n" +
                            "ctrlid_2=35006\r\n" +
                            "ctrlvalue_2=999\r\n" +
                            "ctrlid_3=35014\r\n" +
                            "ctrlvalue_3=\r\n" +
                            "ctrlid_4=35008\r\n" +
                            "ctrlvalue_4=\r\n" +
                            "ctrlid_5=34574\r\n" +
                            "ctrlvalue_5=%1$s\r\n" +
                            "ctrlid_6=34575\r\n" +
                            "ctrlvalue_6=%2$s",
                    params.first, params.second
            );
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22314, registerRequest(), body);
        }
    }
}
