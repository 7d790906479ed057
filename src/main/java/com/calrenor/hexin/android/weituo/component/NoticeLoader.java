/*
 * Requests notice data from page 11626 with id 22319 and converts the reply for the listener. A
 * table reply becomes lj_notice text with id 3151, a message reply is passed on retagged 3150, and
 * any other type gives null.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.plat.android.R;

import unnamed.MessageResponse;
import unnamed.ResponseData;
import unnamed.StuffResponse;

public class NoticeLoader extends AbstractQueryComponent {
    @Override
    void startQuery(QueryParams params, QueryListenerHolder.ResultListener listener) {
        // Created once and reused, so every query goes through one object; params and listener are
        // rebound on each call.
        if (request == null) {
            request = new NoticeRequest();
        }
        request.setCallbacks(params, listener);
        request.request();
    }

    private static class NoticeRequest extends QueryRequest {
        @Override
        public void request() {
            // The instance id comes from the registry for this request object, and the body comes
            // from buildRequestBody.
            MiddlewareProxy.request(11626, 22319, InstanceRegistry.acquireInstanceId(this), buildRequestBody());
        }

        @Override
        protected MessageResponse parseResponse(ResponseData response) {
            MessageResponse data = null;
            if (response instanceof StuffResponse) {
                data = (MessageResponse) TextDataProcessor.stuffTextData(MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_notice), "", 3151);
            } else if (response instanceof MessageResponse) {
                data = (MessageResponse) response;
                data.setId(3150);
            }
            return data;
        }
    }
}
