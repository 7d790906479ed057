/*
 * Sends one capital query through the middleware and hands the reply back. A CapitalQueryRequest
 * is bound to a callback and a key/value RequestArgs, then registers itself in InstanceRegistry to
 * get a request id and sends the body its subclass builds. Table replies pass through the
 * subclass's parseResponse before reaching the callback, while message replies go to the callback
 * unchanged. unregister removes the instance from the registry.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * Contract for capital queries. Results and errors come back through a
 * StuffQuery.StuffCallback.
 */
public interface CapitalDataContract extends QueryListenerHolder {

    void query(RequestArgs args, StuffQuery.StuffCallback callback);

    /**
     * A single key/value pair; the fields are package-private so request subclasses in this
     * package can read them when building the body.
     */
    public static class RequestArgs {
        String key;
        String value;

        public RequestArgs(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    abstract class CapitalQueryRequest implements PageComponent {
        private StuffQuery.StuffCallback listener;
        protected RequestArgs params;

        public CapitalQueryRequest() {

        }

        /**
         * Call this before request(): until then params stays null for buildRequestBody, and
         * receive skips every reply because listener is null.
         */
        public void bind(StuffQuery.StuffCallback callback, RequestArgs args) {
            this.listener = callback;
            this.params = args;
        }

        /**
         * Returns -1 when the registry throws QueueFullException; request is then not sent.
         */
        protected int getRequestId() {
            int requestId = -1;
            try {
                requestId = InstanceRegistry.createInstanceId(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }
            return requestId;
        }

        @Override
        public void request() {
            int requestId = getRequestId();
            if (requestId == -1) {
                return;
            }
            MiddlewareProxy.request(11610, 22321, requestId, buildRequestBody());
        }
        abstract String buildRequestBody();

        @Override
        public void receive(ResponseData response) {
            // Replies of any other type reach no callback.
            if (response instanceof StuffTableStruct) {
                if (null != listener) {
                    listener.onResult(parseResponse((StuffTableStruct) response));
                }
            } else if (response instanceof MessageResponse) {
                if (null != listener) {
                    listener.onResult((MessageResponse) response);
                }
            }
        }
        abstract StuffTableStruct parseResponse(StuffTableStruct response);

        public void unregister() {
            InstanceRegistry.removeInstance(this);
        }
    }


}
