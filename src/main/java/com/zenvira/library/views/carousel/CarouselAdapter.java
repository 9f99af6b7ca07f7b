/*
 * Wraps another BaseRecyclerAdapter so a RecyclerView can scroll it as a carousel. When looping it
 * reports Integer.MAX_VALUE items and maps every adapter position onto the source by modulo, so
 * the source's items repeat without end; otherwise it reports the source's own count. Creating,
 * binding and click handling are passed straight to the source, so this class only translates
 * positions, and getRealCount gives the source's true size.
 */
package com.zenvira.library.views.carousel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvira.library.adapters.BaseRecyclerAdapter;

public class CarouselAdapter extends BaseRecyclerAdapter
{
    public static final String TAG = "CarouselAdapter";

    private BaseRecyclerAdapter mSourceAdapter;
    private boolean mLooping = true;

    public CarouselAdapter(Context context, BaseRecyclerAdapter sourceAdapter, boolean looping)
    {
        super(context);

        mSourceAdapter = sourceAdapter;
        mLooping = looping;

        // Checked after the fields are set but inside the constructor, so no method can ever run
        // with a null source.
        if (mSourceAdapter == null)
        {
            throw new IllegalArgumentException("Valid source adapter required.");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        // Also set on the source, because the source creates and binds every holder this adapter
        // hands out.
        super.setOnItemClickListener(onItemClickListener);

        // Pass down from the source
        mSourceAdapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return mSourceAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        int realPosition = adjustPosition(position);

        // Pass the view down to the source
        mSourceAdapter.onBindViewHolder(holder, realPosition);
    }

    @Override
    public Object getItem(int position)
    {
        int realPosition = adjustPosition(position);

        // Guards the empty source, where adjustPosition returns the position unchanged, and
        // negative positions, since -1 % 5 is -1; both give null.
        if (realPosition < mSourceAdapter.getItemCount() && realPosition >= 0)
        {
            return mSourceAdapter.getItem(realPosition);
        }

        return null;
    }

    @Override
    public int getItemCount()
    {
        // An empty source reports zero even when looping, so the RecyclerView shows no rows rather
        // than Integer.MAX_VALUE blank ones.
        if (mSourceAdapter.getItemCount() == 0)
        {
            return 0;
        }

        return mLooping ? Integer.MAX_VALUE : mSourceAdapter.getItemCount();
    }

    public int getRealCount()
    {
        return mSourceAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position)
    {
        // The ID is the source index, so with 5 source items positions 2, 7 and 12 all return ID
        // 2.
        return adjustPosition(position);
    }

    public boolean isLooping() { return mLooping; }

    private int adjustPosition(int position)
    {
        if(mSourceAdapter.getItemCount() == 0)
        {
            return position;
        }

        // The zero check above avoids division by zero; with 5 items, position 12 maps to 12 % 5 =
        // 2.
        return position % mSourceAdapter.getItemCount();
    }
}
