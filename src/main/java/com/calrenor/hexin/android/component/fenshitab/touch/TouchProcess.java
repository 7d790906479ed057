/*
 * The three hooks a view hands to its touch handler: the intercept decision, touch handling, and
 * notice that an overscroll was clamped.
 */
package com.calrenor.hexin.android.component.fenshitab.touch;

import android.view.MotionEvent;

/**
 * 列表/网页基类把触摸与越界滚动事件交给它处理
 */
public interface TouchProcess {
    boolean handleInterceptTouchEvent(MotionEvent ev);

    /** 返回 true 表示事件已消费, 视图自身不再处理 */
    boolean handleTouchEvent(MotionEvent ev);

    /**
     * clampedY is true when vertical scrolling was stopped at its limit.
     */
    void handleOverScrolled(boolean clampedY);
}
