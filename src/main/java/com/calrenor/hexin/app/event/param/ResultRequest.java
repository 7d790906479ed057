package com.calrenor.hexin.app.event.param;

public class ResultRequest extends RuntimeParam {
    /**
     * Hands the event code and the result object to RuntimeParam.
     */
    public ResultRequest(int eventCode, Object result) {
        super(eventCode, result);
    }
}
