/*
 * Sends a query with three control values through MiddlewareProxy and hands the parsed reply to a
 * ResultListener. A QueryRequest keeps the params and listener given to setCallbacks and builds
 * the request body from them in request. In receive, it passes the subclass's parseResponse result
 * to that listener. release on the outer class forwards to the held request, which removes it from
 * InstanceRegistry.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public abstract class AbstractQueryComponent implements QueryListenerHolder {

    /**
     * Stays null until a subclass assigns it; release skips it while it is null.
     */
    protected QueryRequest request;

    static class QueryParams {
        public QueryParams(String value0, String value1, String value2) {
            ctrlValue0 = value0;
            ctrlValue1 = value1;
            ctrlValue2 = value2;
        }

        String ctrlValue0;
        String ctrlValue1;
        String ctrlValue2;
    }

    @Override
    public void release() {
        if (request != null) {
            request.release();
        }
    }

    abstract void startQuery(QueryParams param, ResultListener l);

    abstract static class QueryRequest implements PageComponent {

        private QueryParams params;
        private ResultListener listener;


        public void setCallbacks(QueryParams p, ResultListener l) {
            params = p;
            listener = l;
        }

        @Override
        public void request() {
            // The instance id comes from InstanceRegistry.acquireInstanceId(this), which ties this
            // call to this object.
            MiddlewareProxy.request(11625, 22318, InstanceRegistry.acquireInstanceId(this), buildRequestBody());
        }

        protected String buildRequestBody() {
            // With no params set, the body is null rather than a formatted string.
            if (params == null) {
                return null;
            }
            return String.format("ctrlcount=3\r\nctrlid_0=34571\r\nctrlvalue_0=%1$s\r\nctrlid_1=34572\r\nctrlvalue_1=%2$s\r\nctrlid_2=34573\r\nctrlvalue_2=%3$s",
                    params.ctrlValue0,
                    params.ctrlValue1,
                    params.ctrlValue2);
        }

        @Override
        public void receive(ResponseData response) {

            if (listener != null) {
                listener.onResult(parseResponse(response));
            }
        }

        protected abstract MessageResponse parseResponse(ResponseData response);

        public void release() {
            InstanceRegistry.removeInstance(this);
        }

    }

}
