package com.calrenor.hexin.android.view;

/**
 * A tab page of the trade frame: told when the frame attaches it and when its data should be refreshed.
 */
public interface ComponentLifecycle {

    void onAttachToRootPage(WtTabContent rootPage);

    void onRefreshData();
}
