/*
 * Binds a list of weekdays to clickable labels whose selected state mirrors each entry's isSelect
 * flag, so a timer can pick repeat days by tapping.
 */
package com.velrivik.airConditionLib.ui.timer.set

import android.content.Context
import android.widget.TextView

import com.velrivik.airConditionLib.R
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.WeekEntity

class ACTimingWeekAdapter(context: Context, list: List<WeekEntity>) :
    BaseRvAdapter<WeekEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.ac_list_item_timing_week
    }

    override fun convert(h: BaseRvHolder?, entity: WeekEntity?, position: Int) {
        if (null != entity && null != h) {
            val tvTitle = h.getView<TextView>(R.id.tv_title)
            if (null != tvTitle) {
                tvTitle.text = entity.week
                tvTitle.isSelected = entity.isSelect
                tvTitle.setOnClickListener {
                    // Toggling changes the WeekEntity inside the caller's list, so the caller
                    // reads the chosen days straight from it; the full refresh then redraws each
                    // label's selected state.
                    entity.isSelect = !entity.isSelect
                    notifyDataSetChanged()
                }
            }
        }
    }
}
