package com.zenvira.library.views.carousel;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scales only the child whose item index equals selectedPosition. Like the selection, the index
 * is the adapter position reduced by a looping CarouselAdapter's real count.
 */
public class ScaleSelectedItemTransformation extends CarouselItemTransformation {

    public static final String TAG = "ScaleCenterItemTransformation";

    private float mSelectedScale = 1.0f;

    public ScaleSelectedItemTransformation(float selectedScale) {
        mSelectedScale = selectedScale;
    }

    @Override
    public void onTransform(RecyclerView container, View child, int selectedPosition) {

        int position = container.getChildAdapterPosition(child);
        if (container.getAdapter() instanceof CarouselAdapter) {
            position %= ((CarouselAdapter) container.getAdapter()).getRealCount();
        }
        // Other children are reset to 1 so recycled views do not keep an earlier selected scale.
        float scale = 1.0f;
        if (selectedPosition == position) {
            scale = mSelectedScale;
        }

        ViewCompat.setTranslationZ(child, scale);
        ViewCompat.setScaleX(child, scale);
        ViewCompat.setScaleY(child, scale);
    }

}
