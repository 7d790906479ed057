package com.calrenor.hexin.app.event.struct;

/**
 * Asks the current tab to show a page for the stock its top page holds.
 */
public class StockSelectionStruct {
    private int pageId;

    public StockSelectionStruct(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }
}
