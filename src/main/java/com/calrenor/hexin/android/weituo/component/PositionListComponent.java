/*
 * Loads the holdings table for ChiCangPresenter through PositionListTask. The task sends a
 * middleware request under an instance id from InstanceRegistry and forwards table or message
 * replies to the current callback. release runs the parent release first and then unregisters the
 * task from the registry.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class PositionListComponent extends ChiCangPresenter {

    private PositionListTask positionTask;

    public PositionListComponent(Handler handler) {
        super(handler);
    }

    @Override
    public void queryChiCang(ChiCangCallback callback) {
        if (positionTask == null) {
            positionTask = new PositionListTask();
        }
        // The listener is replaced on each query, so only the latest callback gets replies.
        positionTask.setListener(callback);
        positionTask.request();
    }

    @Override
    public void release() {
        super.release();
        if (positionTask != null) {
            positionTask.unregister();
        }
    }

    static class PositionListTask implements PageComponent {
        protected ChiCangCallback listener;

        public void setListener(ChiCangCallback listener) {
            this.listener = listener;
        }

        @Override
        public void request() {
            // The instance id obtained for this task identifies it in the request; the last
            // argument is an empty string.
            MiddlewareProxy.request(
                    11606,
                    22309,
                    InstanceRegistry.acquireInstanceId(this), "");
        }

        @Override
        public void receive(ResponseData args) {
            // Reply types other than a table or a message are ignored.
            if (args instanceof StuffTableStruct) {
                if (listener != null) {
                    listener.onResult((StuffTableStruct) args);
                }
            } else if (args instanceof MessageResponse) {
                if (listener != null) {
                    listener.onResult((MessageResponse) args);
                }
            }
        }

        public void unregister() {
            InstanceRegistry.removeInstance(this);
        }
    }
}
