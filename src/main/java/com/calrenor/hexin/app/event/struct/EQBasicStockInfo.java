package com.calrenor.hexin.app.event.struct;

import android.text.TextUtils;

/**
 * A stock as pages pass it around: name, code, market and the id a page may keep for it.
 */
public class EQBasicStockInfo {
    public String stockName;
    public String stockCode;
    public String stockId;
    public String market;

    public EQBasicStockInfo(String stockName, String stockCode) {
        this.stockName = stockName;
        this.stockCode = stockCode;
    }

    public EQBasicStockInfo(String stockName, String stockCode, String market) {
        this.stockName = stockName;
        this.stockCode = stockCode;
        this.market = market;
    }

    /** A stock is usable once it has a code. */
    public boolean isValid() {
        return !TextUtils.isEmpty(stockCode);
    }
}
