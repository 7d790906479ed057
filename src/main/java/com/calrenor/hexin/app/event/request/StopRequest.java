/*
 * A request whose event code is fixed at 7504, which EventDispatcher handles as a back action.
 */
package com.calrenor.hexin.app.event.request;

public class StopRequest extends Request {
    public StopRequest(int eventCode) {
        super(eventCode);
    }

    @Override
    public int getEventCode() {
        return 7504;
    }
}
