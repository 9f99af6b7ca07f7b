/*
 * Draws a solid bar along one edge of the view, in a colour and on an edge chosen by the two
 * setters, each of which schedules a redraw. onDraw rebuilds one reused rectangle from the view's
 * current size on every pass, so a resize needs no extra call to keep the bar on its edge.
 */
package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvira.library.Utils;

public class SeparatorView extends View
{
    public static final String TAG = "SeparatorView";

    /**
     * onDraw compares the alignment against these four values one by one; any other value matches
     * no branch, so the rectangle keeps its last bounds, which are zero-sized at first and draw
     * nothing.
     */
    public static final int ALIGN_TOP       = 0;
    public static final int ALIGN_LEFT      = 1;
    public static final int ALIGN_BOTTOM    = 2;
    public static final int ALIGN_RIGHT     = 3;

    private Paint mPaint;
    private RectF mDrawRect;
    private Context mContext;
    private int mSeparatorAlignment;
    private int mSeparatorColor;

    public SeparatorView(Context context)
    {
        super(context);
        initCommon(context);
    }

    public SeparatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCommon(context);
    }

    public SeparatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCommon(context);
    }

    @TargetApi(21)
    public SeparatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCommon(context);
    }

    private void initCommon(Context context)
    {
        mContext = context;
        mSeparatorColor = Color.WHITE;
        // Until a setter is called the bar is white and on the left edge.
        mSeparatorAlignment = ALIGN_LEFT;

        mPaint = new Paint();
        mDrawRect = new RectF(0, 0, 0, 0);
    }

    public void setSeparatorColor(int color)
    {
        mSeparatorColor = color;
        // Uses postInvalidate rather than invalidate, so this setter can also be called from a
        // thread other than the UI thread.
        postInvalidate();
    }

    public void setSeparatorAlignment(int alignType)
    {
        mSeparatorAlignment = alignType;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The bar thickness is 2 passed through Utils.getPixelsForDensity, with any fraction
        // dropped by the int cast, so a result of 5.25 draws a 5-pixel bar.
        int defaultWidth = (int)Utils.getPixelsForDensity(mContext, 2.f);
        if (mSeparatorAlignment == ALIGN_LEFT) {
            mDrawRect.top = 0;
            mDrawRect.left = 0;
            mDrawRect.bottom = getHeight();
            mDrawRect.right = defaultWidth;
        } else if (mSeparatorAlignment == ALIGN_RIGHT) {
            mDrawRect.top = 0;
            // The right bar is placed from the current width, e.g. a width of 300 and a thickness
            // of 4 give a rectangle from 296 to 300.
            mDrawRect.left = getWidth() - defaultWidth;
            mDrawRect.bottom = getHeight();
            mDrawRect.right = mDrawRect.left+defaultWidth;
        } else if (mSeparatorAlignment == ALIGN_TOP) {
            mDrawRect.top = 0;
            mDrawRect.left = 0;
            mDrawRect.bottom = defaultWidth;
            mDrawRect.right = getWidth();
        } else if (mSeparatorAlignment == ALIGN_BOTTOM) {
            mDrawRect.top = getHeight() - defaultWidth;
            mDrawRect.left = 0;
            mDrawRect.bottom = mDrawRect.top+defaultWidth;
            mDrawRect.right = getWidth();
        }

        mPaint.setAntiAlias(true);
        mPaint.setColor(mSeparatorColor);
        canvas.drawRect(mDrawRect, mPaint);
    }
}
