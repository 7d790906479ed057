/*
 * Defines a requester that binds query parameters to a result listener. The nested task registers
 * itself with TcpInstanceRegistry to get a request id and sends its subclass-built text through
 * MiddlewareProxy. It then routes replies by type: table data passes through convertResult to
 * onResult, and notices go to onNotice. releaseRequest unregisters the task from the registry.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.TcpInstanceRegistry;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.BaseStruct;
import unnamed.NoticeStruct;
import unnamed.RequestClient;

/**
 * 请求器。
 * <p>
 * 封装了请求的发送，并对请求结果进行转换后回调。
 * 
 */
public interface StuffRequest extends RequestCallback {

    /**
     * 绑定查询参数信息和数据接收者。
     * 
     * @param params
     * @param callback
     * @see StuffQuery.QueryParams
     */
    void bind(StuffQuery.QueryParams params, StuffResultListener callback);

    /**
     * 请求任务基类
     * 
     */
    abstract class StuffRequestTask implements RequestClient {

        private StuffResultListener callback;
        protected StuffQuery.QueryParams params;

        public void bind(StuffResultListener callback, StuffQuery.QueryParams params) {
            this.callback = callback;
            this.params = params;
        }

        @Override
        public void request() {
            // obtainRequestId runs on every request, so each send registers this task with the
            // registry again. A failed registration sends -1 as the id.
            MiddlewareProxy.request(11611, 22320, obtainRequestId(), buildRequestText());
        }

        @Override
        public void receive(BaseStruct baseStruct) {
            // Replies of any other type are ignored, as are all replies that arrive while no
            // callback is bound.
            if (baseStruct instanceof StuffTableStruct) {
                if (callback != null) {
                    callback.onResult(convertResult((StuffTableStruct) baseStruct));
                }

            } else if (baseStruct instanceof NoticeStruct) {
                if (callback != null) {
                    callback.onNotice((NoticeStruct) baseStruct);
                }

            }

        }

        abstract String buildRequestText();

        abstract StuffTableStruct convertResult(StuffTableStruct tableStruct);

        protected int obtainRequestId() {
            // Stays -1 when the registry queue is full. The exception is printed, not rethrown.
            int requestID = -1;
            try {
                requestID = TcpInstanceRegistry.register(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }
            return requestID;
        }

        public void releaseRequest() {
            TcpInstanceRegistry.unregister(this);
        }
    }

    interface StuffResultListener extends RequestResultListener {
        void onResult(StuffTableStruct data);
    }
}
