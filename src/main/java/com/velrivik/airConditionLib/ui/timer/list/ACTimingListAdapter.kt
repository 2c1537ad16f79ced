/*
 * Binds each TaskEntity to a timer row. The row has a switch for its enabled state, an on/off
 * action label read from the task's command JSON, and the time and repeat days that CronUtil
 * formats from its cron. Switch changes are forwarded, with the row position, to
 * onCheckedChangeListener, which ACTimerListActivity sets.
 */
package com.velrivik.airConditionLib.ui.timer.list

import android.content.Context
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.velrivik.airConditionLib.R
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.CronUtil
import com.velrivik.tsmart.cloud.entity.TaskEntity

import org.json.JSONArray

open class ACTimingListAdapter(context: Context, list: List<TaskEntity>) :
    BaseRvAdapter<TaskEntity>(context, list) {

    /**
     * While this is null, toggles still flip the switch but are reported to no one.
     */
    var onCheckedChangeListener: OnCheckedChangeListener? = null

    interface OnCheckedChangeListener {
        fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, position: Int)
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.ac_list_item_timing_list
    }

    override fun convert(h: BaseRvHolder?, entity: TaskEntity?, position: Int) {
        entity?.let {
            h?.getView<Switch>(R.id.sw_state)?.let {
                // The old listener is removed before isChecked is set, so binding a recycled row
                // does not report a change. An enable of 0 shows as on.
                it.setOnCheckedChangeListener(null)
                it.isChecked = entity!!.enable == 0
                // Captures the position of this bind, which the activity uses as an index into its
                // listData.
                it.setOnCheckedChangeListener { buttonView, isChecked ->
                    onCheckedChangeListener?.onCheckedChanged(
                        buttonView,
                        isChecked,
                        position
                    )
                }
            }
            try {
                val str = entity!!.command
                // The command is parsed as a JSON array and only its first object's v field is
                // read. A v of 1 gives the on label; any other value, including a missing v, gives
                // the off label.
                val jsonArray = JSONArray(str)
                val jsonObject = jsonArray.getJSONObject(0)
                h?.getView<TextView>(R.id.tv_state)?.let {
                    it.text = if (jsonObject.optInt("v") == 1) {
                        context.getString(R.string.ac_timer_action_on)
                    } else {
                        context.getString(R.string.ac_timer_action_off)
                    }
                }
            } catch (e: Exception) {
                // A command that is not a JSON array, or an empty array, is only logged, and
                // tv_state is not set in this bind.
                e.printStackTrace()
            }

            h?.getView<TextView>(R.id.tv_time)?.let {
                it.text = CronUtil.getTime(entity!!.cron)
            }
            h?.getView<TextView>(R.id.tv_repeat)?.let {
                it.text = CronUtil.getWeekCycle(context, entity!!.cron)
            }
        }
    }
}
