/*
 * Follows the same request pattern as CapitalDataContract, but with its own middleware ids and
 * callback type. A PositionQueryRequest is bound to a PositionQueryCallback and a
 * CapitalDataContract.RequestArgs, gets an id from InstanceRegistry and sends the body its
 * subclass builds. Table replies pass through parseResponse before reaching the callback, while
 * message replies go straight through.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public interface PositionDataContract extends QueryListenerHolder {
    void query(CapitalDataContract.RequestArgs params, PositionQueryCallback callback);

     interface PositionQueryCallback extends ResultListener {
        void onResult(StuffTableStruct response);
    }

     abstract  class PositionQueryRequest implements PageComponent {

        private PositionDataContract.PositionQueryCallback listener;
        protected CapitalDataContract.RequestArgs params;

        public PositionQueryRequest() {
        }

        /**
         * Call this before request(): until then params is null and receive skips every reply.
         */
        public void bind(PositionDataContract.PositionQueryCallback callback, CapitalDataContract.RequestArgs args) {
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
            // unregister is the only place here that removes the instance from InstanceRegistry.
            MiddlewareProxy.request(11611, 22320, requestId, buildRequestBody());
        }
        abstract String buildRequestBody();

        @Override
        public void receive(ResponseData response) {
            // Other reply types reach no callback.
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
