/*
 * Builds a one-item NoticeStruct for text replies. A CommonTextResponse carrying one of three
 * known codes gets a fixed message and tip id. Any other CommonTextResponse passes its own content
 * and tip id through, and any other reply object becomes the success notice with tip id 0. The
 * static overload builds the same kind of notice from parts the caller supplies.
 */
package com.calrenor.hexin.middleware.goldvhttp.processor;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.CommonTextResponse;
import com.calrenor.hexin.middleware.goldvhttp.NetBeanInfo;
import com.calrenor.hexin.plat.android.R;

import unnamed.BaseStruct;
import unnamed.NoticeStruct;

public class TextDataProcessor implements DataProcessor {
    private static final int TIP_ID = 0;
    /**
     * Both strings are read once, when the class is initialised, from the activity that is current
     * at that moment. A current activity must exist then, and later resource changes are not
     * picked up.
     */
    private static final String TITLE = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_revise_notice);
    private static final String CONTENT = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_request_success_content);

    @Override
    public BaseStruct processor(Object o, NetBeanInfo netBeanInfo) {
        BaseStruct noticeStruct = null;
        if (o != null && netBeanInfo != null) {
            noticeStruct = stuffTextData(o);
        }
        return noticeStruct;
    }

    private BaseStruct stuffTextData(Object o) {
        NoticeStruct noticeStruct = new NoticeStruct(1);
        noticeStruct.setTitle(TITLE);
        if (o instanceof CommonTextResponse) {
            CommonTextResponse commonTextResponse = (CommonTextResponse) o;
            // Codes are compared exactly. HJ4109 and HJ8888 share tip id 3140, and SE0001 gets
            // 4000, the same id SubAccountInfoObserverIml sends for that code.
            if ("HJ4109".equals(commonTextResponse.code)) {
                noticeStruct.setContent("资金不足");
                noticeStruct.setTipId(3140);
            } else if ("HJ8888".equals(commonTextResponse.code)) {
                // Unlike TITLE and CONTENT, this message is looked up on every call.
                noticeStruct.setContent(MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_trade_info_chaoxiane));
                noticeStruct.setTipId(3140);
            } else if ("SE0001".equals(commonTextResponse.code)) {
                noticeStruct.setContent("登录超时");
                noticeStruct.setTipId(4000);
            } else {
                noticeStruct.setContent(commonTextResponse.content);
                noticeStruct.setTipId(commonTextResponse.tipId);
            }
        } else {
            noticeStruct.setContent(CONTENT);
            noticeStruct.setTipId(TIP_ID);
        }
        return noticeStruct;
    }

    public static BaseStruct stuffTextData(String title, String content, int tipId) {
        NoticeStruct noticeStruct = new NoticeStruct(1);
        // 设置标题
        noticeStruct.setTitle(TextUtils.isEmpty(title) ? TITLE : title);
        // 设置内容
        noticeStruct.setContent(content == null ? "" : content);
        // 设置提示id
        noticeStruct.setTipId(tipId);
        return noticeStruct;
    }
}
