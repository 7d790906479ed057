/*
 * Declares a table query and its base request, which sends code 22307 on page 11608 with a payload
 * built by the subclass. receive() passes table replies through parseResult and message replies
 * straight to the StuffCallback, and ignores every other reply type. The id comes from
 * registerRequest, and cancel() unregisters the request.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public interface StuffQuery extends QueryListenerHolder {
    void requestStuff(StuffCallback callback);

    interface StuffCallback extends ResultListener {
        void onResult(StuffTableStruct stuff);
    }

    abstract class StuffRequestBase implements PageComponent {
        private StuffCallback callback;

        public void setCallback(StuffCallback callback) {
            this.callback = callback;
        }

        @Override
        public void request() {
            // The id is taken when the request is sent. If registration fails it is -1, and the
            // request is still sent with it.
            MiddlewareProxy.request(11608, 22307,
                    registerRequest(), buildParams());
        }

        abstract String buildParams();

        abstract StuffTableStruct parseResult(StuffTableStruct result);

        @Override
        public void receive(ResponseData responseData) {
            if (responseData instanceof StuffTableStruct) {
                if (callback != null) {
                    callback.onResult(parseResult((StuffTableStruct) responseData));
                }
            } else if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            }
        }

        /**
         * Returns -1 and prints the stack trace when the registry queue is full, instead of
         * throwing.
         */
        protected int registerRequest() {
            int id = -1;
            try {
                id = InstanceRegistry.createInstanceId(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }

            return id;
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }
}
