/*
 * Renders data points as timer-action rows. The title falls back from pointAttribute to pointName,
 * as in the attribute list. The value text is built in the companion's valueText so callers
 * outside the adapter can format a point the same way. valueText returns early: the first enum
 * entry whose entryValue matches dataValue wins.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.devicelist.R

class TimingActionAdapter(context: Context, list: List<DataPointEntity>) :
    BaseRvAdapter<DataPointEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_item_timing_action
    }

    override fun convert(h: BaseRvHolder?, entity: DataPointEntity?, position: Int) {
        val tvTitle = h?.getView<TextView>(R.id.tv_title)
        val tvValue = h?.getView<TextView>(R.id.tv_value)
        if (entity != null) {
            tvTitle?.text = entity.pointAttribute ?: entity.pointName
            // Always assigns a string, so a reused row never keeps a stale value.
            tvValue?.text = valueText(entity)
        }
    }

    companion object {
        /** The point's value as a timer action shows it (TimingListActivity's rows too); "" when unset. */
        fun valueText(entity: DataPointEntity): String {
            if (!TextUtils.isEmpty(entity.dataValue)) {
                if (entity.dataPointEnums.isNotEmpty()) {
                    for (item in entity.dataPointEnums)
                        // Returns on the first match. With duplicate entryValues, the later
                        // entries are never shown.
                        if (entity.dataValue == item.entryValue) {
                            return item.entryName + (entity.unit ?: "")
                        }
                } else if (entity.maxValue > entity.minValue) {
                    // The unit is appended only when non-null. Example: value "30" with a null
                    // unit gives "30".
                    return (entity.dataValue ?: "") + (entity.unit ?: "")
                }
            }
            // Reached for an empty value, an unmatched enum, or bounds where maxValue does not
            // exceed minValue.
            return ""
        }
    }
}
