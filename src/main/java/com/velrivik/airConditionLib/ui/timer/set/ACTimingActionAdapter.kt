/*
 * Binds each data point of a timed action to a list row, showing a title taken from its attribute
 * or name and a value text resolved from its stored data value.
 */
package com.velrivik.airConditionLib.ui.timer.set

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import com.velrivik.airConditionLib.R
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.DataPointEntity

class ACTimingActionAdapter(context: Context, list: List<DataPointEntity>) :
    BaseRvAdapter<DataPointEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int) = R.layout.ac_list_item_timing_action
    override fun convert(h: BaseRvHolder?, entity: DataPointEntity?, position: Int) {
        val tvTitle = h?.getView<TextView>(R.id.tv_title)
        val tvValue = h?.getView<TextView>(R.id.tv_value)
        entity?.let {
            // pointAttribute is used whenever it is non-null, and pointName is only the fallback.
            val attribute = it.pointAttribute ?: it.pointName
            // Only this exact literal is replaced by a localized string; every other attribute is
            // shown unchanged.
            if (attribute == "开关") {
                tvTitle?.text = context.getString(R.string.device_timing_switch)
            } else {
                tvTitle?.text = attribute
            }
            // Cleared first so a reused holder never keeps an old value, and the row stays blank
            // unless a branch below sets it.
            tvValue?.text = ""
            if (!TextUtils.isEmpty(it.dataValue)) {
                if (it.dataPointEnums.isNotEmpty()) {
                    for (dataPointEnumEntity in it.dataPointEnums) {
                        // The first entry whose entryValue equals dataValue supplies the name,
                        // followed by the unit; with no match the value stays blank.
                        if (it.dataValue == dataPointEnumEntity.entryValue) {
                            tvValue?.text = "${dataPointEnumEntity.entryName}${it.unit ?: ""}"
                            break
                        }
                    }
                } else {
                    // Range values show only when maxValue exceeds minValue; for example, min 16,
                    // max 30, value "26" and unit "C" give "26C".
                    if (it.maxValue > it.minValue) {
                        tvValue?.text = "${it.dataValue}${it.unit ?: ""}"
                    }
                }
                // This matches the finished text, so the swap happens only when the shown text
                // equals one of these literals exactly, with no unit added.
                when (tvValue?.text) {
                    "开机" -> tvValue?.text = context.getString(R.string.ac_timer_action_on)
                    "关机" -> tvValue?.text = context.getString(R.string.ac_timer_action_off)
                }
            }
        }
    }
}
