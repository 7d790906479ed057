/*
 * Implements QuoteQueryComponent with three request objects that are created on first use and
 * reused afterwards, so each call replaces the callback stored by the previous one. requestDetail
 * sends 22306 through QueryRequestBase with an empty payload and returns the table unchanged.
 * requestQuote sends 22303 with the quote name and forwards only message replies. requestAdapter
 * goes through QuoteRequestBase on 22304. All three are sent on page 11607 rather than the current
 * page, and release() unregisters whichever requests were created.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class QuoteComponent implements QuoteQueryComponent {
    private QuoteDetailRequest detailRequest;
    private QuoteRequest quoteRequest;
    private QuoteResponseAdapter adapterRequest;

    @Override
    public void requestDetail(QuoteCallback callback) {
        // The object is created once and kept. A second call overwrites its callback, so a reply
        // still pending for an earlier call is delivered to the newest callback.
        if (detailRequest == null) {
            detailRequest = new QuoteDetailRequest();
        }

        detailRequest.setCallback(callback);
        detailRequest.request();
    }

    @Override
    public void requestQuote(QuoteParams params, ResultListener callback) {
        if (quoteRequest == null) {
            quoteRequest = new QuoteRequest();
        }

        quoteRequest.setParams(callback, params);
        quoteRequest.request();
    }

    @Override
    public void requestAdapter(ResultListener callback) {
        if (adapterRequest == null) {
            adapterRequest = new QuoteResponseAdapter();
        }

        // The adapter is given null params, and buildParams returns null in that case, so its
        // payload is null.
        adapterRequest.setParams(null, callback);
        adapterRequest.request();
    }

    @Override
    public void release() {
        if (detailRequest != null) {
            detailRequest.cancel();
        }

        if (quoteRequest != null) {
            quoteRequest.cancel();
        }

        if (adapterRequest != null) {
            adapterRequest.cancel();
        }
    }

    static class QuoteDetailRequest extends QueryRequestBase {

        @Override
        protected String buildParams() {
            return "";
        }

        @Override
        protected StuffTableStruct parseResult(StuffTableStruct stuff) {
            return stuff;
        }
    }

    static class QuoteRequest implements PageComponent {
        private ResultListener callback;
        private QuoteParams params;

        public void setParams(ResultListener callback, QuoteParams params) {
            this.callback = callback;
            this.params = params;
        }

        @Override
        public void request() {
            MiddlewareProxy.request(11607, 22303,
                    InstanceRegistry.acquireInstanceId(this), buildParams());
        }

        /**
         * Returns null when no params were set. Otherwise it builds one control, id 34567,
         * carrying params.name: name "abc" makes the last line "ctrlvalue_0=abc". code and type
         * are not sent.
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
            // Only message replies reach the callback; any other reply type is dropped.
            if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            }
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }

    static class QuoteResponseAdapter extends QuoteRequestBase {
        @Override
        protected MessageResponse parseResponse(ResponseData responseData) {
            return responseData instanceof MessageResponse ? (MessageResponse) responseData : null;
        }
    }
}
