/*
 * Touch handling for a list placed inside a scrolling page: it never intercepts or consumes
 * events, so the list handles them itself. When vertical scrolling hits the list's edge, it lets
 * the outer page intercept touches again.
 */
package com.calrenor.hexin.android.component.fenshitab.list;

import android.view.MotionEvent;
import android.view.ViewParent;

import com.calrenor.hexin.android.component.fenshitab.CompactListView;
import com.calrenor.hexin.android.component.fenshitab.touch.TouchProcess;

/**
 * 放在可滚动页面中的列表的触摸处理: 列表自己处理点击与滚动, 滚到头 (纵向越界) 时把手势交还给外层滚动的页面。
 */
public class CompactListController implements TouchProcess {
    private final CompactListView listView;

    public CompactListController(CompactListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean handleInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void handleOverScrolled(boolean clampedY) {
        ViewParent parent = listView.getParent();
        if (clampedY && parent != null) {
            // Clearing the disallow flag passes up the whole parent chain, so the outer scrolling
            // page can take over the rest of the gesture.
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }
}
