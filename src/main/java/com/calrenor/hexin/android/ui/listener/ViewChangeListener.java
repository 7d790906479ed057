package com.calrenor.hexin.android.ui.listener;

/**
 * Told by a view scroller when a screen is selected, while it scrolls and when dragging starts or
 * stops.
 */
public interface ViewChangeListener {
    void onPageSelected(int whichScreen);

    void onPageScrolled(int scrollingPage);

    void onDragStateChanged(boolean isDrag);
}
