package com.calrenor.hexin.app.event.action;

import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.request.PageRequest;

/**
 * Page request that a list table sends for a row click: opens page pageId. A RuntimeParam given
 * as param becomes the payload; the tables set theirs afterwards with setPayload. The flag is not
 * read.
 */
public class GotoPageAction extends PageRequest {

    public GotoPageAction(int eventCode, int pageId, byte flag, Object param) {
        super(eventCode, pageId);
        if (param instanceof RuntimeParam) {
            setPayload((RuntimeParam) param);
        }
    }
}
