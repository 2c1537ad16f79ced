package com.velrivik.smartlib.ui.scene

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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.ActionWheelDialog
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.DeviceActionAdapter
import com.velrivik.smartlib.vm.SelectDeviceActionActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import org.json.JSONObject

/**
 * A device's settable points, for a scene action (addType 1), a linkage action (2) or a linkage
 * condition (3); new, or edited when the entity comes in ("device_action", "linkage_action",
 * "linkage_condition"). Save hands the saved entity back under "action".
 */
class SelectDeviceActionActivity : BaseActivity<SelectDeviceActionActivityVM>() {
    private val listData = arrayListOf<DataPointEntity>()
    private lateinit var mAdapter: DeviceActionAdapter
    private lateinit var mActionWheelDialog: ActionWheelDialog
    private lateinit var mActionProgressDialog: ActionProgressDialog
    private var mAddType = SelectDeviceActivity.ADD_SCENE_ACTION
    private var uid = ""
    private var sceneAction: SceneActionEntity? = null
    private var linkageAction: LinkageActionEntity? = null
    private var linkageCondition: LinkageConditionEntity? = null
    /**
     * Holds the command last sent to save; onSaved writes it into the returned entity.
     */
    private var command = ""

    override fun getCenterLayoutId() = R.layout.smart_activity_select_device_action

    override fun initUi() {
        mAddType = intent.getIntExtra("addType", SelectDeviceActivity.ADD_SCENE_ACTION)
        uid = intent.getStringExtra("uid") ?: ""
        sceneAction = intent.getParcelableExtra("device_action")
        linkageAction = intent.getParcelableExtra("linkage_action")
        linkageCondition = intent.getParcelableExtra("linkage_condition")
        // The device may be unknown, in which case its name and image are null.
        val device = TSmartApi.TSmartDevice().getDeviceByDeviceUid(uid)
        mTitleBar.setTitleText(getString(if (mAddType == SelectDeviceActivity.ADD_LINKAGE_CONDITION) R.string.smart_selector_condition else R.string.smart_device))
        findViewById<TextView>(R.id.tv_device_name).text = TranslateUtils.getDeviceName(this, device?.deviceName)
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.run {
            setTextColor(ContextCompat.getColor(this@SelectDeviceActionActivity, R.color.white))
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            setOnClickListener(this@SelectDeviceActionActivity)
        }
        mAdapter = DeviceActionAdapter(this, listData)
        findViewById<RecyclerView>(R.id.rv_device_action).run {
            layoutManager = LinearLayoutManager(this@SelectDeviceActionActivity)
            adapter = mAdapter
        }
        mActionWheelDialog = ActionWheelDialog(this)
        mActionProgressDialog = ActionProgressDialog(this)
    }

    override fun initData() {
        // The caller must pass a "family"; without it this throws.
        vm.init(intent.getParcelableExtra<FamilyEntity>("family")!!, uid)
        vm.deviceDataPointDetail()
    }

    override fun initLiveData() {
        mAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val entity = listData[position]
                // Points with enums open the wheel, ranged points (max above min) open the slider,
                // and other points do nothing on tap.
                if (entity.dataPointEnums.isNotEmpty()) mActionWheelDialog.show(entity)
                else if (entity.maxValue > entity.minValue) mActionProgressDialog.show(entity)
            }
        })
        mActionWheelDialog.setListener(object : ActionWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) = onPicked(entity)
        })
        mActionProgressDialog.setListener(object : ActionProgressDialog.OnItemProgressListener {
            override fun onCallback(entity: DataPointEntity) = onPicked(entity)
        })
        vm.deviceDataPointDetailLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // An edited entity fills its values into the points before they are listed, so the
            // list opens with them already set.
            sceneAction?.let { action -> vm.filling(action, it.pointMap) }
            linkageAction?.let { action -> vm.filling(action, it.pointMap) }
            linkageCondition?.let { condition ->
                val edited = LinkageActionEntity()
                edited.command = condition.indexInfo
                vm.filling(edited, it.pointMap)
            }
            listData.clear()
            // Points are listed in pointIndex order, whatever order the map has.
            listData.addAll(it.pointMap.values.sortedBy { point -> point.pointIndex })
            mAdapter.notifyDataSetChanged()
        })
        // A new entity's id is read from the "id" field of the JSON reply; if it is missing, the
        // id is an empty string.
        vm.addSceneActionLiveData.observe(this, Observer { if (it != null) onSaved(JSONObject(it).optString("id")) })
        vm.addLinkageActionLiveData.observe(this, Observer { if (it != null) onSaved(JSONObject(it).optString("id")) })
        vm.addLinkageConditionLiveData.observe(this, Observer { if (it != null) onSaved(JSONObject(it).optString("id")) })
        // An edit keeps the id the entity came in with.
        vm.editSceneActionLiveData.observe(this, Observer { if (it != null) onSaved(sceneAction!!.id) })
        vm.editLinkageActionLiveData.observe(this, Observer { if (it != null) onSaved(linkageAction!!.id) })
        vm.editLinkageConditionLiveData.observe(this, Observer { if (it != null) onSaved(linkageCondition!!.id) })
        // A delete closes the screen without setting a result.
        vm.deletedLiveData.observe(this, Observer { if (it == true) finish() })
    }

    /** A condition holds one point: picking one clears the others. */
    private fun onPicked(entity: DataPointEntity) {
        if (mAddType == SelectDeviceActivity.ADD_LINKAGE_CONDITION) {
            // Compared by identity, so only the picked object keeps its value.
            listData.filter { it !== entity }.forEach { it.dataValue = null }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != mTitleBar.tv_right2?.id) return
        // Nothing is sent until checkActionData accepts the points.
        if (!vm.checkActionData(listData)) {
            playToast(getString(R.string.smart_please_setting_device_action))
            return
        }
        // Kept for onSaved; for a condition it is replaced below.
        command = vm.getActionData(listData)
        when (mAddType) {
            SelectDeviceActivity.ADD_SCENE_ACTION ->
                if (sceneAction == null) vm.addSceneAction(command) else vm.editSceneAction(sceneAction!!.id, command)
            SelectDeviceActivity.ADD_LINKAGE_ACTION ->
                if (linkageAction == null) vm.addLinkageAction(command) else vm.editLinkageAction(linkageAction!!.id, command)
            else -> {
                val attr = vm.getConditionData(listData)!!
                // A condition's command is a JSON array holding that one attribute.
                command = Gson().toJson(listOf(attr))
                // compareType comes from the edited condition, or 0 for a new one.
                val compareType = linkageCondition?.compareType ?: 0
                if (linkageCondition == null) vm.addLinkageCondition(compareType, attr.i.toInt(), attr.v.toString(), command)
                else vm.editLinkageCondition(linkageCondition!!.id, compareType, attr.i.toInt(), attr.v.toString(), command)
            }
        }
    }

    private fun onSaved(id: String) {
        val device = TSmartApi.TSmartDevice().getDeviceByDeviceUid(uid)
        val result = Intent()
        when (mAddType) {
            // An edited entity is updated and returned; otherwise a new one is built.
            SelectDeviceActivity.ADD_SCENE_ACTION -> result.putExtra("action", (sceneAction ?: SceneActionEntity()).also {
                it.id = id; it.uid = uid; it.command = command; it.deviceName = device?.deviceName; it.image = device?.imagePath
            })
            SelectDeviceActivity.ADD_LINKAGE_ACTION -> result.putExtra("action", (linkageAction ?: LinkageActionEntity()).also {
                // Linkage actions built here always get actionType 0.
                it.id = id; it.uid = uid; it.command = command; it.actionType = 0; it.deviceName = device?.deviceName; it.image = device?.imagePath
            })
            else -> result.putExtra("action", (linkageCondition ?: LinkageConditionEntity()).also {
                // The condition's value is read back from the first attribute of the saved
                // command.
                val attr = Gson().fromJson<List<TBAttribute>>(command, object : TypeToken<List<TBAttribute>>() {}.type)[0]
                it.id = id; it.uid = uid; it.inputType = 0; it.indexInfo = command; it.inputValue = attr.v.toString()
                it.deviceName = device?.deviceName; it.image = device?.imagePath
            })
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Open dialogs are closed with the screen so they do not outlive its window.
        if (mActionWheelDialog.isShowing) mActionWheelDialog.dismiss()
        if (mActionProgressDialog.isShowing) mActionProgressDialog.dismiss()
    }
}
