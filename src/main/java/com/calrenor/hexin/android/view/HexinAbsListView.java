/*
 * ListView subclass that adds no behaviour of its own: each constructor passes its arguments
 * straight to ListView, so it lays out and scrolls exactly like ListView.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件基类 (行情表格、账号列表等)
 */
public class HexinAbsListView extends ListView {

    public HexinAbsListView(Context context) {
        super(context);
    }

    public HexinAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
