/*
 * Loads notice text for the menu without overriding request, so sending is left to NoticeRequest.
 * parseResponse turns a data response into a notice built from the lj_notice string resource with
 * id 3151. A server notice is passed on as itself with its id set to 3150, and any other response
 * yields null.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.plat.android.R;

import unnamed.BaseStruct;
import unnamed.DataStruct;
import unnamed.NoticeStruct;

public class NoticeMenu extends BaseNoticeMenu {


    /**
     * 获取公告信息
     */
    @Override
    void loadData(TextDataParser textDataParser, RequestCallback.RequestResultListener listener) {
        // Created once; the callbacks are reset on every load, so the latest parser and listener
        // receive the result.
        if (noticeRequest == null) {
            noticeRequest = new NoticeDataProcessor();
        }
        // 加载公告信息
        noticeRequest.setCallbacks(textDataParser, listener);
        noticeRequest.request();
    }

    /**
     * 公告信息处理
     */
    private static class NoticeDataProcessor extends NoticeRequest {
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
