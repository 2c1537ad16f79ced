/*
 * Base RecyclerView adapter that keeps a list of items of type T, inflates each row from the
 * layout id the subclass returns, and leaves binding to the subclass through convert. On every
 * bind it attaches or clears three kinds of click handling: whole-row click, whole-row long click,
 * and clicks on chosen child view ids. Each kind can be limited by an optional list of item types.
 * Click callbacks read the holder's position at click time and subtract a header count before
 * reporting it. Data changes made through remove or updateList trigger a full refresh.
 */
package com.velrivik.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.BaseRvHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的RecyclerAdapter，采用通用的ViewHolder。子类
 * 在使用时需要继承该类
 *
 */
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseRvHolder> {

    /**
     * Read at click time by the wrapper listeners, so replacing it takes effect on rows already
     * bound; null means row clicks are ignored.
     */
    private OnRvItemClickListener onRvItemClickListener;

    private OnRvItemLongClickListener onRvItemLongClickListener;

    /**
     * Child view ids that get a click wrapper on each bind; null or empty skips child handling
     * entirely.
     */
    private int[] viewIdsInItem;

    private OnRvViewInItemClickListener onRvViewInItemClickListener;


    /**
     * Null or empty lets every item qualify. Values are compared with getItemType, which by
     * default returns the position itself, so without an override they act as positions.
     */
    private int[] itemTypesForItem; // 控制 item 的 itemType 类型是否需要设置 ItemClickListener
    private int[] itemTypesForViewInItem; // 控制 item 的 itemType 类型是否需要设置 ViewInItemClickListener

    public Context context;
    protected List<T> data;

    /**
     * Subtracted from the adapter position before it reaches any listener: with 1 header, a tap at
     * adapter position 3 is reported as 2. It does not change which data entry is bound.
     */
    private int headerCount = 0;  // 默认 header view 的个数为 0 个


    /**
     * Starts with an empty list so counting and binding work before any data arrives.
     */
    public BaseRvAdapter(@NonNull Context context) {
        this.data = new ArrayList<>();
        this.context = context;

    }

    /**
     * Keeps the caller's list itself, so changes made through that list show up here after a
     * notify call.
     */
    public BaseRvAdapter(@NonNull Context context,@NonNull List<T> data) {
        this.data = data;
        this.context = context;
    }


    /**
     * 移除数据
     */
    public void remove(T info) {
        // Removes only the first element equal to info; if none matches, the list is unchanged but
        // the refresh still runs.
        data.remove(info);
        notifyDataSetChanged();//通知数据发生改变，此方法必须调用
    }

    /**
     * 设置 RecyclerView 所包含的 header view 的数量
     *
     * @param headerCount RecyclerView 所包含的 header view 的数量
     */
    public void getHeaderCount(int headerCount) {
        // Despite the name, this stores the count that shifts reported click positions.
        this.headerCount = headerCount;
    }

    @Override
    public BaseRvHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(getLayoutViewId(viewType), viewGroup, false);
        BaseRvHolder h = new BaseRvHolder(v);
        // Runs once per created holder, before any bind, so one-time setup belongs here rather
        // than in convert.
        viewCreated(h, viewType);
        return h;
    }

    /**
     * 当异步线程中拿到最新数据之后，使用这个方法更新数据
     */
    public void updateList(List<T> list) {
        // Replaces the reference outright; a null list makes getItemCount return 0.
        this.data = list;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final BaseRvHolder h, int position) {

        // 判断某个 item 的布局是否需要设置布局监听
        if (isNeedSetClickListener(position)) {
            // Holders are recycled across positions, so the else branch must clear listeners, or a
            // row reused for an excluded type would keep a previous row's handlers.
            h.itemView.setOnClickListener(new MyItemClickListenerAdapter(h));

            // Long click is gated by the same item-type filter as click; its setter has no filter
            // of its own.
            h.itemView.setOnLongClickListener(new MyItemLongClickListenerAdapter(h));
        } else {
            h.itemView.setOnClickListener(null);
            h.itemView.setOnLongClickListener(null);
        }

        // 判断某个 item 内部的 view 的监听
        if (viewIdsInItem != null && viewIdsInItem.length > 0) {
            if (isNeedSetViewInItemClickListener(position)) {
                for (int i = 0; i < viewIdsInItem.length; i++) {
                    // Ids the holder cannot find come back null and are skipped.
                    View view = h.getView(viewIdsInItem[i]);
                    if (view != null) {
                        view.setOnClickListener(new MyViewInItemClickListenerAdapter(h, viewIdsInItem[i]));
                    }
                }
            } else {
                for (int i = 0; i < viewIdsInItem.length; i++) {
                    View view = h.getView(viewIdsInItem[i]);
                    if (view != null) {
                        view.setOnClickListener(null);
                    }
                }
            }

        }


        // The raw adapter position is used as the data index here, without the header offset.
        convert(h, data.get(position), position);//执行需要实现的抽象方法
    }

    /**
     * Example: with filter {2, 5}, a row whose getItemType is 5 gives true and one whose type is 3
     * gives false.
     */
    private boolean isNeedSetClickListener(int position) {
        if (itemTypesForItem == null || itemTypesForItem.length == 0) {
            return true;
        }

        int itemType = this.getItemType(position);

        for (int i = 0; i < itemTypesForItem.length; i++) {
            if (itemType == itemTypesForItem[i]) {
                return true;
            }
        }

        return false;
    }

    private boolean isNeedSetViewInItemClickListener(int position) {

        if (itemTypesForViewInItem == null || itemTypesForViewInItem.length == 0) {
            return true;
        }

        int itemType = this.getItemType(position);

        for (int i = 0; i < itemTypesForViewInItem.length; i++) {
            if (itemType == itemTypesForViewInItem[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取item的数量
     */
    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public void setOnRvItemClickListener(OnRvItemClickListener onRvItemClickListener) {
        this.onRvItemClickListener = onRvItemClickListener;
    }

    /**
     * Passing no types stores an empty array, which enables listeners for every item; the
     * one-argument overload leaves any earlier filter in place.
     */
    public void setOnRvItemClickListener(OnRvItemClickListener onRvItemClickListener, int... itemTypes) {
        this.onRvItemClickListener = onRvItemClickListener;
        itemTypesForItem = itemTypes;
    }

    public void setOnRvItemLongClickListener(OnRvItemLongClickListener onRvItemLongClickListener) {
        this.onRvItemLongClickListener = onRvItemLongClickListener;
    }

    public void setOnRvViewInItemClickListener(OnRvViewInItemClickListener onRvViewInItemClickListener, int... viewIds) {
        this.viewIdsInItem = viewIds;
        this.onRvViewInItemClickListener = onRvViewInItemClickListener;
    }

    /**
     * Filters child-view click handling only; it is independent of the row click filter.
     */
    public void setItemTypesInItem(int... argType) {
        this.itemTypesForViewInItem = argType;
    }


    private class MyItemClickListenerAdapter implements View.OnClickListener {

        private BaseRvHolder h;

        MyItemClickListenerAdapter(BaseRvHolder h) {
            this.h = h;
        }

        @Override
        public void onClick(View v) {
            if (onRvItemClickListener != null) {
                // The position is read when tapped, so rows moved since binding report their
                // current place.
                onRvItemClickListener.onItemClick(v, h.getAdapterPosition() - headerCount);
            }
        }
    }


    private class MyItemLongClickListenerAdapter implements View.OnLongClickListener {

        private BaseRvHolder h;

        MyItemLongClickListenerAdapter(BaseRvHolder h) {
            this.h = h;
        }

        @Override
        public boolean onLongClick(View v) {

            if (onRvItemLongClickListener != null) {
                onRvItemLongClickListener.onItemLongClick(v, h.getAdapterPosition() - headerCount);
            }

            // Returns true even with no listener set, consuming the long press so no normal click
            // follows it.
            return true;
        }
    }


    private class MyViewInItemClickListenerAdapter implements View.OnClickListener {

        private BaseRvHolder h;
        private int viewId;

        MyViewInItemClickListenerAdapter(BaseRvHolder h, int viewId) {
            this.h = h;
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            if (onRvViewInItemClickListener != null) {
                onRvViewInItemClickListener.onViewInItemClick(v, h.getAdapterPosition() - headerCount);
            }
        }
    }


    /**
     * 导入布局
     */
    public abstract int getLayoutViewId(int type);

    /**
     * H的创建与init
     */
    public void viewCreated(BaseRvHolder h, int viewType) {
    }

    /**
     * 数据与控件的绑定
     *
     * @param t 当某个 item 具有多布局时，可以通过 item 所对应的 position 获取到想要获得的数据
     */
    public abstract void convert(BaseRvHolder h, T t, int position);

    /**
     * 获取ItemType
     * 如果需要使用多布局，则需要重写这个方法。
     *
     * @param position 当某个 item 具有多布局时，根据 item 的 position 获取该 item 的 type
     */
    public int getItemType(int position) {
        // Used only by the click filters; the viewType passed to onCreateViewHolder comes from
        // RecyclerView's getItemViewType, which this class does not override.
        return position;
    }


    public T getItem(int position) {
        // Indexes data directly, so callers must pass a data index, not an adapter position that
        // counts headers.
        return data.get(position);
    }

    public interface OnRvItemClickListener {
        void onItemClick(View view, int postion);
    }

    public interface OnRvItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }

    public interface OnRvViewInItemClickListener {
        void onViewInItemClick(View view, int postion);
    }

}
