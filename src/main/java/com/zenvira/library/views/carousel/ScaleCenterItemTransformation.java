/*
 * Scales and raises each child according to its horizontal distance from the container's center,
 * largest at the center and shrinking toward minScale further out; the selection is not used.
 */
package com.zenvira.library.views.carousel;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleCenterItemTransformation extends CarouselItemTransformation {

    public static final String TAG = "ScaleCenterItemTransformation";

    private float mMinScale = 1.0f;
    private float mMaxScale = 1.0f;

    public ScaleCenterItemTransformation(float minScale, float maxScale) {
        if (minScale > maxScale) { throw new IllegalArgumentException("minScale is greater than maxScale."); }
        if (maxScale < minScale) { throw new IllegalArgumentException("maxScale is less than minScale."); }

        mMinScale = minScale;
        mMaxScale = maxScale;
    }

    @Override
    public void onTransform(RecyclerView container, View child, int selectedPosition) {

        float distanceFromCenter = getDistanceFromCenter(container, child);

        // Example with minScale 0.8 and maxScale 1.2: fraction 0 gives 1.2, fraction 0.25 gives
        // 1.2 - 0.2 = 1.0, and beyond 0.5 the result is clamped to 0.8.
        float scale = mMaxScale - (mMinScale * distanceFromCenter);
        if (scale > mMaxScale) {
            scale = mMaxScale;
        } else if (scale < mMinScale) {
            scale = mMinScale;
        }

        // The Z translation equals the scale, so larger children draw above their neighbours where
        // elevation is supported.
        ViewCompat.setTranslationZ(child, scale);
        ViewCompat.setScaleX(child, scale);
        ViewCompat.setScaleY(child, scale);
    }

    /**
     * Only the x axis is used. Example: a container 1000 wide and a child 200 wide at x 600 give a
     * child center of 700, a distance of 200 and a fraction of 200 / (500 + 200) ≈ 0.29.
     */
    private float getDistanceFromCenter(RecyclerView container, View child) {
        float halfWidth = container.getMeasuredWidth() / 2f;
        float childWidth = child.getMeasuredWidth();
        float left = child.getX();
        float half = childWidth / 2f;
        float ideal = left + half;
        float distance = Math.max(halfWidth, ideal) - Math.min(halfWidth, ideal);
        float fraction = distance / (halfWidth + childWidth);

        return fraction;
    }

}
