package com.zenvira.library.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {


    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mRootView;

        public ViewHolder(View view) {
            super(view);
            mRootView = view;
        }
    }

    protected Context mContext;
    private OnItemClickListener mClickListener;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int adapterPosition) {
        // Each rebind of a recycled view replaces its old listener, so the view never reports the
        // row it showed before.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows inserted, removed or moved since the
                // bind report where they are now, and a row already removed reports nothing. Inside
                // a looping CarouselAdapter it is reduced to this adapter's own items.
                int position = holder.getAdapterPosition();
                // The listener is checked at click time, so one set after binding still gets
                // clicks, and with none set clicks are ignored.
                if(mClickListener != null && position != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClicked(v, position % getItemCount());
                }
            }
        });
    }
}
