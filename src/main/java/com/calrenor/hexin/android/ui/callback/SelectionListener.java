package com.calrenor.hexin.android.ui.callback;

/**
 * Told by a button bar when its selection moves, and which data id the new button carries.
 */
public interface SelectionListener {
    void onSelectionChanged(int from, int to);

    void onDataIdSelected(int dataId);
}
