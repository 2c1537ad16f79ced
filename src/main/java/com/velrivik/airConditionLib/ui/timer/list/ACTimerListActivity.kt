/*
 * Shows the timer tasks of one air-conditioner device in a list. It reads the device id and demo
 * flag from the launching intent and hands them to ACTimerListVM. Toggling a row's switch changes
 * that task in listData and sends it through vm.deviceTaskEdit; turning a task on also rebuilds
 * its cron. A non-null edit result redraws the adapter. Tapping a row or either add button opens
 * ACTimingActivity, adding is capped at ten tasks, and refreshList runs on every resume.
 */
package com.velrivik.airConditionLib.ui.timer.list

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.airConditionLib.R
import com.velrivik.airConditionLib.ui.timer.set.ACTimingActivity
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity

class ACTimerListActivity : BaseListActivity<ACTimerListVM, TaskEntity>() {
    /**
     * Filled in once in initData and reused each time onClick shows the ten-task limit dialog.
     */
    private val mDialogCommonEntity: DialogCommonEntity = DialogCommonEntity()
    /**
     * Both views are inflated in initUi and read in initListener, so initUi has to run first or
     * these lateinit fields throw.
     */
    private lateinit var mEmptyView: View
    private lateinit var mFooterView: View

    override fun initData() {
        //设备Id
        val deviceId = intent.getStringExtra("deviceId")
        val isExperience = intent.getBooleanExtra("demo", false)
        // The view model's loadListData relies on the device and demo flag stored here.
        vm.init(deviceId, isExperience)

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
        mEmptyView =
            layoutInflater.inflate(R.layout.ac_list_timing_list_empty_view, null)
        addEmptyView(mEmptyView)

        mFooterView =
            layoutInflater.inflate(R.layout.ac_list_timing_list_footer_view, null)
        addContentFooter(mFooterView)
        // The footer holds the second add button and stays hidden until the listData observer in
        // initListener sees a non-empty list.
        flContentFooter.visibility = View.GONE
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return ACTimingListAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()
        val mEmptyViewTvAddTiming = mEmptyView.findViewById<TextView>(R.id.tv_add_timing)
        mEmptyViewTvAddTiming.setOnClickListener(this)

        val mFooterViewTvAddTiming = mFooterView.findViewById<TextView>(R.id.tv_add_timing2)
        mFooterViewTvAddTiming.setOnClickListener(this)

        (listAdapter as ACTimingListAdapter).onCheckedChangeListener =
            object : ACTimingListAdapter.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, position: Int) {
                    //判断是否是点击操作
                    if (!buttonView.isPressed) return
                    // 0 means the task is enabled, 1 means disabled
                    var enable = 1
                    // Turning on rebuilds the cron from its own hour, minute and week parts before
                    // saving. Turning off keeps the cron as it is and only sets enable to 1.
                    if (isChecked) {
                        enable = 0
                        val hour = CronUtil.cronToHour(listData[position].cron)
                        val minute = CronUtil.cronToMinute(listData[position].cron)
                        val week = CronUtil.cronToWeek(
                            this@ACTimerListActivity,
                            listData[position].cron,
                            false
                        )
                        listData[position].cron = CronUtil.getCronTime(hour, minute, week)
                    }

                    // The entity in listData is changed in place before the request goes out.
                    listData[position].enable = enable
                    vm.deviceTaskEdit(listData[position])
                }

            }

        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                //修改定时任务
                val intent = Intent(this@ACTimerListActivity, ACTimingActivity::class.java)
                // Editing passes only the device id and the task, without the productId that the
                // add path sends.
                intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"))
                intent.putExtra("task", listData[position])
                startActivity(intent)
            }
        })

        // A null or empty list hides the footer, which leaves the empty view and its own add
        // button as the way to add.
        vm.listData.observe(this) {
            flContentFooter.visibility =
                if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // A null edit result leaves the rows as drawn; any other result redraws every row from the
        // locally changed listData.
        vm.deviceTaskEditLiveData.observe(this) {
            if (it != null) {
                listAdapter.notifyDataSetChanged()
            }
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_add_timing, R.id.tv_add_timing2 -> {
                // With 10 or more tasks listed, the tip dialog opens instead of the editor; with
                // 9, one more may still be added.
                if (listData.size < 10) {
                    //新建定时任务
                    val intent = Intent(this, ACTimingActivity::class.java)
                    intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"))
                    // A missing productId is sent as an empty string.
                    intent.putExtra("productId", getIntent().getStringExtra("productId") ?: "")
                    startActivity(intent)
                } else {
                    DialogUtil.showCommonTipDialog(this, mDialogCommonEntity)
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs on each return from ACTimingActivity after a task is added or edited
        // there.
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }
}
