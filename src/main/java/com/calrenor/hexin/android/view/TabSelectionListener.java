package com.calrenor.hexin.android.view;

/**
 * Told by WtTabBar which tab is selected: positions and the tabs' page ids.
 */
public interface TabSelectionListener {

    void onSelectedChange(int oldTabIndex, int newTabIndex, int oldTabId, int newTabId);

    void initSelectedItem(int index, int tabId);
}
