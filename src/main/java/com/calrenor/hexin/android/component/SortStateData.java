/*
 * Mutable holder of one table's sort settings: the constructor and update both set all five values
 * together, and getters return the order, the id and the request parameter.
 */
package com.calrenor.hexin.android.component;

/**
 * 表格排序状态: 排序方向、排序列 id、列标题、请求串中的排序参数与市场, 按表格类型存在
 * ColumnDragableTable.ctrlIdSortItemData 中
 */
public class SortStateData {
    private int sortOrder;
    private int sortId;
    private String filter;
    private String sortParam;
    private int marketId;

    public SortStateData(int sortOrder, int sortId, String filter, String sortParam, int marketId) {
        update(sortOrder, sortId, filter, sortParam, marketId);
    }

    /**
     * Replaces every value at once, so a stored object can be reused for a new sort instead of
     * being replaced.
     */
    public void update(int sortOrder, int sortId, String filter, String sortParam, int marketId) {
        this.sortOrder = sortOrder;
        this.sortId = sortId;
        this.filter = filter;
        this.sortParam = sortParam;
        this.marketId = marketId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getSortId() {
        return sortId;
    }

    /** The sort lines of a table request, e.g. "sortorder=0\nmarketid=-1\nsortid=55". */
    public String getSortParam() {
        return sortParam;
    }
}
