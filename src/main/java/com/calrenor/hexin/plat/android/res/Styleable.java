/*
 * Holds the single ButtonBar table, whose positions serve as TypedArray indices for the code that
 * reads it.
 */
package com.calrenor.hexin.plat.android.res;

import com.calrenor.hexin.plat.android.R;

/**
 * ButtonBar 属性表 (代替 R.styleable): 数组下标即 ButtonBar 读取的属性序号, 顺序同 res/values/attrs.xml
 */
public final class Styleable {

    /**
     * 24 ids: for example index 0 is indicatorHeight, 9 iconEnabled, 14 linkMenuId, and 22 and 23
     * the selected and unselected text colours. Adding or reordering entries shifts these indices
     * for the reader.
     */
    public static final int[] LJ_ButtonBar = {
            R.attr.buttonBar_indicatorHeight,
            R.attr.buttonBar_indicatorWidth,
            R.attr.buttonBar_backgroundColor,
            R.attr.buttonBar_buttonHeight,
            R.attr.buttonBar_dividerHeight,
            R.attr.buttonBar_buttonWidth,
            R.attr.buttonBar_backgroundStyle,
            R.attr.buttonBar_leftNormal,
            R.attr.buttonBar_leftSelected,
            R.attr.buttonBar_iconEnabled,
            R.attr.buttonBar_fullWidth,
            R.attr.buttonBar_titleBarStyle,
            R.attr.buttonBar_paramForAll,
            R.attr.buttonBar_linearStyle,
            R.attr.buttonBar_linkMenuId,
            R.attr.buttonBar_bottomMargin,
            R.attr.buttonBar_selectedTextSize,
            R.attr.buttonBar_normalTextSize,
            R.attr.buttonBar_rightNormal,
            R.attr.buttonBar_rightSelected,
            R.attr.buttonBar_middleNormal,
            R.attr.buttonBar_middleSelected,
            R.attr.buttonBar_selectedTextColor,
            R.attr.buttonBar_unselectedTextColor
    };
}
