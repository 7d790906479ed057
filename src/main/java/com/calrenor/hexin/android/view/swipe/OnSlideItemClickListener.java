/*
 * Gets the adapter position of a tapped SlideView row that was not open.
 */
package com.calrenor.hexin.android.view.swipe;

//HXSlideListView中SlideView行的点击
public interface OnSlideItemClickListener {

	void onItemClick(int position);
}
