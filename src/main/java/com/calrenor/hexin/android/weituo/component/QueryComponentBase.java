/*
 * Base for query components that own a single request task, which the subclass's initRequest()
 * creates during construction. requestWithCallback stores the params and callback on the task and
 * then fires request(). Replies reach the task's receive(). Tables pass through parseResult to the
 * callback and messages go to it directly. A field reply carrying a new value makes the task
 * overwrite both params with that value and send the request again. release() removes the task
 * from the instance registry.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.FieldResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public abstract class QueryComponentBase implements QueryListenerHolder {
    protected QueryRequestTask request;

    /**
     * initRequest runs inside the base constructor, before any subclass field initializers run, so
     * overrides should only assign request and not depend on subclass fields.
     */
    public QueryComponentBase() {
        initRequest();
    }

    protected abstract void initRequest();

    public void requestWithCallback(StringPair params, QueryCallback callback) {
        // If initRequest left request null, the call does nothing and the callback never fires.
        if (request != null) {
            request.params = params;
            request.setCallback(callback);
            request.request();
        }
    }

    @Override
    public void release() {
        if (request != null) {
            request.cancel();
        }
    }

    public static final class StringPair {
        String first;
        String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    interface QueryCallback extends ResultListener {
        void onResult(StuffTableStruct stuff);
    }

    abstract static class QueryRequestTask implements PageComponent {
        private QueryCallback callback;
        protected StringPair params;

        public void setCallback(QueryCallback callback) {
            this.callback = callback;
        }

        abstract protected StuffTableStruct parseResult(StuffTableStruct data);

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
            } else if (responseData instanceof FieldResponse) {
                // A field reply works as a retry. When key 2141 holds a value, both params are set
                // to it and request() runs again under the same callback, so the callback only
                // hears from the repeated query. An empty value ends the exchange with no callback
                // at all.
                String dateString = ((FieldResponse) responseData).getValue(2141);
                if (!TextUtils.isEmpty(dateString)) {
                    //assign all params with new date string
                    params.second = params.first = dateString;
                    //request again
                    request();
                }
            }
        }

        /**
         * The task registers itself to get the id that the reply is matched on. If the registry
         * queue is full, the exception is printed and -1 is returned instead of throwing, and
         * callers pass that -1 along.
         */
        public final int registerRequest() {
            int id = -1;
            try {
                id = InstanceRegistry.createInstanceId(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }

            return id;
        }

        protected void sendRequest() {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22392, registerRequest(), "");
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }

    }
}
