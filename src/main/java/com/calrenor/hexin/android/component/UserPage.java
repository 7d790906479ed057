package com.calrenor.hexin.android.component;

/**
 * 行情表格保存的页面状态: 第一条可见行与表格类型, 由 Hexin 暂存一次
 */
public class UserPage {
    public int position;
    public int ctrlId;
}
