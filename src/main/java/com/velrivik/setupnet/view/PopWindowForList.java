package com.velrivik.setupnet.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velrivik.base.view.BasePopWindow;
import com.velrivik.tsmart.setupnet.R;

import java.util.ArrayList;

/**
 * A titled list of names to pick one from (the device hotspots found), like PopWindowForBle.
 */
public class PopWindowForList extends BasePopWindow {
    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced.
     */
    private final ArrayList<String> data = new ArrayList<>();
    private BaseQuickAdapter<String, BaseViewHolder> mAdapter;
    private TextView tvTitle;

    public PopWindowForList(Activity context) {
        super(context);
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_list;
    }

    @Override
    protected void initView(View view) {
        // Views and adapter are built only once, even if initView runs again; width and
        // outside-touch are set every time.
        if (mAdapter == null) {
            mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pop_list, data) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    helper.setText(R.id.tv_pop_list_item, item);
                }
            };
            tvTitle = view.findViewById(R.id.tv_for_pop_title);
            RecyclerView rvList = view.findViewById(R.id.rv_for_pop_list);
            rvList.setLayoutManager(new LinearLayoutManager(mActivity));
            rvList.setAdapter(mAdapter);
        }
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <D> void setPopView(OperationPopListener listener, D... datas) {
        // datas must hold the title (a String) first, then an ArrayList<String> of names; any
        // other types fail the casts.
        tvTitle.setText((String) datas[0]);
        data.clear();
        data.addAll((ArrayList<String>) datas[1]);
        mAdapter.notifyDataSetChanged();
        // The listener must be an OperationListPopListener; a click reports the name at that row
        // of the current list.
        mAdapter.setOnItemClickListener((adapter, view, position) ->
                ((OperationListPopListener) listener).onItemClick(data.get(position)));
    }

    public void dismissPopWindow() {
        dismissPop();
    }

    /**
     * onItemClick does nothing unless it is overridden.
     */
    public static class OperationListPopListener extends OperationPopListener {
        public void onItemClick(String ssid) {
        }
    }
}
