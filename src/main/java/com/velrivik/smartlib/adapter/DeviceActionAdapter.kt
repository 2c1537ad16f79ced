/*
 * Binds one data point per row of a linkage device-action list. The title shows pointAttribute, or
 * pointName when that is null. The value column is built from dataValue, either as the raw value
 * with its unit or as the name of the matching enum entry.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.DataPointEntity

/**
 * 联动设备动作adapter
 */
class DeviceActionAdapter(context: Context, list: List<DataPointEntity>) :
    BaseRvAdapter<DataPointEntity?>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_device_action_item
    }

    override fun convert(h: BaseRvHolder?, entity: DataPointEntity?, position: Int) {
        val tvName = if (h == null) null else h.getView(R.id.tv_title) as TextView?
        val tvValue =
            if (h == null) null else h.getView(R.id.tv_value) as TextView?
        if (entity == null) {
            return
        }
        if (tvName != null) {
            tvName.text =
                if (entity.pointAttribute != null) entity.pointAttribute else entity.pointName
        }
        if (tvValue != null) {
            // Cleared first so that every early return leaves the value blank instead of keeping
            // the text of a previously bound entity.
            tvValue.text = ""
        }
        if (TextUtils.isEmpty(entity.dataValue)) {
            return
        }
        if (entity.dataPointEnums.isEmpty()) {
            // Without enums, a value shows only when maxValue is above minValue; dataValue "25"
            // with unit "%" becomes "25%".
            if (entity.maxValue > entity.minValue && tvValue != null) {
                tvValue.text =
                    java.lang.String.valueOf(entity.dataValue) + (if (entity.unit != null) entity.unit else "")
            }
            return
        }
        // Shows the first entry whose entryValue equals dataValue; if none matches, the value
        // stays blank.
        for (enum_ in entity.dataPointEnums) {
            if (entity.dataValue != enum_.entryValue) {
                continue
            }
            if (tvValue != null) {
                tvValue.text = enum_.entryName + if (entity.unit != null) entity.unit else ""
            }
            return
        }
    }
}
