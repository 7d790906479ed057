/*
 * A compact list view that lays out its full content height and stretches to at least the
 * transaction page content height. Once inflation ends, a CompactListController is installed as
 * its touch handler.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import com.calrenor.hexin.android.component.fenshitab.CompactListView;
import com.calrenor.hexin.android.component.fenshitab.list.CompactListController;
import com.calrenor.hexin.util.HexinUtils;

public class WeituoShowInfoListView extends CompactListView {


    public WeituoShowInfoListView(Context context) {
        super(context);
    }

    public WeituoShowInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces the inherited mTouchProcess with a controller bound to this view.
        mTouchProcess = new CompactListController(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height lets every row be measured. A result at or below the page
        // content height is raised to that height, and a taller one keeps its own.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
        int parentHeight = HexinUtils.getTransactionPageContentHeight(getContext());
        int height = MeasureSpec.getSize(getMeasuredHeight());
        if (height <= parentHeight) {
            setMeasuredDimension(getMeasuredWidth(), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
        }
    }
}
