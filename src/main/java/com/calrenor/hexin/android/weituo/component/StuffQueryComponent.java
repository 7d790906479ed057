/*
 * Supplies the StuffQuery table query with an empty payload and returns the table unchanged. The
 * single request object is created on first use and reused, and each call replaces its callback
 * before sending.
 */
package com.calrenor.hexin.android.weituo.component;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class StuffQueryComponent implements StuffQuery {
    private StuffRequestBase request;

    @Override
    public void requestStuff(StuffCallback callback) {
        if (request == null) {
            request = new StuffQueryRequest();
        }

        request.setCallback(callback);
        request.request();
    }

    @Override
    public void release() {
        if (request != null) {
            request.cancel();
        }
    }

    static class StuffQueryRequest extends StuffRequestBase {

        @Override
        String buildParams() {
            return "";
        }

        @Override
        StuffTableStruct parseResult(StuffTableStruct result) {
            return result;
        }
    }
}
