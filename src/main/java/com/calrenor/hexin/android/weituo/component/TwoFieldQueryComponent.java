/*
 * Builds a two-control payload, ids 34574 and 34575, and sends it with request code 22308 on the
 * current page, returning the table to the caller unchanged. QueryComponentBase supplies the
 * params and callback and routes the replies back here.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class TwoFieldQueryComponent extends QueryComponentBase {

    @Override
    protected void initRequest() {
        request = new TwoFieldQueryRequest();
    }

    private static final class TwoFieldQueryRequest extends QueryRequestTask {
        @Override
        public void request() {
            String firstDate = "";
            String secondDate = "";

            // The values are used only as a pair: if either is null or empty, both controls are
            // sent blank.
            if (params != null && !TextUtils.isEmpty(params.first) && !TextUtils.isEmpty(params.second)) {
                firstDate = params.first;
                secondDate = params.second;
            }

            String string = String.format("ctrlcount=2\r\n" +
                    "ctrlid_0=34574\r\n" +
                    "ctrlvalue_0=%1$s\r\n" +
                    "ctrlid_1=34575\r\n" +
                    "ctrlvalue_1=%2$s", firstDate, secondDate);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22308, registerRequest(), string);

        }

        @Override
        protected StuffTableStruct parseResult(StuffTableStruct data) {
            return data;
        }
    }
}
