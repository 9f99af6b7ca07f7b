/*
 * Extends DragSortController so a dragged row's floating view cannot move down past a chosen row,
 * by clamping its y on each drag move; with no row set, the base dragging runs unchanged.
 */
package com.zenvira.library.dragsortview;

import android.graphics.Point;
import android.view.View;

/**
 * ListRearrangeController
 * Lets rows of the DragSortListView be dragged, keeping the dragged row above the first action row when one is set
 */
public class ListRearrangeController extends DragSortController {

    private DragSortListView mDragSortListView;
    private int mMaximumDragIndex;

    public ListRearrangeController(DragSortListView dslv, int dragHandleId) {

        super(dslv, dragHandleId, 0, 1);
        mDragSortListView = dslv;
        // MAX_VALUE means no limit, and a negative index also turns the limit off.
        mMaximumDragIndex = Integer.MAX_VALUE;
    }

    public void setFirstActionIndex(int index) {
        mMaximumDragIndex = index;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {

        if(mMaximumDragIndex == Integer.MAX_VALUE || mMaximumDragIndex < 0) {
            super.onDragFloatView(floatView, floatPoint, touchPoint);
        } else {
            int first = mDragSortListView.getFirstVisiblePosition();
            int divHeight = mDragSortListView.getDividerHeight();
            // getChildAt counts only visible rows, so if the limit row is scrolled out of view,
            // view is null and no clamp applies.
            int realIndex = mMaximumDragIndex - first;

            View view = mDragSortListView.getChildAt(realIndex);
            if(view != null) {
                // With top 300, divider 2 and float height 80: 300 - 2 - 80 + 20 = 238, so the
                // float may reach a quarter of its height past the divider.
                int maxBottom = (view.getTop() - divHeight - floatView.getHeight()) + (floatView.getHeight() / 4);

                if(floatPoint.y > maxBottom) {
                    floatPoint.y = maxBottom;
                }
            }


        }

    }
}
