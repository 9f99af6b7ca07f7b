package com.zenvira.library.views.carousel;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Subclasses adjust an item view using its adapter position.
 */
public abstract class CarouselItemTransformation
{
    /**
     * Modify item positioning appropriately based on this transform.
     */
    public abstract void onTransform(RecyclerView recyclerView, View item, int selectedPosition);
}
