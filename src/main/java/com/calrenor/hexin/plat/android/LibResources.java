/*
 * Groups int arrays of attribute ids, passed where a styleable array is expected, such as
 * Context.obtainStyledAttributes. A reader then takes each value from the resulting TypedArray by
 * its position in the array, so positions are the contract between a table and the code that reads
 * it. ShapeAttrs holds most of the tables and Styleable the two remaining ones.
 */
package com.calrenor.hexin.plat.android;

/**
 * 控件属性表 (代替 R.styleable): 数组下标即控件读取的属性序号, 顺序同 res/values/attrs.xml
 */
public final class LibResources {

    public static final class ShapeAttrs {

        /**
         * 17 ids: index 0 is cornerRadius, 14 solid and 16 strokeWidth; inserting an id shifts
         * every later index a reader uses.
         */
        public static final int[] LJ_ShapeHelp = {
                R.attr.shapeHelp_cornerRadius,
                R.attr.shapeHelp_bottomRightRounded,
                R.attr.shapeHelp_topLeftRounded,
                R.attr.shapeHelp_lockedSolid,
                R.attr.shapeHelp_lockedStroke,
                R.attr.shapeHelp_lockedTextColor,
                R.attr.shapeHelp_pressedSolid,
                R.attr.shapeHelp_pressedStroke,
                R.attr.shapeHelp_pressedTextColor,
                R.attr.shapeHelp_bottomLeftRounded,
                R.attr.shapeHelp_topRightRounded,
                R.attr.shapeHelp_selectedSolid,
                R.attr.shapeHelp_selectedStroke,
                R.attr.shapeHelp_selectedTextColor,
                R.attr.shapeHelp_solid,
                R.attr.shapeHelp_stroke,
                R.attr.shapeHelp_strokeWidth
        };

        /**
         * Nine ids: index 4 is nodeId and 8 is normalTextColor.
         */
        public static final int[] LJ_WtTabBar = {
                R.attr.wtTabBar_lineColor,
                R.attr.wtTabBar_lineHeight,
                R.attr.wtTabBar_lineWidth,
                R.attr.wtTabBar_dividerColor,
                R.attr.wtTabBar_nodeId,
                R.attr.wtTabBar_textSize,
                R.attr.wtTabBar_selectedTextColor,
                R.attr.wtTabBar_backgroundColor,
                R.attr.wtTabBar_normalTextColor
        };

        /**
         * Index 0 is the progress bar switch and 3 is the url.
         */
        public static final int[] LJ_Browser = {
                R.attr.browser_showProgressbar,
                R.attr.browser_cookieListener,
                R.attr.browser_fontZoom,
                R.attr.browser_url
        };

        /**
         * Index 1 differs between these two tables: the font type here, and the scroll duration in
         * the list view, whose index 2 is the fixed column count.
         */
        public static final int[] LJ_AndroidColumnDragableTable = {
                R.attr.columnTable_fastScrollEnabled,
                R.attr.columnTable_fontType
        };

        public static final int[] LJ_ColumnDragableListView = {
                R.attr.columnList_fastScrollEnabled,
                R.attr.columnList_scrollDuration,
                R.attr.columnList_fixColumnCount
        };

        /**
         * Index 0 is the text size, 1 the minimum text size and 2 the mode.
         */
        public static final int[] LJ_AutoScaleTextView = {
                R.attr.autoScaleTextView_textSize,
                R.attr.autoScaleTextView_minTextSize,
                R.attr.autoScaleTextView_mode
        };

        /** 软键盘窗口: 0 进入动画, 1 退出动画, 2 全屏背景 (取自主题) */
        public static final int[] LJ_InputMethodService = {
                android.R.attr.imeExtractEnterAnimation,
                android.R.attr.imeExtractExitAnimation,
                android.R.attr.imeFullscreenBackground
        };
    }

    public static final class Styleable {

        /**
         * A single entry, so font zoom is read at index 0.
         */
        public static final int[] LJ_CommonBrowserLayout = {
                R.attr.commonBrowser_fontZoom
        };

        /**
         * Index 0 is the background colour and 1 the divider colour.
         */
        public static final int[] LJ_LineGridView = {
                R.attr.lineGridView_backgroundColor,
                R.attr.lineGridView_dividerColor
        };
    }
}
