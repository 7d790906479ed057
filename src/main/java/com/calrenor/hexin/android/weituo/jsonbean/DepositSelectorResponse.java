package com.calrenor.hexin.android.weituo.jsonbean;

/**
 * 转账金额选项配置: 版本时间与两组金额
 */
public class DepositSelectorResponse {
    /** 配置时间, 较新的配置替换旧的 */
    public String time;
    /** 银行转证券的金额选项 */
    public DepositSelectorBean[] money;
    /** 交易用的金额选项 */
    public DepositSelectorBean[] dealMoney;
}
