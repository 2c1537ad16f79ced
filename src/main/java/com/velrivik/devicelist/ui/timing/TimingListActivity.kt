package com.velrivik.devicelist.ui.timing

import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.airConditionLib.ui.timer.list.ACTimerListVM
import com.velrivik.airConditionLib.ui.timer.list.ACTimingListAdapter
import com.velrivik.base.BaseListActivity
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.adapter.TimingActionAdapter
import com.velrivik.devicelist.vm.timing.TimingActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.devicelist.R

/**
 * A device's timers (at most 10): switch one on or off, open one to edit it, add one.
 */
@Route(path = "/device_list/TimingListActivity")
class TimingListActivity : BaseListActivity<ACTimerListVM, TaskEntity>() {
    private val mDialogCommonEntity: DialogCommonEntity = DialogCommonEntity()
    private lateinit var mEmptyView: View
    private lateinit var mFooterView: View
    // The device's points, as TimingActivity loads them, name each timer's actions in its row.
    private val mPointVm by lazy { ViewModelProviders.of(this).get(TimingActivityVM::class.java) }
    private var mPoints: Map<String, DataPointEntity>? = null

    override fun initData() {
        vm.init(intent.getStringExtra("deviceId") ?: "", intent.getBooleanExtra("demo", false))
        mPointVm.init(intent.getStringExtra("deviceId") ?: "", intent.getStringExtra("productId"), intent.getBooleanExtra("demo", false))
        mDialogCommonEntity.title = getString(R.string.common_prompt)
        mDialogCommonEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mDialogCommonEntity.msg = getString(R.string.device_list_tip_content)
        mDialogCommonEntity.msgGravity = Gravity.CENTER
        mDialogCommonEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mDialogCommonEntity.leftBtnText = getString(R.string.device_list_i_know)
        mDialogCommonEntity.leftTextColorRes = R.color.ac_on_color
    }

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.device_list_timing))
        mEmptyView = layoutInflater.inflate(R.layout.ac_list_timing_list_empty_view, null)
        addEmptyView(mEmptyView)
        mFooterView = layoutInflater.inflate(R.layout.ac_list_timing_list_footer_view, null)
        addContentFooter(mFooterView)
        // The footer holds the second add button. It stays hidden until the list has entries; the
        // empty view has its own add button.
        flContentFooter.visibility = View.GONE
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return object : ACTimingListAdapter(this, listData) {
            override fun convert(h: BaseRvHolder?, entity: TaskEntity?, position: Int) {
                super.convert(h, entity, position)
                // Until the device's points load, a row keeps the adapter's own text. The
                // point-detail observer redraws every row once the points arrive.
                val points = mPoints ?: return
                // One point map serves every row, so the values the previous row filled in are
                // cleared before this task fills its own.
                points.values.forEach { it.dataValue = null }
                mPointVm.filling(entity!!, points)
                // Only the points this task sets (non-empty value) are shown, in pointIndex order,
                // joined with ", ". A point without an attribute is labelled by its name.
                h?.getView<TextView>(R.id.tv_state)?.text = points.values.filter { !TextUtils.isEmpty(it.dataValue) }
                    .sortedBy { it.pointIndex }
                    .joinToString { (it.pointAttribute ?: it.pointName) + ": " + TimingActionAdapter.valueText(it) }
            }
        }
    }

    override fun initListener() {
        super.initListener()
        mEmptyView.findViewById<View>(R.id.tv_add_timing).setOnClickListener(this)
        mFooterView.findViewById<View>(R.id.tv_add_timing2).setOnClickListener(this)
        (listAdapter as ACTimingListAdapter).onCheckedChangeListener =
            object : ACTimingListAdapter.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, position: Int) {
                    // Setting the switch from code, as happens when a row is bound, also calls
                    // this listener; only a press by the user changes the timer.
                    if (!buttonView.isPressed) return
                    // 0 = on, 1 = off; a timer switched on gets its cron back in the standard form.
                    val task = listData[position]
                    if (isChecked) {
                        val week = CronUtil.cronToWeek(this@TimingListActivity, task.cron, false)
                        task.cron = CronUtil.getCronTime(CronUtil.cronToHour(task.cron), CronUtil.cronToMinute(task.cron), week)
                    }
                    task.enable = if (isChecked) 0 else 1
                    vm.deviceTaskEdit(task)
                }
            }
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The tapped task goes to TimingActivity as the "task" extra, for editing.
                startActivity(timingIntent().putExtra("task", listData[position]))
            }
        })
        vm.listData.observe(this) {
            // An empty or null list hides the footer, leaving the empty view's button.
            flContentFooter.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        mPointVm.deviceDataPointDetailLiveData.observe(this) {
            if (it != null) {
                mPoints = it.pointMap
                listAdapter.notifyDataSetChanged()
            }
        }
        vm.deviceTaskEditLiveData.observe(this) {
            if (it != null) {
                listAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun timingIntent(): Intent {
        return Intent(this, TimingActivity::class.java)
            .putExtra("deviceId", intent.getStringExtra("deviceId"))
            .putExtra("productId", intent.getStringExtra("productId"))
            .putExtra("demo", intent.getBooleanExtra("demo", false))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_add_timing, R.id.tv_add_timing2 -> {
                // The limit is 10 timers. At 10 or more, the tip dialog shows instead of the
                // editor.
                if (listData.size < 10) {
                    startActivity(timingIntent())
                } else {
                    DialogUtil.showCommonTipDialog(this, mDialogCommonEntity)
                }
            }
        }
    }

    // Timers added or edited in TimingActivity show on return.
    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any tip dialog still open, so it does not outlive the screen.
        DialogUtil.dismissDialog()
    }
}
