/*
 * Builds and refreshes one row of a horizontally scrollable table: the first shown value goes into
 * the fixed column layout and the rest go into the scrolling layout, and both layouts are found by
 * id after inflation. Every setValues and setValuesWithOneLine overload ends in fill, which merges
 * grouped columns, skips hidden or out-of-range positions, reuses or creates cells through
 * setValue and then removes cells left over from an earlier, longer row. The row keeps the first
 * cell's text and a code for getStockInfo. It answers the ScrollableItem queries from child counts
 * and from the scrolling layout's width and scroll offset.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 可横向拖动的表格行: 首列固定 (fixed_columns), 其余列在 scroll_columns 中随列表一起横向滚动。
 * 行的值按表格列的位置给出, 位置在隐藏列表中的列不显示; 第一个显示的值进固定列, 其余依次进滚动列。
 */
public class DragableListViewItem extends LinearLayout implements ColumnDragableListView.ScrollableItem {

    /** 单元格文字行数, 表头据此选字号 */
    protected int rowNumber = 1;
    /**
     * Both layouts stay null until onFinishInflate runs; fill and the scroll queries check for
     * null, so calls made before inflation do nothing or return 0.
     */
    protected LinearLayout fixedLayout;
    protected LinearLayout contentLayout;
    protected LayoutInflater inflater;
    /** 单元格高度: 占满行高 */
    protected int itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    private int fontType = ColumnDragableTable.FONT_TYPE_HANGQING;
    /**
     * Both widths start from the table defaults and are replaced on every fill; setValue gives
     * newly created cells the latest values.
     */
    private int columnWidth = ColumnDragableTable.getColumnWidth();
    private int fixColumnWidth = ColumnDragableTable.getFixColumnWidth();
    private String stockName;
    private String stockCode;
    /** 合为一格显示的列 (列位置的分组), 表头用; null 时每列一格 */
    private ArrayList<ArrayList<Integer>> groupIndexes;

    public DragableListViewItem(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public DragableListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout, otherwise fill returns without drawing
        // anything.
        fixedLayout = (LinearLayout) findViewById(R.id.fixed_columns);
        contentLayout = (LinearLayout) findViewById(R.id.scroll_columns);
    }

    /**
     * 字体风格 (ColumnDragableTable.FONT_TYPE_*): 行情表格按行情配色显示没有颜色的列, 交易类表格用交易文字颜色
     */
    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public void setValues(String[] values) {
        // The short overloads pass no colors, no second line, the widths from the last fill and
        // display mode 0; through the seven-argument overload, the groups set by setGroupIndexes
        // still apply.
        setValues(values, null, null, columnWidth, fixColumnWidth, null, 0);
    }

    public void setValues(String[] values, int[] colors) {
        setValues(values, colors, null, columnWidth, fixColumnWidth, null, 0);
    }

    public void setValues(String[] values, ArrayList<Integer> hiddenIndexes) {
        setValues(values, null, null, columnWidth, fixColumnWidth, hiddenIndexes, 0);
    }

    /**
     * 两行显示固定列: 固定列下面一行是 secondLine (如代码)。displayMode 是 ColumnTableModel.getDisplayMode 给的行样式,
     * 本行在各样式下画法相同。
     */
    public void setValues(String[] values, int[] colors, String secondLine, int columnWidth, int fixColumnWidth,
                          ArrayList<Integer> hiddenIndexes, int displayMode) {
        // secondLine serves both as the text under the fixed cell and as the stored code, so
        // getStockInfo returns the second line as the code; displayMode is not used.
        fill(values, colors, secondLine, secondLine, columnWidth, fixColumnWidth, hiddenIndexes, null, null, groupIndexes);
    }

    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixColumnWidth) {
        setValuesWithOneLine(values, colors, columnWidth, fixColumnWidth, null);
    }

    /** 一行显示; stockCode 只记下给 getStockInfo 用, 不显示 */
    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixColumnWidth, String stockCode) {
        // Any groups set earlier by setGroupIndexes also apply to this one-line form.
        fill(values, colors, null, stockCode, columnWidth, fixColumnWidth, null, null, null, groupIndexes);
    }

    /**
     * 一行显示, enables[i] 为 0 的列显示为不可用; alignFlags[i] 为 1 的列靠右对齐, 其余居中。
     */
    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixColumnWidth, String stockCode,
                                     ArrayList<Integer> hiddenIndexes, byte[] enables, int[] alignFlags) {
        fill(values, colors, null, stockCode, columnWidth, fixColumnWidth, hiddenIndexes, enables, alignFlags, groupIndexes);
    }

    /**
     * 同上, groups 中同一组的列合为一格, 值以 "/" 相连 (如 可用/手数), 颜色、可用与对齐取组内第一个显示的列。
     */
    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixColumnWidth, String stockCode,
                                     ArrayList<Integer> hiddenIndexes, byte[] enables, int[] alignFlags,
                                     ArrayList<ArrayList<Integer>> groups) {
        fill(values, colors, null, stockCode, columnWidth, fixColumnWidth, hiddenIndexes, enables, alignFlags, groups);
    }

    /** 表头按与行相同的分组合并列标题 */
    public void setGroupIndexes(ArrayList<ArrayList<Integer>> groupIndexes) {
        this.groupIndexes = groupIndexes;
    }

    /**
     * Cell g is built from group g, or from position g when there are no groups; shown counts only
     * the cells actually displayed, so the target slot depends on how many earlier groups
     * survived.
     */
    private void fill(String[] values, int[] colors, String secondLine, String code, int columnWidth,
                      int fixColumnWidth, ArrayList<Integer> hiddenIndexes, byte[] enables, int[] alignFlags,
                      ArrayList<ArrayList<Integer>> groups) {
        // Returning here leaves the widths, code and name from the previous fill untouched.
        if (values == null || fixedLayout == null || contentLayout == null) {
            return;
        }
        this.columnWidth = columnWidth;
        this.fixColumnWidth = fixColumnWidth;
        this.stockCode = code;
        // The name is cleared first so a row that shows no cell does not keep the previous row's
        // name.
        this.stockName = null;
        int shown = 0;
        int cellCount = groups == null ? values.length : groups.size();
        for (int g = 0; g < cellCount; g++) {
            int i = -1;
            String text = null;
            for (int member : groups == null ? Collections.singletonList(g) : groups.get(g)) {
                // A position past the end of values, or one listed as hidden, is skipped; when
                // every member of a group is skipped, i stays -1 and the group produces no cell.
                // Example: group [2,3] with position 2 hidden shows only values[3] and takes
                // colors[3].
                if (member >= values.length || (hiddenIndexes != null && hiddenIndexes.contains(member))) {
                    continue;
                }
                // A null value becomes an empty string, so joining "100" with a null value gives
                // "100/" and not "100/null".
                String value = values[member] == null ? "" : values[member];
                if (i == -1) {
                    i = member;
                    text = value;
                } else {
                    // Example: members holding "100" and "5" give the cell text "100/5".
                    text = text + "/" + value;
                }
            }
            if (i == -1) {
                continue;
            }
            ViewGroup parent = shown == 0 ? fixedLayout : contentLayout;
            // The first shown cell goes to fixed slot 0 and shown cell n (n ≥ 1) goes to scroll
            // slot n-1. Example: values {"A","B","C"} with position 1 hidden puts A in the fixed
            // column and C in scroll slot 0.
            int index = shown == 0 ? 0 : shown - 1;
            if (shown == 0) {
                // The name is read before the second line is appended, so it holds only the first
                // cell's own text.
                stockName = text;
                if (!TextUtils.isEmpty(secondLine)) {
                    text = text + "\n" + secondLine;
                }
            }
            setValue(parent, index, text, itemHeight);
            TextView cell = cellText(parent, index);
            if (cell != null) {
                // Color, enabled state and alignment are all looked up by i, the first shown
                // member of the group, and not by g or shown.
                if (colors != null && i < colors.length) {
                    cell.setTextColor(cellColor(colors[i]));
                }
                // With no enables array, or one too short for i, the cell stays enabled.
                cell.setEnabled(enables == null || i >= enables.length || enables[i] != 0);
                if (alignFlags != null && i < alignFlags.length && alignFlags[i] == 1) {
                    cell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else if (cell.getParent() == parent) {
                    cell.setGravity(Gravity.CENTER);
                }
            }
            shown++;
        }
        // Keeps at most one fixed cell and shown-1 scroll cells; when shown is 0, both layouts are
        // emptied.
        removeExtraCells(fixedLayout, Math.min(shown, 1));
        removeExtraCells(contentLayout, Math.max(shown - 1, 0));
    }

    /**
     * Removes every child from position count to the end, which are the cells left over from a
     * longer earlier row.
     */
    private void removeExtraCells(ViewGroup parent, int count) {
        if (parent.getChildCount() > count) {
            parent.removeViews(count, parent.getChildCount() - count);
        }
    }

    /** 单元格中的文字: 单元格本身是 TextView, 或其第一个子视图是 TextView */
    private TextView cellText(ViewGroup parent, int i) {
        // A null result makes setValue skip the cell and makes fill leave its color and alignment
        // alone.
        if (i >= parent.getChildCount()) {
            return null;
        }
        View child = parent.getChildAt(i);
        if (child instanceof TextView) {
            return (TextView) child;
        }
        if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                && ((ViewGroup) child).getChildAt(0) instanceof TextView) {
            return (TextView) ((ViewGroup) child).getChildAt(0);
        }
        return null;
    }

    /** 数据里的颜色换成当前主题的颜色; 交易类表格里没有颜色 (白色, 或未设颜色 0 补成的黑色) 的列用交易文字颜色 */
    private int cellColor(int color) {
        if ((color == 0xFFFFFFFF || color == 0xFF000000) && fontType != ColumnDragableTable.FONT_TYPE_HANGQING) {
            return ThemeManager.getColor(getContext(), R.color.lj_color_333333_DDDDDD);
        }
        return HexinUtils.getTransformedColor(color, getContext());
    }

    /**
     * 把第 i 个单元格的文字设为 text: 已有的单元格重用, 没有时新建一个列宽的单元格 (固定列用固定列宽)。
     */
    public void setValue(ViewGroup parent, int i, String text, int height) {
        TextView cell;
        // New cells are always appended at the end, so a new cell lands at index i only when i
        // equals the child count; fill keeps to this because shown grows by one per cell. An
        // existing slot with no TextView keeps its old text.
        if (i < parent.getChildCount()) {
            cell = cellText(parent, i);
            if (cell == null) {
                return;
            }
        } else {
            cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            // Fixed cells may wrap so that the "\n" second line can show; scrolling cells stay on
            // one line.
            cell.setSingleLine(parent != fixedLayout);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lj_weituo_font_size_medium));
            // New cells start with the color used for white data; fill then overwrites it when
            // colors are given.
            cell.setTextColor(cellColor(0xFFFFFFFF));
            int width = parent == fixedLayout ? fixColumnWidth : columnWidth;
            parent.addView(cell, new LinearLayout.LayoutParams(width, height));
        }
        cell.setText(text);
    }

    /** 行对应的合约: 固定列的名称与代码, 没有代码时为 null */
    public EQBasicStockInfo getStockInfo() {
        // Without a code there is no contract to return, even when a name is shown.
        if (TextUtils.isEmpty(stockCode)) {
            return null;
        }
        return new EQBasicStockInfo(stockName, stockCode);
    }

    @Override
    public View getScrollableView() {
        return contentLayout;
    }

    @Override
    public int getColumnCount() {
        // After a fill, the child counts equal the shown cells, because removeExtraCells trims any
        // extra cells.
        return getFixCount() + getScrollColumnCount();
    }

    @Override
    public int getFixCount() {
        return fixedLayout == null ? 0 : fixedLayout.getChildCount();
    }

    @Override
    public int getScrollColumnCount() {
        return contentLayout == null ? 0 : contentLayout.getChildCount();
    }

    @Override
    public int getColumnWidth() {
        return columnWidth;
    }

    @Override
    public int availableToScroll() {
        // Example: with 220 px to scroll in total and the layout already scrolled 100 px, 120 px
        // remain; scrolling past the end gives 0.
        return contentLayout == null ? 0 : Math.max(totalToScroll() - contentLayout.getScrollX(), 0);
    }

    /** 滚动列总宽超出可见宽度的部分 */
    @Override
    public int totalToScroll() {
        if (contentLayout == null) {
            return 0;
        }
        // Uses the stored column width, not the real child widths. Example: 6 scroll cells of 120
        // px in a 500 px layout give 720 - 500 = 220.
        return Math.max(getScrollColumnCount() * columnWidth - contentLayout.getWidth(), 0);
    }

    @Override
    public boolean isCanScrollAble() {
        return totalToScroll() > 0;
    }
}
