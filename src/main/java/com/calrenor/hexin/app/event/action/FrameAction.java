package com.calrenor.hexin.app.event.action;

import com.calrenor.hexin.app.event.request.StopRequest;

/**
 * An action on the page frame rather than on one page: the frame leaves the shown page and
 * brings back the one under it, which comes to the foreground again (dispatch's back, 7504).
 */
public class FrameAction extends StopRequest {

    public FrameAction(int eventCode) {
        super(eventCode);
    }
}
