/*
 * Lets the user choose a time of day and repeat weekdays, and in device mode also a set of device
 * data-point actions, then saves the result either as a device scheduled task or as a linkage
 * timing condition. initData reads the intent extras, starts the view model, fills the two wheels
 * and picks which mode to render. initUi builds the weekday row and the action list, and
 * initLiveData wires the dialogs, item clicks and view-model observers. listWeek and listData are
 * shared state: the adapters display them, the observers and dialogs change them, and onSave turns
 * them into a cron string and a command. Save and delete results come back through LiveData, after
 * which the screen closes; in linkage mode it hands the condition back as the activity result.
 */
package com.velrivik.airConditionLib.ui.timer.set

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.velrivik.airConditionLib.R
import com.velrivik.airConditionLib.view.ACWheelDialog
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.WeekEntity
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity

import java.util.Calendar

import org.json.JSONObject

class ACTimingActivity : BaseActivity<ACTimingVM>() {

    /**
     * Weekday selection, created empty in initUi and overwritten in place by CronUtil.cronToWeek
     * when an existing cron is loaded; onSave feeds it to CronUtil.getCronTime. It and
     * mACTimingWeekAdapter are lateinit and assigned in initUi, so initUi must have run before
     * initData reaches the edit branches.
     */
    private lateinit var listWeek: MutableList<WeekEntity>
    /**
     * Action rows for rv_timing; the view-model observers replace its contents, and the item-click
     * handler edits entries in place.
     */
    private val listData = mutableListOf<DataPointEntity>()
    private lateinit var mACTimingWeekAdapter: ACTimingWeekAdapter
    private lateinit var mACTimingActionAdapter: ACTimingActionAdapter
    private lateinit var mActionWheelDialog: ACWheelDialog
    private lateinit var mActionProgressDialog: ActionProgressDialog
    private lateinit var mFamilyId: String
    private lateinit var mTaskEntity: TaskEntity
    private lateinit var mLinkageConditionEntity: LinkageConditionEntity
    /**
     * Selects the mode: true saves mLinkageConditionEntity through the linkage calls, false saves
     * mTaskEntity as a device task.
     */
    private var mIsLinkage = false

    override fun getCenterLayoutId(): Int {
        return R.layout.ac_list_activity_timing
    }

    override fun initData() {
        // A missing deviceId becomes an empty string, while productId is passed through as it is,
        // possibly null.
        vm.init(intent.getStringExtra("deviceId") ?: "", intent.getStringExtra("productId"))
        //创建设备数据选择弹出框
        mActionWheelDialog = ACWheelDialog(this)
        mActionProgressDialog = ActionProgressDialog(this)
        // Missing extras fall back to freshly built entities, so later code always has an object
        // to read and fill.
        mTaskEntity = intent.getParcelableExtra("task") ?: TaskEntity()
        mLinkageConditionEntity = intent.getParcelableExtra("linkage_condition")
                ?: LinkageConditionEntity()
        mIsLinkage = intent.getBooleanExtra("isLinkage", false)
        mFamilyId = intent.getStringExtra("familyId") ?: ""
        // Wheel positions are used directly as hour and minute values, e.g. at 14:05 a new timing
        // selects positions 14 and 5, and onSave reads those positions back.
        findViewById<WheelPicker>(R.id.wp_hour).data = vm.getMinutes()
        findViewById<WheelPicker>(R.id.wp_minute).data = vm.getSeconds()
        if (mIsLinkage) {
            updateLinkageTimingUI(mLinkageConditionEntity)
        } else {
            updateDeviceTimingUI(mTaskEntity)
        }
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_new_timing))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.setRight2TextColor(ContextCompat.getColor(this, R.color.white))
        TextViewUtils.setTextViewDrawable(this, mTitleBar.tv_right2, 0, 0, 0, 0)
        mTitleBar.tv_right2?.gravity = Gravity.CENTER
        mTitleBar.tv_right2?.setBackgroundResource(R.drawable.ac_selector_common_small_btn)
        mTitleBar.tv_right2?.setOnClickListener(this)
        listWeek = CronUtil.cronToWeek(this, "")
        mACTimingWeekAdapter = ACTimingWeekAdapter(this, listWeek)
        findViewById<RecyclerView>(R.id.rv_repeat).adapter = mACTimingWeekAdapter
        findViewById<RecyclerView>(R.id.rv_repeat).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_repeat).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Seven 40dp day items with eight equal gaps across the screen; e.g. a 1080px
                // width with dp40 = 120px gives (1080 - 840) / 8 = 30px. Only the first item gets
                // a left gap, and every item gets a right gap, so the row ends up with eight gaps
                // in total.
                val width = (DensityUtil.getScreenWidth(this@ACTimingActivity) - this@ACTimingActivity.resources.getDimensionPixelOffset(R.dimen.dp40) * 7) / 8
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = width
                }
                outRect.right = width
                outRect.bottom = this@ACTimingActivity.resources.getDimensionPixelOffset(R.dimen.dp14)
                outRect.top = this@ACTimingActivity.resources.getDimensionPixelOffset(R.dimen.dp14)
            }
        })
        mACTimingActionAdapter = ACTimingActionAdapter(this, listData)
        findViewById<RecyclerView>(R.id.rv_timing).adapter = mACTimingActionAdapter
        findViewById<RecyclerView>(R.id.rv_timing).layoutManager = LinearLayoutManager(this)
    }

    /**
     * A non-empty task id means editing: the delete button shows and hour, minute and weekdays are
     * read from taskEntity.cron. Otherwise the wheels are preset to the current time and delete
     * stays hidden.
     */
    private fun updateDeviceTimingUI(taskEntity: TaskEntity) {
        if (!TextUtils.isEmpty(taskEntity.id)) {
            findViewById<TextView>(R.id.tv_delete_timing).visibility = View.VISIBLE
            mTitleBar.setTitleText(getString(R.string.device_list_edit_timing))
            findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(CronUtil.cronToHour(taskEntity.cron))
            findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(CronUtil.cronToMinute(taskEntity.cron))
            CronUtil.cronToWeek(this, taskEntity.cron, true, listWeek)
            mACTimingWeekAdapter.notifyDataSetChanged()
        } else {
            findViewById<TextView>(R.id.tv_delete_timing).visibility = View.GONE
            findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(Calendar.getInstance()[Calendar.HOUR_OF_DAY])
            findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(Calendar.getInstance()[Calendar.MINUTE])
        }
    }

    /**
     * Linkage mode hides the action header, the action list and the delete button in both
     * branches; the time lives in entity.inputValue as a cron string instead of in a task.
     */
    private fun updateLinkageTimingUI(entity: LinkageConditionEntity) {
        mTitleBar.setTitleText(getString(R.string.device_list_timing))
        findViewById<TextView>(R.id.tv_timing).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_timing).visibility = View.GONE
        findViewById<TextView>(R.id.tv_delete_timing).visibility = View.GONE
        if (!TextUtils.isEmpty(entity.id)) {
            findViewById<TextView>(R.id.tv_delete_timing).visibility = View.GONE
            mTitleBar.setTitleText(getString(R.string.device_list_edit_timing))
            findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(CronUtil.cronToHour(entity.inputValue))
            findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(CronUtil.cronToMinute(entity.inputValue))
            CronUtil.cronToWeek(this, entity.inputValue, true, listWeek)
            mACTimingWeekAdapter.notifyDataSetChanged()
        } else {
            findViewById<TextView>(R.id.tv_delete_timing).visibility = View.GONE
            findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(Calendar.getInstance()[Calendar.HOUR_OF_DAY])
            findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(Calendar.getInstance()[Calendar.MINUTE])
        }
    }

    /**
     * 初始化观察者对象
     */
    override fun initLiveData() {
        // Delete clicks go to onClick, which sends them to the device-task delete call.
        findViewById<TextView>(R.id.tv_delete_timing).setOnClickListener(this)
        //数值选择器
        mActionProgressDialog.setListener(object : ActionProgressDialog.OnItemProgressListener {
            // Both dialog callbacks only refresh the two adapters; the entity they pass in is not
            // read here.
            override fun onCallback(entity: DataPointEntity) {
                mACTimingActionAdapter.notifyDataSetChanged()
                mACTimingWeekAdapter.notifyDataSetChanged()
            }
        })
        //枚举、范围选择器
        mActionWheelDialog.listener = object : ACWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) {
                mACTimingActionAdapter.notifyDataSetChanged()
                mACTimingWeekAdapter.notifyDataSetChanged()
            }
        }
        mACTimingActionAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                val entity = listData[position]
                // Fixed Chinese labels for the switch attribute and the on/off enum entries are
                // swapped for localized strings before a dialog displays them.
                if (entity.pointAttribute != null && entity.pointAttribute == "开关") {
                    entity.pointAttribute = getString(R.string.device_timing_switch)
                }
                entity.dataPointEnums.forEach {
                    if (it.entryName == "开机") {
                        it.entryName = getString(R.string.ac_timer_action_on)
                    } else if (it.entryName == "关机") {
                        it.entryName = getString(R.string.ac_timer_action_off)
                    }
                }
                when {
                    // Points without enum entries open the progress dialog, but only if maxValue
                    // is greater than minValue; if it is not, the click does nothing. Points with
                    // enum entries open the wheel dialog.
                    entity.dataPointEnums.isNullOrEmpty() -> {
                        if (entity.maxValue > entity.minValue) {
                            mActionProgressDialog.show(entity)
                        }
                    }
                    else -> mActionWheelDialog.show(entity, false)
                }
            }
        })
        //数据点详情
        vm.deviceDataPointDetailLiveData.observe(this, object : Observer<DataPointDetailEntity?> {
            override fun onChanged(pointDetailEntity: DataPointDetailEntity?) {
                if (pointDetailEntity != null) {
                    // vm.filling runs before the copy, so whatever it changes in pointMap from
                    // mTaskEntity is what the list shows.
                    vm.filling(mTaskEntity, pointDetailEntity.pointMap)
                    listData.clear()
                    listData.addAll(pointDetailEntity.pointMap.values)
                    if (listData.size > 1) {
                        // The map's values have no set order, so rows are sorted by pointIndex;
                        // one row or none needs no sort.
                        listData.sortBy { it.pointIndex }
                    }
                    mACTimingActionAdapter.notifyDataSetChanged()
                    mACTimingWeekAdapter.notifyDataSetChanged()
                }
            }
        })
        vm.updateDataLiveData.observe(this, object : Observer<List<DataPointEntity>?> {
            override fun onChanged(list: List<DataPointEntity>?) {
                if (list != null) {
                    // This update replaces the rows as given, with no sorting.
                    listData.clear()
                    listData.addAll(list)
                    mACTimingActionAdapter.notifyDataSetChanged()
                    mACTimingWeekAdapter.notifyDataSetChanged()
                }
            }
        })
        //设备定时保存成功
        vm.deviceTaskSaveLiveData.observe(this, object : Observer<JsonObject?> {
            override fun onChanged(t: JsonObject?) {
                if (t != null) {
                    playToast(getString(R.string.common_save_success))
                    finish()
                }
            }
        })
        //设备定时删除成功
        vm.deviceTaskDeleteLiveData.observe(this, object : Observer<JsonObject?> {
            override fun onChanged(t: JsonObject?) {
                if (t != null) {
                    playToast(getString(R.string.common_delete_success))
                    finish()
                }
            }
        })
        //联动定时保存成功
        vm.addLinkageConditionLiveData.observe(this, object : Observer<String?> {
            override fun onChanged(obj: String?) {
                if (obj != null) {
                    // For a new condition, the id comes from the "id" field of the response JSON
                    // (an empty string if it is absent) and inputType is set to 1 before the
                    // condition is returned.
                    mLinkageConditionEntity.id = JSONObject(obj).optString("id")
                    mLinkageConditionEntity.inputType = 1
                    onSaveSuccess()
                }
            }
        })
        //联动编辑保存成功
        vm.editLinkageConditionLiveData.observe(this, object : Observer<JsonObject?> {
            override fun onChanged(t: JsonObject?) {
                if (t != null) {
                    onSaveSuccess()
                }
            }
        })
        //删除成功
        vm.deletedLiveData.observe(this, object : Observer<Boolean?> {
            override fun onChanged(obj: Boolean?) {
                // Only an explicit true closes the screen; null or false leaves it open.
                if (obj != null && obj) {
                    finish()
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        // The save button runs onSave in both modes. The delete button is hidden in linkage mode,
        // so only the device path reaches deviceTaskDelete.
        if (id == mTitleBar.tv_right2?.id) {
            onSave()
        } else if (id == R.id.tv_delete_timing) {
            vm.deviceTaskDelete(mTaskEntity)
        }
    }

    /**
     * 联动条件保存成功
     */
    private fun onSaveSuccess() {
        // Returns the updated condition to the caller under the "action" key with RESULT_OK.
        val intent = Intent()
        intent.putExtra("action", mLinkageConditionEntity)
        setResult(Activity.RESULT_OK, intent)
        playToast(getString(R.string.common_save_success))
        finish()
    }

    /**
     * 保存定时
     */
    private fun onSave() {
        if (mIsLinkage) {
            // The cron string is built from the two wheel positions and the selected weekdays in
            // listWeek.
            mLinkageConditionEntity.inputValue = CronUtil.getCronTime(
                    findViewById<WheelPicker>(R.id.wp_hour).currentItemPosition,
                    findViewById<WheelPicker>(R.id.wp_minute).currentItemPosition, listWeek
            )
            // No id yet means the condition is new and is added; otherwise it is edited.
            if (TextUtils.isEmpty(mLinkageConditionEntity.id)) {
                vm.addLinkageCondition(mFamilyId, mLinkageConditionEntity)
            } else {
                vm.editLinkageCondition(mFamilyId, mLinkageConditionEntity)
            }
        } else {
            //检查是否动作数据有效
            if (!vm.checkActionData(listData)) {
                playToast(getString(R.string.smart_please_select_device_action))
                return
            }
            // The command is derived from the current listData, including any edits made through
            // the dialogs.
            mTaskEntity.command = vm.getActionData(listData)
            mTaskEntity.cron = CronUtil.getCronTime(
                    findViewById<WheelPicker>(R.id.wp_hour).currentItemPosition,
                    findViewById<WheelPicker>(R.id.wp_minute).currentItemPosition, listWeek
            )
            // The task is created when it has no id and edited otherwise; the observer finishes
            // the screen once the save result arrives.
            if (TextUtils.isEmpty(mTaskEntity.id)) {
                vm.deviceTaskSave(mTaskEntity)
            } else {
                vm.deviceTaskEdit(mTaskEntity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any dialog still showing when the activity is destroyed, so no dialog window
        // outlives the activity.
        if (mActionWheelDialog.isShowing) {
            mActionWheelDialog.dismiss()
        }
        if (mActionProgressDialog.isShowing) {
            mActionProgressDialog.dismiss()
        }
    }

}
