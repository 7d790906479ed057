package com.calrenor.hexin.app.event.request;

/**
 * Page request that opens a sub page inside a frame: requestCode is the frame page, subPageId the
 * page to select in it, reported as the priority.
 */
public class EventActionWithParam extends PageRequest {

    public EventActionWithParam(int eventCode, int requestCode, int subPageId) {
        super(eventCode, requestCode);
        this.priority = subPageId;
    }
}
