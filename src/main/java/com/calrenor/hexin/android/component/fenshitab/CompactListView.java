/*
 * Base list view that hands touch, intercept and overscroll callbacks to an optional TouchProcess
 * in mTouchProcess, which subclasses assign; when it is null each override behaves like plain
 * HexinAbsListView.
 */
package com.calrenor.hexin.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calrenor.hexin.android.component.fenshitab.touch.TouchProcess;
import com.calrenor.hexin.android.view.HexinAbsListView;

/**
 * 列表基类，触摸与越界滚动事件交由触摸处理器处理
 */
public abstract class CompactListView extends HexinAbsListView {
	protected TouchProcess mTouchProcess;

	public CompactListView(Context context) {
		super(context);
	}

	public CompactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompactListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The handler only observes intercept events; its result is ignored and super still
		// decides.
		if (mTouchProcess != null) {
			mTouchProcess.handleInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;
		if (mTouchProcess != null) {
			flag = mTouchProcess.handleTouchEvent(ev);
		}
		// A true result consumes the event and skips the list's own touch handling.
		if (flag) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Runs after super, and only the vertical clamp flag is passed on.
		if (mTouchProcess != null) {
			mTouchProcess.handleOverScrolled(clampedY);
		}
	}

}
