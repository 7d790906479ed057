/*
 * Sends a two-value query with request code 22314 on the current page and hands the returned table
 * to the caller unchanged. QueryComponentBase creates this task, stores the params and callback on
 * it, calls request(), and routes the reply back through parseResult.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class AltTwoFieldQueryComponent extends QueryComponentBase {
    @Override
    protected void initRequest() {
        request = new AltTwoFieldQueryRequest();
    }

    private static final class AltTwoFieldQueryRequest extends QueryRequestTask {
        @Override
        public void request() {
            String firstDate = "";
            String secondDate = "";

            // The values are used only as a pair: if either is null or empty, both controls go out
            // blank, e.g. ("a", null) sends "ctrlvalue_0=" and "ctrlvalue_1=".
            if (params != null && !TextUtils.isEmpty(params.first) && !TextUtils.isEmpty(params.second)) {
                firstDate = params.first;
                secondDate = params.second;
            }

            String string = String.format("ctrlcount=2\r\n" +
                    "ctrlid_0=34574\r\n" +
                    "ctrlvalue_0=%1$s\r\n" +
                    "ctrlid_1=34575\r\n" +
                    "ctrlvalue_1=%2$s", firstDate, secondDate);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22314, registerRequest(), string);

        }

        @Override
        protected StuffTableStruct parseResult(StuffTableStruct data) {
            return data;
        }
    }

}
