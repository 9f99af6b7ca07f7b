/*
 * Slides a BottomNavigationView off the bottom of its CoordinatorLayout while the user scrolls
 * content by touch, and brings it back when they scroll the other way. It only joins vertical
 * nested scrolls. The height saved at each layout is the distance it moves down to hide.
 */
package com.zenvira.library.views;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    /**
     * Zero until the first layout, so hide() before then moves the view nowhere.
     */
    private int height;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, BottomNavigationView child, int layoutDirection) {
        // Remember the height so the view can be slid fully off screen
        height = child.getHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // 0 is the touch scroll type
        if (type == ViewCompat.TYPE_TOUCH) {
            // A positive consumed distance hides the bar and a negative one reveals it; zero, or
            // any scroll that is not a touch scroll, leaves it where it is.
            if (dyConsumed > 0) {
                hide(child);
            } else if (dyConsumed < 0) {
                reveal(child);
            }
        }
    }

    public void reveal(BottomNavigationView child) {
        // Skips the animation when the view is already at the target offset; otherwise it moves
        // there over 200 ms.
        if (child != null && child.getTranslationY() != 0) {
            child.clearAnimation();
            child.animate().translationY(0)
                    .setDuration(200);
        }
    }

    public void hide(BottomNavigationView child) {
        // Compares against the saved height, so after a height change the next hide animates to
        // the new offset.
        if (child != null && child.getTranslationY() != height) {
            child.clearAnimation();
            child.animate().translationY(height)
                    .setDuration(200);
        }
    }

    /**
     * Returning false for other axes means this behavior gets no onNestedScroll calls for those
     * scrolls.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // 2 is the vertical scroll axis
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;
    }

}
