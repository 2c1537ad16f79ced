package com.velrivik.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.view.xrecycler.XRecyclerView;
import com.velrivik.tsmart.SdkHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * XRecyclerView on a plain adapter of text rows: its empty view, the header offset, and when
 * load-more fires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XRecyclerViewTest {

    private final List<String> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private XRecyclerView list;
    private View emptyView;
    private int loadMoreCalls;

    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        list = new XRecyclerView(activity);
        emptyView = new View(activity);
        // The list fills the root so its rows get laid out. The empty view is a sibling the list
        // only shows or hides.
        root.addView(list, new FrameLayout.LayoutParams(-1, -1));
        root.addView(emptyView);
        activity.setContentView(root);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Set after the adapter. With no items, the empty view is already visible when the first
        // test starts.
        list.setEmptyView(emptyView);
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreCalls++;
            }
        });
    }

    /**
     * Appends count items, numbered on from the current size, then scrolls to the last position. A
     * later idle scroll state then finds the end of the list on screen.
     */
    private void showItems(int count) {
        for (int i = 0; i < count; i++) {
            items.add("item " + items.size());
        }
        adapter.notifyDataSetChanged();
        // Idles first, so the new rows are laid out before the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyViewFollowsTheAdapterAndHeadersComeBeforeTheItems() {
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        list.addHeaderView(new TextView(list.getContext()));
        showItems(3);
        assertEquals(View.GONE, emptyView.getVisibility());

        // refresh header + one header view, then the items
        assertEquals(2, list.getHeaderCount());
        // Items start after both headers, at adapter position getHeaderCount(), here 2.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(list.getHeaderCount());
        assertEquals("item 0", ((TextView) first.itemView).getText().toString());

        items.clear();
        // The empty view comes back right after the notify, with no idle needed.
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }

    @Test
    public void loadMoreRunsOncePerPageAndStopsWhenThereIsNoMore() {
        list.setLoadingMoreEnabled(true);
        showItems(30);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The first idle starts a load. Until refreshComplete ends it, further idles ask for
        // nothing.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("a second idle while loading asks for nothing", 1, loadMoreCalls);

        showItems(10);
        // The next page arrives and the load is marked done, so the next idle at the bottom asks
        // once more.
        list.refreshComplete();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loadMoreCalls);

        list.refreshComplete();
        // With no more pages, idles stop asking, but the foot view stays visible.
        list.setNoMore(true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loadMoreCalls);
        assertEquals(View.VISIBLE, list.getFootView().getVisibility());

        list.refreshComplete();
        // Disabling load-more also stops the calls, even after refreshComplete.
        list.setLoadingMoreEnabled(false);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loadMoreCalls);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Fixed 200 px rows give 30 items a definite height to scroll through.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, 200));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
