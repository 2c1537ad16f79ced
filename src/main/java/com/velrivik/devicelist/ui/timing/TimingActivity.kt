package com.velrivik.devicelist.ui.timing

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.airConditionLib.ui.timer.set.ACTimingWeekAdapter
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.WeekEntity
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.ActionWheelDialog
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.devicelist.adapter.TimingActionAdapter
import com.velrivik.devicelist.vm.timing.TimingActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.devicelist.R

import java.util.Calendar

import org.json.JSONObject

/**
 * Sets a device timer (time, weekdays and the actions it performs) or, in linkage mode, the time
 * condition of a linkage, which it hands back under "action" with RESULT_OK.
 */
@Route(path = "/device_list/TimingActivity")
class TimingActivity : BaseActivity<TimingActivityVM>() {

    private lateinit var listWeek: MutableList<WeekEntity>
    private val listData = mutableListOf<DataPointEntity>()
    private lateinit var mWeekAdapter: ACTimingWeekAdapter
    private lateinit var mActionAdapter: TimingActionAdapter
    private lateinit var mActionWheelDialog: ActionWheelDialog
    private lateinit var mActionProgressDialog: ActionProgressDialog
    private lateinit var mFamilyId: String
    private lateinit var mTaskEntity: TaskEntity
    private lateinit var mLinkageConditionEntity: LinkageConditionEntity
    private var mIsLinkage = false

    override fun getCenterLayoutId(): Int {
        return R.layout.ac_list_activity_timing
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_new_timing))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.setRight2TextColor(ContextCompat.getColor(this, R.color.white))
        TextViewUtils.setTextViewDrawable(this, mTitleBar.tv_right2, 0, 0, 0, 0)
        mTitleBar.tv_right2?.gravity = Gravity.CENTER
        mTitleBar.tv_right2?.setBackgroundResource(R.drawable.ac_selector_common_small_btn)
        mTitleBar.tv_right2?.setOnClickListener(this)
        // An empty cron gives the starting weekday list. An edited timer refills this same list in
        // place, so mWeekAdapter keeps its reference.
        listWeek = CronUtil.cronToWeek(this, "")
        mWeekAdapter = ACTimingWeekAdapter(this, listWeek)
        findViewById<RecyclerView>(R.id.rv_repeat).adapter = mWeekAdapter
        findViewById<RecyclerView>(R.id.rv_repeat).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mActionAdapter = TimingActionAdapter(this, listData)
        findViewById<RecyclerView>(R.id.rv_timing).adapter = mActionAdapter
        findViewById<RecyclerView>(R.id.rv_timing).layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        mActionWheelDialog = ActionWheelDialog(this)
        mActionProgressDialog = ActionProgressDialog(this)
        mTaskEntity = intent.getParcelableExtra("task") ?: TaskEntity()
        mLinkageConditionEntity = intent.getParcelableExtra("linkage_condition") ?: LinkageConditionEntity()
        mIsLinkage = intent.getBooleanExtra("isLinkage", false)
        mFamilyId = intent.getStringExtra("familyId") ?: ""
        vm.init(intent.getStringExtra("deviceId") ?: "", intent.getStringExtra("productId"), intent.getBooleanExtra("demo", false))
        // Wheel positions are the values: position 14 is hour 14, both when set from a cron or the
        // clock and when read back in onSave.
        findViewById<WheelPicker>(R.id.wp_hour).data = vm.getMinutes()
        findViewById<WheelPicker>(R.id.wp_minute).data = vm.getSeconds()
        // The cron of an existing timer or condition sets the wheels and weekdays; a new one starts now.
        val cron = if (mIsLinkage) mLinkageConditionEntity.inputValue else mTaskEntity.cron
        // A non-empty id means an existing timer or condition is being edited.
        val id = if (mIsLinkage) mLinkageConditionEntity.id else mTaskEntity.id
        if (mIsLinkage) {
            mTitleBar.setTitleText(getString(R.string.device_list_timing))
            findViewById<TextView>(R.id.tv_timing).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_timing).visibility = View.GONE
        }
        // Delete is offered only for a saved device timer, never in linkage mode.
        findViewById<TextView>(R.id.tv_delete_timing).visibility =
            if (!mIsLinkage && !TextUtils.isEmpty(id)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(id)) {
            mTitleBar.setTitleText(getString(R.string.device_list_edit_timing))
            findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(CronUtil.cronToHour(cron))
            findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(CronUtil.cronToMinute(cron))
            // listWeek is updated in place, which is why the adapter is notified next.
            CronUtil.cronToWeek(this, cron, true, listWeek)
            mWeekAdapter.notifyDataSetChanged()
        } else {
            findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(Calendar.getInstance()[Calendar.HOUR_OF_DAY])
            findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(Calendar.getInstance()[Calendar.MINUTE])
        }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_delete_timing).setOnClickListener(this)
        mActionProgressDialog.setListener(object : ActionProgressDialog.OnItemProgressListener {
            override fun onCallback(entity: DataPointEntity) {
                mActionAdapter.notifyDataSetChanged()
            }
        })
        mActionWheelDialog.setListener(object : ActionWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) {
                mActionAdapter.notifyDataSetChanged()
            }
        })
        mActionAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                val entity = listData[position]
                // Points without enum entries take a value from their range, if they have one.
                if (entity.dataPointEnums.isNullOrEmpty()) {
                    // A range needs max above min. Otherwise a click on the point does nothing.
                    if (entity.maxValue > entity.minValue) {
                        mActionProgressDialog.show(entity)
                    }
                } else {
                    mActionWheelDialog.show(entity)
                }
            }
        })
        vm.deviceDataPointDetailLiveData.observe(this, Observer {
            if (it != null) {
                // An edited timer shows its saved values.
                vm.filling(mTaskEntity, it.pointMap)
                // Actions are listed in pointIndex order.
                showActions(it.pointMap.values.sortedBy { point -> point.pointIndex })
            }
        })
        vm.updateDataLiveData.observe(this, Observer {
            if (it != null) {
                showActions(it)
            }
        })
        vm.deviceTaskSaveLiveData.observe(this, Observer {
            if (it != null) {
                playToast(getString(R.string.common_save_success))
                finish()
            }
        })
        vm.deviceTaskDeleteLiveData.observe(this, Observer {
            if (it != null) {
                playToast(getString(R.string.common_delete_success))
                finish()
            }
        })
        vm.addLinkageConditionLiveData.observe(this, Observer {
            if (it != null) {
                // The new condition's id comes from the response. optString gives an empty string
                // when it is missing.
                mLinkageConditionEntity.id = JSONObject(it).optString("id")
                mLinkageConditionEntity.inputType = 1
                onSaveSuccess()
            }
        })
        vm.editLinkageConditionLiveData.observe(this, Observer {
            if (it != null) {
                onSaveSuccess()
            }
        })
        // The timer or condition was deleted meanwhile (200304).
        vm.deletedLiveData.observe(this, Observer {
            if (it == true) {
                finish()
            }
        })
    }

    private fun showActions(points: Collection<DataPointEntity>) {
        // listData is the adapter's own list, so it is refilled rather than replaced.
        listData.clear()
        listData.addAll(points)
        mActionAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == mTitleBar.tv_right2?.id) {
            onSave()
        } else if (v.id == R.id.tv_delete_timing) {
            vm.deviceTaskDelete(mTaskEntity)
        }
    }

    private fun onSaveSuccess() {
        // The caller reads the condition back under "action".
        setResult(Activity.RESULT_OK, Intent().putExtra("action", mLinkageConditionEntity))
        playToast(getString(R.string.common_save_success))
        finish()
    }

    private fun onSave() {
        val cron = CronUtil.getCronTime(
            findViewById<WheelPicker>(R.id.wp_hour).currentItemPosition,
            findViewById<WheelPicker>(R.id.wp_minute).currentItemPosition, listWeek
        )
        // Linkage mode saves only the time; actions are neither checked nor stored.
        if (mIsLinkage) {
            mLinkageConditionEntity.inputValue = cron
            // Without an id the condition is added, otherwise it is edited.
            if (TextUtils.isEmpty(mLinkageConditionEntity.id)) {
                vm.addLinkageCondition(mFamilyId, mLinkageConditionEntity)
            } else {
                vm.editLinkageCondition(mFamilyId, mLinkageConditionEntity)
            }
            return
        }
        // A timer must perform at least one action.
        if (!vm.checkActionData(listData)) {
            playToast(getString(R.string.smart_please_select_device_action))
            return
        }
        // Command and cron are written to the task only after the action check passes.
        mTaskEntity.command = vm.getActionData(listData)
        mTaskEntity.cron = cron
        // Without an id the task is saved as new, otherwise it is edited.
        if (TextUtils.isEmpty(mTaskEntity.id)) {
            vm.deviceTaskSave(mTaskEntity)
        } else {
            vm.deviceTaskEdit(mTaskEntity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing when the activity is destroyed would leak its window.
        if (mActionWheelDialog.isShowing) {
            mActionWheelDialog.dismiss()
        }
        if (mActionProgressDialog.isShowing) {
            mActionProgressDialog.dismiss()
        }
    }
}
