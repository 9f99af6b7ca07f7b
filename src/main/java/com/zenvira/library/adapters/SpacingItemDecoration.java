/*
 * Adds the same spacing on all four sides of every RecyclerView item, so two neighbouring items
 * end up twice the spacing apart.
 */
package com.zenvira.library.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

@SuppressWarnings("unused")
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpacing;

    /**
     * The spacing is in pixels and is applied as given.
     */
    public SpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpacing;
        outRect.right = mSpacing;
        outRect.bottom = mSpacing;
        outRect.top = mSpacing;
    }
}
