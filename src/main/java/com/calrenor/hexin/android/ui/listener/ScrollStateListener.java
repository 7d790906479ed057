package com.calrenor.hexin.android.ui.listener;

/**
 * Told when a scroller starts or stops scrolling.
 */
public interface ScrollStateListener {
    void onScrollStateChanged(boolean isScroll);
}
