/*
 * Serves only as a container for the nested item type; the outer class has no fields.
 */
package com.calrenor.hexin.android.weituo.jsonbean;

/**
 * 我的资产页的运营位数据
 */
public class MycapitalYunyingData {

    /**
     * 一条运营位: 标题, 简介, 点击打开的链接
     */
    public static class YunyingItemBean {
        public String title;
        public String introduction;
        public String url;
    }
}
