/*
 * Sends an account query and hands back the server's table unchanged. When params holds both
 * values, a six-control body is sent under request id 22308 on the current page, with params.first
 * and params.second filling controls 34574 and 34575. Otherwise the base class's default request
 * is used.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class AccountQueryComponent extends QueryComponentBase {

    @Override
    protected void initRequest() {
        request = new AccountQueryTask();
    }

    private static final class AccountQueryTask extends QueryRequestTask {
        @Override
        public void request() {
            // A null params, or either value empty, skips the custom body entirely and returns
            // right after the base sendRequest(), so no partly filled body is ever sent.
            if (params == null || TextUtils.isEmpty(params.first) || TextUtils.isEmpty(params.second)) {
                sendRequest();
                return;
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
                    params.first, params.second);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22308, registerRequest(), body);
        }

        @Override
        protected StuffTableStruct parseResult(StuffTableStruct data) {
            return data;
        }
    }
}
