package com.calrenor.hexin.android.ui;

import android.view.MenuItem;

/**
 * The view of a page that describes its title bar and bottom tab bar, and handles menu items.
 */
public interface ComponentContainer {
    TitleStruct getTitleStruct();

    boolean getBottomVisiable();

    void onComponentContainerForeground();

    void onComponentContainerBackground();

    void onComponentContainerRemove();

    boolean onMenuItemSelected(MenuItem item);
}
