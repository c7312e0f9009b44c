/*
 * Gives each grid item a bottom gap of spacing and a left gap except in the first column.
 */
package com.velnorel.qzl.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView Item Decoration
 */

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int spanCount;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //底部间距
        outRect.bottom = spacing;
        // With spanCount 3, positions 0, 3 and 6 get left 0 and the rest get spacing; spanCount
        // must not be zero.
        if (parent.getChildLayoutPosition(view) % spanCount == 0) {
            outRect.left = 0; //left==0
        } else {
            outRect.left = spacing;
            outRect.bottom = spacing;
        }
    }
}
