package com.calrenor.hexin.android.weituo.component;

/**
 * 资金信息实体类
 */
public class CapitalInfo {
    /**
     * All values are kept as text, and each field is null until assigned.
     */
    public String totalAsset;//总资产
    public String availableCash;//可用资金
    public String marketValue;//市值
    public String dayProfit;//当日盯盈，已实现盈亏
    public String floatProfit;//浮动盈亏
}
