package com.calrenor.hexin.android.weituo.jsonbean;

/**
 * 网页查询某日结算单/成交明细的参数, 日期为 yyyyMMdd
 */
public class StatementDataBean {
    public String queryDate;
}
