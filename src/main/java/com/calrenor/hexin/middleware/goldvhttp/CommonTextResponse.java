/*
 * Carries a text to show, a tip id and an optional code as a netlib response bean, so the
 * observers and send client can report failures through handleRCVClient like real responses.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import cn.com.allalia.netlib.bean.BaseRspBean;

public class CommonTextResponse extends BaseRspBean {

    public final String content;

    public final int tipId;

    public final String code;

    public CommonTextResponse(String content, int tipId) {
        this.content = content;
        this.tipId = tipId;
        this.code = "";
    }

    public CommonTextResponse(String content, String code, int tipId) {
        this.content = content;
        this.tipId = tipId;
        this.code = code;
    }
}
