/*
 * There are no setters or constructors, so these fields can only be filled by code that writes
 * private fields directly.
 */
package com.calrenor.hexin.android.weituo.jsonbean;

/**
 * 一个转账金额选项: 金额, 说明文字与角标
 */
public class DepositSelectorBean {
    private String money;
    /** 特别说明, 非空时替代普通说明显示 */
    private String detail;
    /** 普通说明 */
    private String indexdDetail;
    /** 角标文字, 如"热门" */
    private String title;

    public String getMoney() {
        return money;
    }

    /**
     * This getter does not choose between detail and indexdDetail. The caller must apply that
     * rule.
     */
    public String getDetail() {
        return detail;
    }

    public String getIndexdDetail() {
        return indexdDetail;
    }

    public String getTitle() {
        return title;
    }
}
