package com.velrivik.base.view.linkrecycleview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of an RvAdapter. A click on the row calls the listener with the row view's id and its
 * adapter position.
 */
public abstract class RvHolder<T> extends RecyclerView.ViewHolder {

    protected RvListener mListener;

    public RvHolder(View itemView, int viewType, RvListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time, so it follows moves; RecyclerView gives
                    // NO_POSITION (-1) for a row that is being removed.
                    mListener.onItemClick(v.getId(), getAdapterPosition());
                }
            }
        });
    }

    public abstract void bindHolder(T t, int position);
}
