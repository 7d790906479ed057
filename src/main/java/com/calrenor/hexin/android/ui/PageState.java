package com.calrenor.hexin.android.ui;

/**
 * A page's lifecycle state as its owner records it: 2 background, 3 foreground, 4 removed.
 */
public class PageState {
    public int state;
}
