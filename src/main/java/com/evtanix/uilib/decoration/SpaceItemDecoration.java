package com.evtanix.uilib.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a grid RecyclerView (HxRadioGroup): space pixels between columns and between rows,
 * none at the outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int columnCount;

    public SpaceItemDecoration(int space, int columnCount) {
        this.space = space;
        this.columnCount = columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % columnCount;
        outRect.left = column * space / columnCount;
        outRect.right = space - (column + 1) * space / columnCount;
        outRect.top = position >= columnCount ? space : 0;
    }
}
