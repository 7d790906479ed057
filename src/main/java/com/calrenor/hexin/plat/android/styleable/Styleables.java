/*
 * Groups small attribute id tables for several custom views; each array's positions are the
 * TypedArray indices its view reads.
 */
package com.calrenor.hexin.plat.android.styleable;

import com.calrenor.hexin.plat.android.R;

/**
 * 自定义控件属性表 (代替 R.styleable): 数组下标即控件读取的属性序号, 顺序同 res/values/attrs.xml
 */
public final class Styleables {

    /**
     * Index 0 is the layout and 1 the title.
     */
    public static final int[] LJ_SimpleNaviBar = {
            R.attr.simpleNaviBar_layout,
            R.attr.simpleNaviBar_title
    };

    /**
     * Index 0 is the colour index and 1 the length.
     */
    public static final int[] LJ_DrawLine = {
            R.attr.drawLine_colorIndex,
            R.attr.drawLine_length
    };

    /**
     * Index 0 is the selected colour and 1 the unselected colour.
     */
    public static final int[] LJ_RiskLevelView = {
            R.attr.riskLevelView_selectedColor,
            R.attr.riskLevelView_unselectedColor
    };

    /**
     * Nine ids: index 3 is the checked state, 6 and 7 the off and on texts, and 8 the thumb
     * resource.
     */
    public static final int[] LJ_HXSwitchButton = {
            R.attr.switchButton_themeIndex,
            R.attr.switchButton_offRes,
            R.attr.switchButton_onRes,
            R.attr.switchButton_checked,
            R.attr.switchButton_textColor,
            R.attr.switchButton_textSize,
            R.attr.switchButton_offText,
            R.attr.switchButton_onText,
            R.attr.switchButton_thumbRes
    };

    /**
     * Five ids: index 2 is cornerRadius, with the two bottom radii before it and the two top radii
     * after it.
     */
    public static final int[] LJ_HalfRoundRectImageView = {
            R.attr.halfRoundRect_bottomLeftRadius,
            R.attr.halfRoundRect_bottomRightRadius,
            R.attr.halfRoundRect_cornerRadius,
            R.attr.halfRoundRect_topLeftRadius,
            R.attr.halfRoundRect_topRightRadius
    };
}
