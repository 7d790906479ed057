/*
 * Single no-argument callback that implementers run to perform a refresh.
 */
package com.calrenor.hexin.android.ui.callback;

public interface RefreshCallback {
    void onRefresh();
}
