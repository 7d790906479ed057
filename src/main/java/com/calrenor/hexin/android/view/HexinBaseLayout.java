/*
 * Vertical LinearLayout. Each constructor sets the orientation after the superclass constructor
 * runs, so children always stack top to bottom, even if the layout XML asks for another
 * orientation.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 主界面根布局: 自上而下为标题栏、页面内容、底部 Tab
 */
public class HexinBaseLayout extends LinearLayout {

    public HexinBaseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HexinBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HexinBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }
}
