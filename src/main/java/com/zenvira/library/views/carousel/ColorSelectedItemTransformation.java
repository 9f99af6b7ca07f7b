/*
 * Tints the ImageView child whose item index matches the selection with a single-color PorterDuff
 * SRC_ATOP filter, and gives every other ImageView the filter cached for it. Children that are not
 * ImageViews are left alone. The per-view cache of earlier filters is what lets a child revert
 * after losing the selection, so the same instance has to be reused across calls.
 */
package com.zenvira.library.views.carousel;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class ColorSelectedItemTransformation extends CarouselItemTransformation {

    private int mTintColor = 0;
    private ColorFilter mTintFilter;

    private Map<View, ColorFilter> mColorCache;

    public ColorSelectedItemTransformation(int tintColor) {
        mTintColor = tintColor;
        mTintFilter = new PorterDuffColorFilter(mTintColor, PorterDuff.Mode.SRC_ATOP);
        mColorCache = new HashMap<>();
    }

    @Override
    public void onTransform(RecyclerView container, View child, int selectedPosition) {

        if (child instanceof ImageView) {
            ImageView imageView = (ImageView) child;

            ColorFilter currentColorFilter = null;
            // getColorFilter exists only from API 16; on older versions the current filter is read
            // from the view's tag, if the tag holds a ColorFilter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                currentColorFilter = imageView.getColorFilter();
            } else {
                Object o = imageView.getTag();
                if (o != null && o instanceof ColorFilter) {
                    currentColorFilter = (ColorFilter)o;
                }
            }

            // Remembers a child's own filter, never the tint, so it can be restored later; no filter
            // is remembered as null, so a rebound view drops its earlier item's filter. Entries
            // are keyed by View and are never removed.
            if (currentColorFilter != mTintFilter) {
                mColorCache.put(child, currentColorFilter);
            }

            // Reduced by the real count like the layout manager's selection, so every copy of an
            // item in a looping adapter matches; for example, raw 53 with real count 10 compares
            // as 3.
            int position = container.getChildAdapterPosition(child);
            if (container.getAdapter() instanceof CarouselAdapter) {
                position %= ((CarouselAdapter) container.getAdapter()).getRealCount();
            }
            if (position == selectedPosition) {
                imageView.setColorFilter(mTintFilter);
            } else {
                imageView.setColorFilter(mColorCache.get(child));
            }
        }
    }
}
