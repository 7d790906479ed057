package com.calrenor.hexin.app.event.request;

/**
 * Page request for a stock. Source type 1 has its market resolved by the dispatcher.
 */
public class StockRequest extends PageRequest {
    private byte sourceType;
    private String market;

    public StockRequest(int eventCode, int requestCode, byte sourceType) {
        super(eventCode, requestCode);
        this.sourceType = sourceType;
    }

    public byte getSourceType() {
        return sourceType;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    @Override
    public int getEventCode() {
        return 7510;
    }
}
