/*
 * Shows products grouped by category in a three-column grid, with each category as a full-width
 * title row, and sends a tap on a product to the matching setup or guide screen. The category list
 * comes from the "right" argument or saved state, and initData flattens it into mDatas, which the
 * adapter and the header decoration share. setData scrolls to a position in that flat list. When
 * the target lies below the screen, the scroll listener finishes the move once the row is laid
 * out.
 */
package com.velrivik.setupnet.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.view.linkrecycleview.BaseFragment;
import com.velrivik.base.view.linkrecycleview.CheckListener;
import com.velrivik.base.view.linkrecycleview.ItemHeaderDecoration;
import com.velrivik.base.view.linkrecycleview.RvListener;
import com.velrivik.base.view.linkrecycleview.SortDetailPresenter;
import com.velrivik.setupnet.adapter.ProductAdapter;
import com.velrivik.tsmart.cloud.entity.TBProduct;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.setupnet.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentProductList extends BaseFragment<SortDetailPresenter, String> implements CheckListener {

    private ArrayList<TBProductCategory> rightList;
    private List<TBProduct> mDatas = new ArrayList<>();
    private RecyclerView mRv;
    private GridLayoutManager mManager;
    private ProductAdapter mAdapter;
    private ItemHeaderDecoration mDecoration;
    /**
     * Set when the target lay below the visible rows; the scroll listener reads it once to align
     * that row with the top.
     */
    private boolean move = false;
    private int mIndex = 0;
    private CheckListener checkListener;
    private boolean isUserGuide = false;

    public FragmentProductList() {
    }

    public FragmentProductList(boolean isUserGuide) {
        this.isUserGuide = isUserGuide;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUserGuide", isUserGuide);
        outState.putParcelableArrayList("right", rightList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Restores the flags before passing null to the base class. A "right" list in the
        // arguments still replaces the restored one in initData.
        if (savedInstanceState != null) {
            isUserGuide = savedInstanceState.getBoolean("isUserGuide", isUserGuide);
            rightList = savedInstanceState.getParcelableArrayList("right");
        }
        super.onActivityCreated(null);//重要代码，重写不在savedInstanceState中保存视图
    }

    @Override
    protected int getLayoutId() {
        return R.layout.net_fragment_product_list;
    }

    @Override
    protected void initCustomView(View view) {
        mRv = view.findViewById(R.id.rv_product_list);
    }

    @Override
    protected void initListener() {
        mRv.addOnScrollListener(new RecyclerViewListener());
    }

    @Override
    protected SortDetailPresenter initPresenter() {
        showRightPage(1);

        // Titles take all three spans and products one, so each category starts on its own row
        // with up to three products per row.
        mManager = new GridLayoutManager(mContext, 3);
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mDatas.get(position).isTitle() ? 3 : 1;
            }
        });
        mRv.setLayoutManager(mManager);
        mAdapter = new ProductAdapter(mContext, mDatas, new RvListener() {
            @Override
            public void onItemClick(int v, int position) {
                if (v == R.id.content) {
                    TBProduct bean = mDatas.get(position);
                    // In user-guide mode every product goes to the guide. Otherwise line types 1
                    // and 2 open the honeycomb screen with the whole product, and 6 opens
                    // Bluetooth setup with id and product code. Any other type opens network setup
                    // with the id alone.
                    if (isUserGuide) {
                        RouterRuler.getInstance().startUserGuideActivity(mContext, bean);
                    } else {
                        if (bean.getLineType() != 1 && bean.getLineType() != 2) {
                            if (bean.getLineType() == 6) {
                                RouterRuler.getInstance().startBleFirstActivity(getContext(), bean.getId(), bean.getProductCode(), null);
                            } else {
                                RouterRuler.getInstance().startNetFirstActivity(getContext(), bean.getId());
                            }
                        } else {
                            RouterRuler.getInstance().startHoneycombActivity(getContext(), bean);
                        }
                    }
                }
            }
        });
        mRv.setAdapter(mAdapter);
        mDecoration = new ItemHeaderDecoration(mContext, mDatas);
        mRv.addItemDecoration(mDecoration);
        // The decoration gets whatever checkListener holds at this point, so setListener has to be
        // called before this method runs.
        mDecoration.setCheckListener(checkListener);

        // initData runs only after the adapter and decoration exist, because it notifies both once
        // the list is filled.
        initData();

        return new SortDetailPresenter();
    }

    private void initData() {
        // Arguments must be set. A missing "right" entry keeps the list restored from saved state.
        ArrayList<TBProductCategory> right = getArguments().getParcelableArrayList("right");
        if (right != null) {
            rightList = right;
        }
        // Each category adds a title row and then its products, all tagged with the category
        // index. Categories of 2 and 3 products give position 0 (title, tag 0), 1-2, 3 (title, tag
        // 1) and 4-6.
        for (int i = 0; i < rightList.size(); i++) {
            TBProduct titleBean = new TBProduct();
            String typeName = rightList.get(i).getTypeName();
            // Known category names are swapped for localized strings, and any other name is shown
            // as it stands.
            switch (typeName) {
                case "冰箱":
                    typeName = mContext.getString(R.string.refrigerator);
                    break;
                case "其他":
                    typeName = mContext.getString(R.string.net_washing_machine);
                    break;
                case "空调":
                    typeName = mContext.getString(R.string.net_air_conditioner);
                    break;
                case "风扇":
                    typeName = mContext.getString(R.string.net_fan);
                    break;
                case "烤箱":
                    typeName = mContext.getString(R.string.net_oven);
                    break;
            }
            String tag = String.valueOf(i);
            titleBean.setTitle(true);
            titleBean.setTitleName(typeName);
            titleBean.setName(typeName);
            titleBean.setTag(tag);
            mDatas.add(titleBean);

            List<TBProduct> productList = rightList.get(i).getProductList();
            for (int j = 0; j < productList.size(); j++) {
                TBProduct bean = productList.get(j);
                // These product objects are the ones held in rightList, so they gain the title
                // name and tag too.
                bean.setTitleName(typeName);
                bean.setTag(tag);
                mDatas.add(bean);
            }
        }
        mAdapter.notifyDataSetChanged();
        mDecoration.setData(mDatas);
    }

    /**
     * Stops any running fling first, so it cannot carry the list past the target.
     */
    public void setData(int position) {
        mIndex = position;
        mRv.stopScroll();
        smoothMoveToPosition(position);
    }

    public void setListener(CheckListener listener) {
        this.checkListener = listener;
    }

    private void smoothMoveToPosition(int n) {
        int first = mManager.findFirstVisibleItemPosition();
        int last = mManager.findLastVisibleItemPosition();
        Log.d("first--->", String.valueOf(first));
        Log.d("last--->", String.valueOf(last));

        // At or above the first visible row, scrollToPosition brings the row to the top directly.
        if (n <= first) {
            mRv.scrollToPosition(n);
        } else if (n <= last) {
            Log.d("pos---->", String.valueOf(n) + "VS" + first);
            int top = mRv.getChildAt(n - first).getTop();
            Log.d("top---->", String.valueOf(top));
            mRv.scrollBy(0, top);
        } else {
            // Below the screen, scrollToPosition only makes the row visible at the bottom, so move
            // is set and the scroll listener later lifts the row to the top.
            mRv.scrollToPosition(n);
            move = true;
        }
    }

    @Override
    public void check(int position, boolean isLeft) {
        checkListener.check(position, isLeft);
    }

    @Override
    protected void getData() {

    }

    @Override
    public void refreshView(int flag, String data) {

    }

    @Override
    public void onClick(View view) {

    }

    private class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Runs the deferred alignment when scrolling stops. The row's child index is its
            // position minus the first visible one, and the step is skipped if that index falls
            // outside the laid-out children.
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                int n = mIndex - mManager.findFirstVisibleItemPosition();
                Log.d("n---->", String.valueOf(n));
                if (n >= 0 && n < mRv.getChildCount()) {
                    int top = mRv.getChildAt(n).getTop();
                    Log.d("top--->", String.valueOf(top));
                    mRv.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Does the same alignment on a scroll callback. Whichever callback sees move first
            // clears it, so the offset is applied once.
            if (move) {
                move = false;
                int n = mIndex - mManager.findFirstVisibleItemPosition();
                if (0 <= n && n < mRv.getChildCount()) {
                    int top = mRv.getChildAt(n).getTop();
                    mRv.scrollBy(0, top);
                }
            }
        }
    }
}
