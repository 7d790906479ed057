/*
 * Loads notice text like NoticeMenu but sends its own request, to page 11626 and frame 22319, with
 * the text from getRequestText. The content of a data response is never read: it only triggers a
 * notice built from the lj_notice resource with id 3151. A server notice is passed on with its id
 * set to 3150, and any other response yields null.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.TcpInstanceRegistry;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.plat.android.R;

import unnamed.BaseStruct;
import unnamed.DataStruct;
import unnamed.NoticeStruct;

/**
 * 请求式公告信息获取者 <br/>
 * 需要请求数据
 */
public class NoticeMenuWithRequest extends BaseNoticeMenu {

    @Override
    void loadData(TextDataParser textDataParser, RequestCallback.RequestResultListener listener) {
        if (noticeRequest == null) {
            noticeRequest = new NoticeDataRequest();
        }
        // Callbacks are set before sending, so the response goes to this load's parser and
        // listener.
        noticeRequest.setCallbacks(textDataParser, listener);
        noticeRequest.request();
    }

    /**
     * 公告信息请求 <br/>
     */
    private static class NoticeDataRequest extends NoticeRequest {

        @Override
        public void request() {
            MiddlewareProxy.request(11626, 22319, TcpInstanceRegistry.acquireInstanceId(this), getRequestText());
        }

        @Override
        protected NoticeStruct parseResponse(BaseStruct cbaseStruct) {
            NoticeStruct result = null;
            if (cbaseStruct instanceof DataStruct) {
                String content = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_notice);
                result = (NoticeStruct) TextDataProcessor.stuffTextData(content, "", 3151);
            } else if (cbaseStruct instanceof NoticeStruct) {
                result = ((NoticeStruct) cbaseStruct);
                result.setId(3150);
            }
            return result;
        }
    }
}
