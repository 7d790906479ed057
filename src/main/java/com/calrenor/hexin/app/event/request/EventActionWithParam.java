package com.calrenor.hexin.app.event.request;

import com.calrenor.hexin.app.event.param.RuntimeParam;

/**
 * Page request that opens a sub page inside a frame: requestCode is the frame page, subPageId the
 * page to select in it, reported as the priority and handed to the frame as its param (type 0x2D,
 * the sub page id, which the frame's tab bar selects) unless the caller sets another payload.
 */
public class EventActionWithParam extends PageRequest {

    public EventActionWithParam(int eventCode, int requestCode, int subPageId) {
        super(eventCode, requestCode);
        this.priority = subPageId;
        setPayload(new RuntimeParam(0x2D, subPageId));
    }
}
