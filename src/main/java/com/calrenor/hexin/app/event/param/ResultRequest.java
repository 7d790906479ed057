package com.calrenor.hexin.app.event.param;

public class ResultRequest extends EventParam {
    /**
     * Hands the event code and the result object to EventParam.
     */
    public ResultRequest(int eventCode, Object result) {
        super(eventCode, result);
    }
}
