/*
 * Binds a list of BleEntity items into a RecyclerView through BaseQuickAdapter. Each row shows
 * only the device's Bluetooth name, in the text view of the layout whose id the caller passes in.
 */
package com.velrivik.setupnet.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velrivik.setupnet.entity.BleEntity;
import com.velrivik.tsmart.setupnet.R;

import java.util.List;

public class BleListAdapter extends BaseQuickAdapter<BleEntity, BaseViewHolder> {
    public BleListAdapter(int layoutResId, @Nullable List<BleEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BleEntity item) {
        helper.setText(R.id.tv_pop_list_item,item.getBluetoothName());
    }
}
