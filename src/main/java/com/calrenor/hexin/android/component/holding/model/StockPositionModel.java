/*
 * Plain holder for one stock position: a stock code, an average cost and two further text fields,
 * all kept as strings exactly as set.
 */
package com.calrenor.hexin.android.component.holding.model;

public class StockPositionModel {

    private String stockCode;

    //平均成本
    private String averagePrice;

    //多空
    private String duoKong;

    //手数
    private String shouShu;

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }

    public void setDuoKong(String duoKong) {
        this.duoKong = duoKong;
    }

    public void setShouShu(String shouShu) {
        this.shouShu = shouShu;
    }

    /**
     * Prints all four fields, with any that were never set shown as null.
     */
    @Override
    public String toString() {
        return "ChiCangLineModel{" +
                "stockCode='" + stockCode + '\'' +
                ", averagePrice='" + averagePrice + '\'' +
                ", duoKong='" + duoKong + '\'' +
                ", shouShu='" + shouShu + '\'' +
                '}';
    }
}
