/*
 * Holds one carousel entry, namely a tag, a title, an icon drawable and a tint color, all set once
 * by the constructor and read back through accessors, with no setters.
 */
package com.zenvira.library.views.carousel;

import android.graphics.drawable.Drawable;

public class CarouselItem
{
    private String mTag;
    private String mTitle;
    private Drawable mIcon;
    private int mTintColor;

    public CarouselItem(String tag, String title, Drawable icon, int tintColor)
    {
        mTag = tag;
        mTitle = title;
        mIcon = icon;
        mTintColor = tintColor;
    }

    public String tag()
    {
        return mTag;
    }
    public Drawable icon()
    {
        return mIcon;
    }
    public String title()
    {
        return mTitle;
    }
    public int tintColor()
    {
        return mTintColor;
    }
}
