package com.velrivik.base.view.linkrecycleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter over a list the caller keeps: subclasses give the row layout and holder per view
 * type; binding hands each holder its item.
 */
public abstract class RvAdapter<T> extends RecyclerView.Adapter<RvHolder> {

    protected Context mContext;
    /**
     * Held, not copied. The caller must notify after changing it.
     */
    protected List<T> list;
    protected RvListener listener;

    public RvAdapter(Context context, List<T> list, RvListener listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract RvHolder getHolder(View itemView, int viewType);

    @NonNull
    @Override
    public RvHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row keeps its layout params.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return getHolder(view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RvHolder holder, int position) {
        // Unchecked, because RvHolder's item type isn't tied to T.
        holder.bindHolder(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }
}
