package com.calrenor.hexin.android.view;

/**
 * The page that holds a WtTabContent: told which tab page (by page id) is now current.
 */
public interface RootViewCallback {

    void onRefreshData(int controllerId);
}
