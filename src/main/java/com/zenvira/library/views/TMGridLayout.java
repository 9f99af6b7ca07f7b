package com.zenvira.library.views;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Grid layout that moves children which are not visible to the end of the
 * layout, so that they don't affect how the visible children are laid out.
 *
 */
public class TMGridLayout extends GridLayout
{
    public TMGridLayout(Context context) {
        super(context);
        initCommon();
    }

    public TMGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCommon();
    }

    public TMGridLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initCommon();
    }

    private void initCommon()
    {
    }

    /**
     * Moves each child that is not VISIBLE to the last position, so visible children fill the
     * first cells in order.
     */
    private void adjustLayoutForChildVisibility()
    {
        // Walks from the end, so a child moved to the end is not met again and its neighbour is
        // not skipped.
        for (int index=getChildCount()-1; index>=0; index--)
        {
            View child = getChildAt(index);
            if (child.getVisibility() != View.VISIBLE)
            {
                // Remove the child and move it to the end of the layout.
                int newIndex = getChildCount() - 1;
                // newIndex is taken before removal and so equals the count afterwards, making
                // addView append. E.g. with 4 children, a hidden child at 1 gets newIndex 3 and
                // ends up last.
                removeViewAt(index);
                addView(child, newIndex);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // We need to ensure that the visibility of views doesn't impact
        // how our children are laid out, so we need to ensure that hidden
        // and removed views are placed at the end of the grid.
        adjustLayoutForChildVisibility();
        // The reordering must happen before super.onLayout so that cell positions follow the new
        // order.
        super.onLayout(changed, left, top, right, bottom);
    }
}
