package com.velrivik.base.view.xrecycler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with pull-to-refresh, header views and load-more. The adapter given to setAdapter
 * is wrapped as [refresh header][header views...][items][LoadingMoreFooter]; the footer row is
 * there only while load-more is enabled. getHeaderCount() is the number of rows before the items.
 * Scrolling to the last item with load-more enabled and not "no more" starts onLoadMore; refreshComplete
 * ends a refresh or a load-more. An empty adapter shows the empty view, or the no-network view when
 * the device is offline.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * View types start at 10000 to stay apart from the wrapped adapter's types. Header view i gets
     * TYPE_HEADER_BASE + i, so the third one is 10004.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;
    /**
     * The pull is divided by 3: a 90 px finger move opens the header by 30 px.
     */
    private static final float DRAG_RATE = 3;

    private final List<View> headerViews = new ArrayList<>();
    private final ArrowRefreshHeader refreshHeader;
    private final LoadingMoreFooter footView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private View emptyView;
    private View noNetworkView;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    /**
     * -1 means no gesture position is known yet.
     */
    private float lastY = -1;
    private final AdapterDataObserver dataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new ArrowRefreshHeader(context);
        footView = new LoadingMoreFooter(context);
        footView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // The same value returns early, so the full rebind below is skipped.
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (!enabled) {
            footView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
        if (wrapAdapter != null) {
            // The footer row appears or disappears, so the whole list is rebound.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setNoMore(boolean noMore) {
        // Clearing isLoadingData here lets setNoMore also end a load-more.
        isLoadingData = false;
        isNoMore = noMore;
        footView.setState(noMore ? LoadingMoreFooter.STATE_NO_MORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * Ends a refresh or a load-more; "no more" is cleared, the data's owner sets it again.
     */
    public void refreshComplete() {
        refreshHeader.refreshComplete();
        // setNoMore(false) is what ends a running load-more.
        setNoMore(false);
    }

    /**
     * Starts a refresh from code. The header shows it only when pull-refresh is enabled and
     * showHeader is set; the listener is called either way.
     */
    public void refresh(boolean showHeader) {
        if (showHeader && pullRefreshEnabled) {
            // Position 0 is scrolled into view so the refresh header row is laid out and can open.
            scrollToPosition(0);
            refreshHeader.showRefreshing();
        }
        if (loadingListener != null) {
            loadingListener.onRefresh();
        }
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows before the first item: the refresh header plus the added header views.
     */
    public int getHeaderCount() {
        // Always at least 1: the refresh header row is present even with pull refresh disabled, at
        // height 0.
        return 1 + headerViews.size();
    }

    public LoadingMoreFooter getFootView() {
        return footView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setNoNetworkView(View noNetworkView) {
        this.noNetworkView = noNetworkView;
        checkEmpty();
    }

    public View getNoNetworkView() {
        return noNetworkView;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            // The observer leaves the previous inner adapter, so that adapter's changes no longer
            // reach the new wrapper.
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // This covers a grid layout manager set before the adapter; setLayoutManager covers the
        // other order.
        fixGridSpans(getLayoutManager());
        checkEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        fixGridSpans(layout);
    }

    /**
     * Header and footer rows take the whole width of a grid; items keep the grid's own span sizes.
     */
    private void fixGridSpans(LayoutManager layout) {
        if (wrapAdapter == null || !(layout instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) layout;
        final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        // A lookup that is already wrapped is not wrapped twice.
        if (lookup instanceof WrapSpanSizeLookup) {
            return;
        }
        grid.setSpanSizeLookup(new WrapSpanSizeLookup(grid, lookup));
    }

    private class WrapSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup lookup;

        WrapSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup lookup) {
            this.grid = grid;
            this.lookup = lookup;
        }

        @Override
        public int getSpanSize(int position) {
            // Item positions are shifted by the header count before the original lookup is asked.
            // With 2 header views, wrapped position 5 is item 2.
            return wrapAdapter == null || !wrapAdapter.isItem(position)
                    ? grid.getSpanCount() : lookup.getSpanSize(position - getHeaderCount());
        }
    }

    private void checkEmpty() {
        if (wrapAdapter == null) {
            return;
        }
        boolean empty = wrapAdapter.adapter.getItemCount() == 0;
        // The no-network view replaces the empty view only when the list is empty, that view is
        // set and the device is offline.
        boolean offline = empty && noNetworkView != null && !isNetworkConnected();
        if (emptyView != null) {
            emptyView.setVisibility(empty && !offline ? VISIBLE : GONE);
        }
        if (noNetworkView != null) {
            noNetworkView.setVisibility(offline ? VISIBLE : GONE);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private boolean isOnTop() {
        // True while the refresh header row is attached, which is taken as being at the top.
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture seen without its ACTION_DOWN still gets a starting point.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && isOnTop()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0
                            && refreshHeader.getState() < ArrowRefreshHeader.STATE_REFRESHING) {
                        // While the header is open and not refreshing, super.onTouchEvent is
                        // skipped, so the list does not scroll during the pull.
                        return false;
                    }
                }
                break;
            // Any other action, cancel and pointer changes included, ends the pull.
            default:
                lastY = -1;
                // The listener is called only when releaseAction starts a refresh, not when one is
                // already running.
                if (pullRefreshEnabled && isOnTop() && refreshHeader.releaseAction()
                        && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more starts only when idle, not already loading, enabled, not "no more", and not
        // refreshing.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData
                || !loadingMoreEnabled || isNoMore || wrapAdapter == null
                || refreshHeader.getState() == ArrowRefreshHeader.STATE_REFRESHING) {
            return;
        }
        // This compares against the wrapped position of the last item. With header count 2 and 10
        // items, it triggers once position 11 or later is visible.
        if (lastVisiblePosition() >= getHeaderCount() + wrapAdapter.adapter.getItemCount() - 1) {
            isLoadingData = true;
            footView.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        }
        if (layout instanceof StaggeredGridLayoutManager) {
            int last = -1;
            // Each staggered span reports its own last position, and the largest is used.
            for (int p : ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        // Other layout managers give -1, so load-more never starts for them.
        return -1;
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Inner positions are shifted by the header count. An insert at 0 with one header view
            // is reported at 2.
            wrapAdapter.notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // The item count is unchanged, so the empty views are not rechecked.
            wrapAdapter.notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Each moved item is reported on its own, with both positions shifted.
            for (int i = 0; i < itemCount; i++) {
                wrapAdapter.notifyItemMoved(fromPosition + i + getHeaderCount(), toPosition + i + getHeaderCount());
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        boolean isItem(int position) {
            return position >= getHeaderCount() && position < getHeaderCount() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            // The footer row is counted only while load-more is enabled.
            return getHeaderCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeaderCount()) {
                // Header view i (from 0) sits at position i + 1.
                return TYPE_HEADER_BASE + position - 1;
            }
            if (isItem(position)) {
                return adapter.getItemViewType(position - getHeaderCount());
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            return isItem(position) ? adapter.getItemId(position - getHeaderCount()) : NO_ID;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The refresh header and footer are single views, so only one holder of each is
                // made.
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(footView);
            }
            // Types outside the header range go to the wrapped adapter.
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                return new SimpleViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and footer rows bind nothing.
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - getHeaderCount());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - getHeaderCount(), payloads);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            // Attach, detach and recycle callbacks reach the wrapped adapter only for its own
            // holders.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            } else {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // In a staggered grid, header and footer rows take the full width.
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
