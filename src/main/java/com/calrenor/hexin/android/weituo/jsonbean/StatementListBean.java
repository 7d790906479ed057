/*
 * Both dates are plain strings, and nothing here checks their format or order.
 */
package com.calrenor.hexin.android.weituo.jsonbean;

/**
 * 网页查询一段时间资金流水的参数, 日期为 yyyyMMdd
 */
public class StatementListBean {
    public String startDate;
    public String endDate;
}
