package com.calrenor.hexin.app.event.struct;

import com.calrenor.hexin.util.collection.StringList;

/**
 * A list of stocks (names, codes and markets by position) that a page offers for paging through.
 */
public class StockEvent {
    protected StringList nameList;
    protected StringList codeList;
    protected StringList marketList;
    protected boolean editable;

    public void setNameList(StringList nameList) {
        this.nameList = nameList;
    }

    public void setCodeList(StringList codeList) {
        this.codeList = codeList;
    }

    public void setMarketList(StringList marketList) {
        this.marketList = marketList;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
