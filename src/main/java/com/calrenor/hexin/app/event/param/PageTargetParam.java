package com.calrenor.hexin.app.event.param;

/**
 * Runtime param meant for one page of a multi-page frame, or for all of them.
 */
public class PageTargetParam extends RuntimeParam {
    public static final int ALL_PAGES = -1;

    public int targetPageId;

    public PageTargetParam(int type, Object value, int targetPageId) {
        super(type, value);
        this.targetPageId = targetPageId;
    }
}
