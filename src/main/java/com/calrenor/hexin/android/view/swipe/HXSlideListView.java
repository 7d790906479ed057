/*
 * Keeps one child per adapter position, passing each existing child to the adapter for reuse and
 * swapping in whatever the adapter returns. On each press, dispatchTouchEvent records the x and
 * the SlideView row under the finger and calls goToDefault on the other SlideView rows. It then
 * feeds every event of the gesture to that row before normal dispatch. Once the finger moves
 * sideways past the touch slop, onInterceptTouchEvent takes the gesture.
 */
package com.calrenor.hexin.android.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical list of the rows an ExtendedSwipeAdapter gives. Touches go to the SlideView row under
 * them so it can slide open; a tap on a SlideView row that is not open is an item click.
 */
public class HXSlideListView extends LinearLayout {

	private ExtendedSwipeAdapter adapter;
	private OnSlideItemClickListener itemClickListener;
	private SlideView touchedView;
	private float downX;
	/**
	 * Horizontal distance a move must exceed before the list takes the gesture.
	 */
	private final int touchSlop;

	public HXSlideListView(Context context) {
		this(context, null);
	}

	public HXSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHXSlideOnItemClickListener(OnSlideItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setAdapter(ExtendedSwipeAdapter adapter) {
		this.adapter = adapter;
		notifyAllDataChanged();
	}

	//按adapter重建各行，同一位置的旧行作为convertView交回
	public void notifyAllDataChanged() {
		// With no adapter the count is 0, so every child is removed below.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View row = adapter.getView(i, old);
			// A returned view that is the old one stays in place; a new one replaces it at the
			// same index.
			if (row != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(row, i);
			}
			if (row instanceof SlideView) {
				// The position is captured fresh on every rebuild, so a row reused at another
				// index reports the right one.
				final int position = i;
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on an open row only goes to the row and is not an item click.
						if (itemClickListener != null && !((SlideView) v).isOpened()) {
							itemClickListener.onItemClick(position);
						}
					}
				});
			}
		}
		// Removes the children left over from a longer list. With 5 children and a count of 3, two
		// are removed from index 3.
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			touchedView = null;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (!(child instanceof SlideView)) {
					continue;
				}
				// Top inclusive and bottom exclusive, so a touch on a shared edge belongs to only
				// one row.
				if (ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
					touchedView = (SlideView) child;
				} else {
					// 收起其它已展开的行
					((SlideView) child).goToDefault();
				}
			}
		}
		if (touchedView != null) {
			// Runs before normal dispatch, so the row still gets the moves after the list
			// intercepts.
			touchedView.onRequireTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	//横向滑动时拦截，行不再收到点击
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// For example, with a slop of 8 px, a move of 10 px sideways from the press is
		// intercepted.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}
}
