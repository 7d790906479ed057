package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of the transfer pages: the pull-to-refresh container whose spinner the pages' lists
 * stop once their reply has come.
 */
public class WeituoTransferRootView extends LinearLayout {

    private boolean refreshing;

    public WeituoTransferRootView(Context context) {
        super(context);
    }

    public WeituoTransferRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        refreshing = false;
    }
}
