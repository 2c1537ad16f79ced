package com.velrivik.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.adapter.BaseRvAdapter;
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

/** A paged list screen on BaseListActivity, its view model answering pages of 10 out of a total. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseListActivityTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
    }

    /**
     * Static fields are shared by every instance and every test; open() sets total, and failPage
     * is cleared once used.
     */
    public static class PagedVM extends BaseListViewModel<String> {
        static int total;
        /** The page whose first request fails, as HttpPageUICallback reports a failure: a null list. */
        static int failPage;
        final List<Integer> pagesAsked = new ArrayList<>();

        @Override
        public void loadListData(int pageIndex) {
            super.loadListData(pageIndex);
            pagesAsked.add(pageIndex);
            if (pageIndex == failPage) {
                // Only the first request for that page fails; pages start at 1, so 0 never
                // matches.
                failPage = 0;
                getListData().postValue(null);
                return;
            }
            List<String> page = new ArrayList<>();
            // With the page size of 10 the test expects, page 3 of 25 takes i from 20 to min(25,
            // 30), that is items 20 to 24.
            for (int i = (pageIndex - 1) * getPageSize(); i < Math.min(total, pageIndex * getPageSize()); i++) {
                page.add("item " + i);
            }
            setTotal(total);
            getListData().postValue(page);
        }
    }

    public static class ListScreen extends BaseListActivity<PagedVM, String> {
        @Override
        public BaseRvAdapter getListAdapter() {
            return new BaseRvAdapter<String>(this, listData) {
                @Override
                public int getLayoutViewId(int type) {
                    return R.layout.item_product_title;
                }

                @Override
                public void convert(BaseRvHolder h, String item, int position) {
                    h.<TextView>getView(R.id.tv_product_title).setText(item);
                }
            };
        }

        @Override
        protected void initData() {
            // The empty view is in place before the first load, so a total of 0 shows it.
            addEmptyView(new TextView(this));
            refreshList();
        }
    }

    private static ListScreen open(int total) {
        PagedVM.total = total;
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Scrolls to the last adapter position, which counts headers and footer as well as items.
     */
    private static void scrollToEnd(XRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // scrollToPosition jumps with no scroll-state change, so the idle state that drives
        // loading more is reported by hand.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesAppendUntilTheTotal() {
        ListScreen screen = open(25);
        XRecyclerView list = screen.findViewById(R.id.xrv_list_content_container);
        assertEquals(10, screen.listData.size());
        // Headers come first in the adapter, so the first item sits at position getHeaderCount().
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(list.getHeaderCount());
        assertEquals("item 0", ((TextView) first.itemView.findViewById(R.id.tv_product_title)).getText().toString());

        scrollToEnd(list);
        assertEquals(20, screen.listData.size());
        scrollToEnd(list);
        assertEquals(25, screen.listData.size());
        assertEquals("item 24", screen.listData.get(24));
        // All 25 are loaded, so this scroll must ask for no fourth page.
        scrollToEnd(list);
        assertEquals("[1, 2, 3]", screen.vm.pagesAsked.toString());
        assertEquals(View.GONE, screen.findViewById(R.id.fl_empty_layout).getVisibility());
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() {
        PagedVM.failPage = 2;
        ListScreen screen = open(25);
        XRecyclerView list = screen.findViewById(R.id.xrv_list_content_container);
        scrollToEnd(list);
        // The failed page adds nothing; the next scroll asks for page 2 again.
        assertEquals(10, screen.listData.size());
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals("[1, 2, 2, 3]", screen.vm.pagesAsked.toString());
        assertEquals(25, screen.listData.size());
    }

    @Test
    public void anEmptyListShowsTheEmptyView() {
        ListScreen screen = open(0);
        assertEquals(0, screen.listData.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_empty_layout).getVisibility());
        screen.findViewById(R.id.tv_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
