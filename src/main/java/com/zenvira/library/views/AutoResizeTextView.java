/*
 * On each measure pass with a known width, the view searches downward from its largest size for
 * the first text size whose layout fits, applies that size in pixels, then lets TextView measure
 * as usual. The largest size is captured at construction and on each public setTextSize call. The
 * fitting size is applied through the superclass so it does not overwrite that maximum. Text
 * changes and a new minimum request a layout, so the search runs again.
 */
package com.zenvira.library.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that shrinks its text, one pixel at a time, until it fits the view's width, its max
 * lines and (when bounded) its height, but never below the minimum text size. The size set in XML
 * or through setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends TextView
{
    public static final String TAG = "AutoResizeTextView";

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
        // The default minimum is 12sp converted to pixels, for example 36 px when the scaled
        // density is 3.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    /**
     * The smallest size, in pixels, the text may shrink to.
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        requestLayout();
    }

    public float getMinTextSize() {
        return mMinTextSize;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Stores the size after conversion to pixels, so setTextSize(SP, 20) at a scaled density
        // of 2 makes 40 px the new maximum.
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // An unspecified height counts as unbounded, so then only the width and the line count
        // limit the size.
        int height = Integer.MAX_VALUE;
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = View.MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        }
        // With no width bound, or no room left after padding, the text keeps its current size.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED && width > 0) {
            float size = fittingTextSize(width, height);
            if (size != getTextSize()) {
                // Calls super directly, because this class's setTextSize would record the shrunk
                // size as the new maximum and the text could never grow back.
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float fittingTextSize(int width, int height) {
        // A non-positive max lines value means there is no line limit.
        int maxLines = getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE;
        // Measures with a copy of the paint, so trial sizes leave the view's own paint unchanged.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > mMinTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getLineCount() <= maxLines && layout.getHeight() <= height) {
                return size;
            }
            // Steps down one pixel at a time: from a 40 px maximum to a 36 px minimum it tries 40,
            // 39, 38 and 37, and never tests 36.
            size -= 1;
        }
        // When nothing above the minimum fits, returns the minimum, or the maximum if that is
        // already smaller, so the text never grows past its set size.
        return Math.min(mMaxTextSize, mMinTextSize);
    }
}
