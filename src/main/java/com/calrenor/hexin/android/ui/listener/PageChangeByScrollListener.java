package com.calrenor.hexin.android.ui.listener;

/**
 * Told by a view scroller when a scroll has switched the page.
 */
public interface PageChangeByScrollListener {
    void onPageSwitched(int pageIndex);
}
