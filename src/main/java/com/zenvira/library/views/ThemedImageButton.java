package com.zenvira.library.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A simple image button that re-colors the image based on the button state. In the pressed state,
 * the view is tinted using the color specified in the tint color property, by default the tint color
 * is pure white.
 *
 */
public class ThemedImageButton extends ImageButton
{
    /**
     * Defaults to white, which leaves the image unchanged under MULTIPLY.
     */
    private int mTintColor;

    public ThemedImageButton(Context context) {
        super(context);
        mTintColor = Color.WHITE;
    }

    public ThemedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTintColor = Color.WHITE;
    }

    public ThemedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTintColor = Color.WHITE;
    }

    public void setTintColor(int tintColor) {
        // Takes effect on the next state change, since no redraw is requested here.
        mTintColor = tintColor;
    }

    /**
     * While pressed, MULTIPLY scales each image color by mTintColor, so it can only darken. In any
     * other state the filter is removed.
     */
    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        if (isPressed())
        {
            setColorFilter(mTintColor, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            setColorFilter(null);
        }


    }
}
