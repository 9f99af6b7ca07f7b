package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A simple frame layout that can simply be offset using a given percentage. This class will properly
 * take into account the original X/Y position of the framelayout, which is used as a base offset
 * when computing it's x/y position.
 *
 */
public class SlidingFrameLayout extends FrameLayout
{
    public static final String TAG = "SlidingFrameLayout";
    /**
     * Sentinel meaning the base position has not been captured yet. A view whose real X or Y is
     * exactly -9999 would be taken as uncaptured.
     */
    private static int UNSPECIFIED = -9999;

    private float mXOffset;
    private float mYOffset;
    private float mOriginalX;
    private float mOriginalY;

    public SlidingFrameLayout(Context context) {
        super(context);
        mXOffset = 0.f;
        mYOffset = 0.f;
        mOriginalX = UNSPECIFIED;
        mOriginalY = UNSPECIFIED;
    }

    public SlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mXOffset = 0.f;
        mYOffset = 0.f;
        mOriginalX = UNSPECIFIED;
        mOriginalY = UNSPECIFIED;
    }

    public SlidingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mXOffset = 0.f;
        mYOffset = 0.f;
        mOriginalX = UNSPECIFIED;
        mOriginalY = UNSPECIFIED;
    }

    @TargetApi(21)
    public SlidingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mXOffset = 0.f;
        mYOffset = 0.f;
        mOriginalX = UNSPECIFIED;
        mOriginalY = UNSPECIFIED;
    }

    public float getXOffset() {
        return mXOffset;
    }
    public float getYOffset() {
        return mYOffset;
    }

    /**
     * Set the new X offset of this view. This will first capture the current X value and apply the
     * new value as a percentage of the View's width.
     * @param offset
     */
    public void setXOffset(float offset) {
        mXOffset = offset;
        // The base X is captured once, on the first call, and never refreshed. Later moves made by
        // other means are overwritten by base plus offset.
        if (mOriginalX == UNSPECIFIED) {
            mOriginalX = getX();
        }

        int width = getWidth();
        // The offset is a fraction of the current width, e.g. base 20, width 300, offset 0.5 gives
        // X 170, and offset 0 restores the base. While width is still 0 before layout, the view
        // stays at its base.
        float xValue = mOriginalX + (width*mXOffset);
        setX(xValue);
    }
    public void setYOffset(float offset) {
        mYOffset = offset;
        if (mOriginalY == UNSPECIFIED) {
            // Same capture-once rule as for X. Here the offset scales with height.
            mOriginalY = getY();
        }

        int height = getHeight();
        float yValue = mOriginalY + (height*mYOffset);
        setY(yValue);
    }

}
