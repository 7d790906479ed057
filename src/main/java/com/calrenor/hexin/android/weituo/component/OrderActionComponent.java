/*
 * Sends an order action through the inherited request task, which is created on first use and
 * reused. Only MessageResponse replies are passed on; any other reply type becomes null.
 */
package com.calrenor.hexin.android.weituo.component;

import unnamed.MessageResponse;
import unnamed.ResponseData;

public class OrderActionComponent extends AbstractQueryComponent {

    @Override
    void startQuery(QueryParams param, QueryListenerHolder.ResultListener callback) {
        if (request == null) {
            request = new OrderActionTask();
        }
        request.setCallbacks(param, callback);
        request.request();
    }

    private static class OrderActionTask extends QueryRequest {

        @Override
        protected MessageResponse parseResponse(ResponseData args) {
            return args instanceof MessageResponse ? ((MessageResponse) args) : null;
        }
    }
}
