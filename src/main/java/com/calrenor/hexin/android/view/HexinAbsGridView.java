/*
 * GridView subclass that adds no behaviour of its own: each constructor passes its arguments
 * straight to GridView, so it lays out and scrolls exactly like GridView.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 网格控件基类
 */
public class HexinAbsGridView extends GridView {

    public HexinAbsGridView(Context context) {
        super(context);
    }

    public HexinAbsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinAbsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
