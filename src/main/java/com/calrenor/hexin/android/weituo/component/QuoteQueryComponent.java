/*
 * Declares the quote query operations and the two request base classes they build on. Both bases
 * send on page 11607 with an id from InstanceRegistry.acquireInstanceId. QueryRequestBase sends
 * code 22306 with a payload built by the subclass, and passes tables through parseResult, or
 * messages directly, to a QuoteCallback. QuoteRequestBase sends code 22304 with a payload built
 * from QuoteParams.name, and passes every non-null reply through parseResponse to a plain
 * ResultListener. Each base's cancel() removes it from the registry.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public interface QuoteQueryComponent extends QueryListenerHolder {
    void requestQuote(QuoteParams params, ResultListener callback);

    void requestDetail(QuoteCallback callback);

    void requestAdapter(ResultListener callback);


    interface QuoteCallback extends ResultListener {
        void onResult(StuffTableStruct stuff);
    }

    abstract class QueryRequestBase implements PageComponent {
        private QuoteCallback callback;

        public void setCallback(QuoteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void request() {
            MiddlewareProxy.request(11607, 22306,
                    InstanceRegistry.acquireInstanceId(this), buildParams());
        }

        /**
         * The callback receives whatever this returns, so a subclass can reshape or replace the
         * table.
         */
        protected abstract StuffTableStruct parseResult(StuffTableStruct stuff);

        protected abstract String buildParams();

        /**
         * Messages are checked first; any other reply type is ignored without calling the
         * callback.
         */
        @Override
        public void receive(ResponseData responseData) {
            if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            } else if (responseData instanceof StuffTableStruct) {
                if (callback != null) {
                    callback.onResult(parseResult((StuffTableStruct) responseData));
                }
            }
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }

    }

    abstract class QuoteRequestBase implements PageComponent {
        private QuoteParams params;
        private ResultListener callback;

        public void setParams(QuoteParams params, ResultListener callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void request() {
            MiddlewareProxy.request(11607, 22304,
                    InstanceRegistry.acquireInstanceId(this), buildParams());
        }

        protected abstract MessageResponse parseResponse(ResponseData responseData);

        /**
         * Uses the same format as QuoteRequest.buildParams: null without params, otherwise one
         * control 34567 holding the name.
         */
        private String buildParams() {
            if (params == null) {
                return null;
            }

            String result = "ctrlcount=1\r\n" +
                    "ctrlid_0=34567\r\n" +
                    "ctrlvalue_0=" + params.name;
            return result;
        }

        @Override
        public void receive(ResponseData responseData) {
            // Unlike QueryRequestBase, this forwards every non-null reply type. parseResponse may
            // turn a reply into null, and the callback then receives that null: a table reply sent
            // through QuoteResponseAdapter arrives as onResult(null).
            if (responseData != null) {
                if (callback != null) {
                    callback.onResult(parseResponse(responseData));
                }
            }
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }

    /**
     * Of these three fields, the payload builders in these files read only name.
     */
    class QuoteParams {
        String code;
        String type;
        String name;
    }
}
