/*
 * Shows a full-width list popup of BLE entries under a title and reports the tapped entry.
 * initView builds the adapter and view holder once over a single backing list. Each setPopView
 * call then sets the title, refills that list in place and rebinds the item-click handler to the
 * caller's listener.
 */
package com.velrivik.setupnet.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velrivik.base.view.BasePopWindow;
import com.velrivik.setupnet.adapter.BleListAdapter;
import com.velrivik.setupnet.entity.BleEntity;
import com.velrivik.tsmart.setupnet.R;

import java.util.ArrayList;

/**
 * dialogue for operation pop
 */
public class PopWindowForBle extends BasePopWindow {
    private Activity mContext;
    private BleListAdapter mAdapter;
    private ViewHolder holder;
    /**
     * Backing list handed to the adapter by reference, so it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<BleEntity> data = new ArrayList<>();

    public PopWindowForBle(Activity context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_list;
    }

    @Override
    protected void initView(View view) {
        // The null check keeps one adapter and holder across repeated initView calls; the adapter
        // is created first because the ViewHolder constructor attaches it to the RecyclerView.
        if (holder == null) {
            mAdapter = new BleListAdapter(R.layout.item_pop_list, data);
            holder = new ViewHolder(view);
        }
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
    }

    @Override
    protected <D> void setPopView(BasePopWindow.OperationPopListener listener, D... datas) {
        try {

            String title = (String) datas[0];
            holder.tvListPopTitle.setText(title);

            data.clear();
            data.addAll((ArrayList<BleEntity>) datas[1]);
            mAdapter.notifyDataSetChanged();
            // Set again on every call, so only the latest listener receives clicks.
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ((OperationListPopListener) listener).onItemClick(data.get(position));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopWindow() {
        dismissPop();
    }

    private class ViewHolder {
        TextView tvListPopTitle;
        RecyclerView rvListPop;

        ViewHolder(View view) {
            tvListPopTitle = view.findViewById(R.id.tv_for_pop_title);
            rvListPop = view.findViewById(R.id.rv_for_pop_list);
            rvListPop.setLayoutManager(new LinearLayoutManager(mContext));
            rvListPop.setAdapter(mAdapter);
        }
    }

    /**
     * Callers subclass this and override onItemClick; the base method does nothing.
     */
    public static class OperationListPopListener extends OperationPopListener {
        public void onItemClick(BleEntity bleEntity) {
        }
    }
}
