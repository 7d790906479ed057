/*
 * Base for dispatched requests: carries an optional RuntimeParam payload and a result code
 * starting at -1. EventDispatcher routes by getEventCode, which each shown subclass overrides with
 * its own code.
 */
package com.calrenor.hexin.app.event.request;

import com.calrenor.hexin.app.event.param.RuntimeParam;

public class Request {
    protected RuntimeParam payload;
    private int resultCode = -1;
    private int eventCode;

    public Request(int eventCode) {
        this.eventCode = eventCode;
    }

    public void setPayload(RuntimeParam payload) {
        this.payload = payload;
    }

    public RuntimeParam getPayload() {
        return this.payload;
    }

    // Base code; subclasses return their own event code
    public int getEventCode() {
        return 7500;
    }

    public int getResultCode() {
        return this.resultCode;
    }
}
