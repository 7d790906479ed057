/*
 * Grid view that draws divider lines over its cells after the children are drawn. The divider and
 * background colors come from XML attributes or a constructor argument and are resolved through
 * ThemeManager. The column count is worked out from the first child's width. Each cell gets a
 * right-edge line unless it ends a row, and a bottom line unless it is in the last row.
 */
package com.calrenor.hexin.android.component.firstpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.HexinAbsGridView;
import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.plat.android.R;

public class LineGridView extends HexinAbsGridView {
    /**
     * Background color resource read from XML; it stays 0 when the attribute is absent.
     */
    private int backgroundColorRes;
    private final int defaultDividerColorRes;
    private int dividerColorRes;

    public LineGridView(Context context) {
        super(context);
        this.defaultDividerColorRes = R.color.lj_list_divide_color;
        this.dividerColorRes = R.color.lj_list_divide_color;
    }

    public LineGridView(Context context, AttributeSet set) {
        super(context, set);
        this.defaultDividerColorRes = R.color.lj_list_divide_color;
        this.dividerColorRes = R.color.lj_list_divide_color;
        readAttributes(context, set);
    }

    public LineGridView(Context context, AttributeSet set, int i) {
        super(context, set, i);
        this.defaultDividerColorRes = R.color.lj_list_divide_color;
        this.dividerColorRes = R.color.lj_list_divide_color;
        readAttributes(context, set);
    }

    public LineGridView(Context context, int i) {
        super(context);
        this.defaultDividerColorRes = R.color.lj_list_divide_color;
        this.dividerColorRes = R.color.lj_list_divide_color;
        // A constructor argument replaces the default divider color; no attributes are read, so no
        // background color is applied.
        this.dividerColorRes = i;
    }

    private void readAttributes(Context context, AttributeSet set) {
        TypedArray typedArray = context.obtainStyledAttributes(set, LibResources.Styleable.LJ_LineGridView);
        // Index 1 of the styleable is the divider color and index 0 is the background color.
        this.dividerColorRes = typedArray.getResourceId(1, R.color.lj_list_divide_color);
        this.backgroundColorRes = typedArray.getResourceId(0, 0);
        setBackgroundColor(ThemeManager.getColor(getContext(), this.backgroundColorRes));
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View childAt = getChildAt(0);
        // nothing to divide while empty or not yet laid out
        if (childAt == null || childAt.getWidth() <= 0) {
            return;
        }
        int width = childAt.getWidth();
        // Example: a grid 1080 px wide with 360 px children gives 3 columns.
        int columns = getWidth() / width;
        if (columns <= 0) {
            return;
        }
        int childCount = getChildCount();
        // A new Paint is built on each draw so that the current theme color is read every time.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemeManager.getColor(getContext(), this.dividerColorRes));
        int i = 0;
        while (i < childCount) {
            View child = getChildAt(i);
            int next = i + 1;
            // The right line is skipped on the last cell of each row: with 3 columns, cells 2, 5
            // and 8 get none.
            if (next % columns != 0) {
                canvas.drawLine(child.getRight(), child.getTop() + 0, child.getRight(), child.getBottom() - 0, paint);
            }
            // The right-hand side is the row count rounded up. With 7 children and 3 columns that
            // is 3 rows, so cells 0 to 5 get a bottom line and cell 6 in the last row does not.
            if ((i / columns) + 1 < (childCount + columns - 1) / columns) {
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            }
            i = next;
        }
    }
}
