/*
 * Fetches notice text through one reused request object and turns any reply into a MessageResponse
 * for the listener. startQuery rebinds params and listener before each request, which is sent by
 * QueryRequest's own request method. A table reply becomes text from the lj_notice resource with
 * id 3151. A message reply is passed on, retagged 3150, and any other reply yields null.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.plat.android.R;

import unnamed.MessageResponse;
import unnamed.ResponseData;
import unnamed.StuffResponse;

/**
 * 加载公告数据
 */
public class NoticeCacheLoader extends AbstractQueryComponent {
    @Override
    void startQuery(QueryParams params, QueryListenerHolder.ResultListener listener) {
        if (request == null) {
            request = new NoticeCacheProcessor();
        }
        request.setCallbacks(params, listener);
        request.request();
    }

    private static class NoticeCacheProcessor extends QueryRequest {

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
