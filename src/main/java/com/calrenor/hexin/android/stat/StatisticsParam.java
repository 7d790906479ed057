/*
 * Mutable holder for one page's behaviour-statistics record. Counters and flags are public fields
 * that callers set directly; the string fields are reached through accessors. setStock and
 * setSpecialPage only forward to setStockCode and setSpecial. pageId and stockCode have setters
 * but no getters.
 */
package com.calrenor.hexin.android.stat;

/**
 * 页面行为统计记录: 页面代码、名称路径、关联路径及附加状态
 */
public class StatisticsParam {

    /** 记录号 (如返回动作的页面 id) */
    public int recordId = 0;
    /** 动作类型, 非 0 时按动作股票上报 */
    public int kind = 0;
    /** 由普通页进入特殊页时标记 */
    public boolean flagged = false;
    /** 0 未记录返回, 1 已记录 */
    public int backState = 0;
    /** 由普通页跳往特殊页 */
    public boolean redirected = false;

    /**
     * The code given to the one- and three-argument constructors. A page-switch log, for example,
     * builds a record with the page id as this code.
     */
    private String pageCode;
    private String namePath;
    private String treePath;
    private String pageId;
    private String groupKey;
    private String stockCode;
    private String headerDescription;
    /**
     * Starts false, so needsExtras returns true until setSpecial(true) is called.
     */
    private boolean special = false;

    /**
     * Leaves every string null and every counter and flag at its default.
     */
    public StatisticsParam() {
    }

    public StatisticsParam(String pageCode) {
        // Name path and tree path stay null.
        this(pageCode, null, null);
    }

    public StatisticsParam(String pageCode, String namePath, String treePath) {
        this.pageCode = pageCode;
        this.namePath = namePath;
        this.treePath = treePath;
    }

    public int getKind() {
        return kind;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getNamePath() {
        return namePath;
    }

    public String getTreePath() {
        return treePath;
    }

    public void setTreePath(String treePath) {
        this.treePath = treePath;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStock(String stockCode) {
        setStockCode(stockCode);
    }

    public String getHeaderDescription() {
        return headerDescription;
    }

    public void setHeaderDescription(String headerDescription) {
        this.headerDescription = headerDescription;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setSpecialPage(boolean special) {
        setSpecial(special);
    }

    /**
     * 非特殊页的记录, 进入页面时旧的附加参数要清掉
     */
    public boolean needsExtras() {
        // Derived from special alone; no stored flag backs it.
        return !special;
    }
}
