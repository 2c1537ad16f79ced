package com.velrivik.base;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of BaseRvAdapter: looks child views up once and keeps them.
 */
public class BaseRvHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseRvHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** The child view with this id, or null when the item has none. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        // A missing view is cached as null, so each later call for that id searches again.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked: a wrong T throws ClassCastException where the caller assigns the result.
        return (T) view;
    }
}
