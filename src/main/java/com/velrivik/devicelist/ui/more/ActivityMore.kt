/*
 * Runs the "more" settings screen for one device. It shows the device's name and firmware-update
 * state, and offers rename, firmware update, a repair web page, the user guide, feedback and
 * unbinding. Registering with EventBus in initData delivers the sticky FamilyEvent to
 * onFamilyChange, which calls vm.init. The view model then publishes deviceDetailInfo, whose
 * observer sets the name and starts checkNewVersion, and that result fills the update label.
 * Dialog settings built once in initData are reused by onClick, and when the "demo" extra is set,
 * every action shows a tip dialog instead of running.
 */
package com.velrivik.devicelist.ui.more

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.vm.more.MoreViewModel
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.devicelist.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The router opens this screen by this path string rather than by class.
 */
@Route(path = "/device_list/ActivityMore")
class ActivityMore : BaseActivity<MoreViewModel>() {

    /**
     * Rename dialog settings, reused for every show; its input is refilled from the name label
     * each time before the dialog opens.
     */
    private lateinit var mEditDeviceNameEntity: DialogCommonEntity
    /**
     * Bottom-sheet settings for unbinding; the red second line is the confirm action and the
     * cancel click only dismisses.
     */
    private lateinit var mDeleteDeviceEntity: DialogCommonBottomEntity
    /**
     * One tip dialog shared by all demo-mode actions; onClick overwrites msg with the matching
     * message right before each show.
     */
    private lateinit var mTipEntity: DialogCommonEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_more
    }

    override fun initUi() {
        mTitleBar.setTitleText(resources.getString(R.string.more_activity_title))
        findViewById<TextView>(R.id.tv_more_device_name_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_update_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_repair_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_user_guide).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_feedback_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_delete_device).setOnClickListener(this)
    }

    override fun initData() {
        // The flag is read before EventBus registration, so it is already set when a pending
        // sticky FamilyEvent arrives during register.
        vm.isDemo = intent.getBooleanExtra("demo", false)
        // The handler runs on the main thread, so a sticky event already posted reaches
        // onFamilyChange during this call and starts vm.init; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)

        mTipEntity = DialogCommonEntity()
        mTipEntity.cancelable = false
        mTipEntity.canceledOnTouchOutside = false
        mTipEntity.title = getString(R.string.common_prompt)
        mTipEntity.msgGravity = Gravity.CENTER
        mTipEntity.leftTextColorRes = R.color.color_text_garnet
        mTipEntity.leftBtnText = getString(R.string.device_list_i_know)

        mEditDeviceNameEntity = DialogCommonEntity()
        mEditDeviceNameEntity.cancelable = false
        mEditDeviceNameEntity.canceledOnTouchOutside = false
        mEditDeviceNameEntity.title = getString(R.string.more_device_name)
        mEditDeviceNameEntity.inputHint = getString(R.string.more_device_name_input_hint)
        mEditDeviceNameEntity.inputColor = ContextCompat.getColor(this@ActivityMore,R.color.color_text_normal)
        mEditDeviceNameEntity.inputHintColor = ContextCompat.getColor(this@ActivityMore,R.color.color_text_hint)
        mEditDeviceNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditDeviceNameEntity.rightBtnText = getString(R.string.common_text_confirm)
        mEditDeviceNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // The trimmed text is used only for the blank check, so input of only spaces sends
                // nothing and leaves the dialog open.
                val newDeviceName = obj.toString().trim()
                if (newDeviceName.isNotEmpty()) {
                    vm.modifyDeviceName(obj.toString())
                    DialogUtil.dismissDialog()
                }
            }
        }

        mDeleteDeviceEntity = DialogCommonBottomEntity()
        mDeleteDeviceEntity.setContentText1(getString(R.string.more_delete_device_dialog_hint))
        mDeleteDeviceEntity.setContentText2(getString(R.string.more_delete_device_dialog_confirm))
        mDeleteDeviceEntity.setContentColor2(ContextCompat.getColor(this@ActivityMore,R.color.color_text_red))
        mDeleteDeviceEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sheet closes first; the outcome of unbinding comes back later through
                // unbindLiveData rather than from this call.
                DialogUtil.dismissDialog()
                vm.unBindDevice()
            }
        })
        mDeleteDeviceEntity.setCancelClick(View.OnClickListener { DialogUtil.dismissDialog() })

        // Shows a first name from the view model keyed by the intent's deviceId, with null mapped
        // to an empty string; deviceDetailInfo later overwrites it.
        findViewById<TextView>(R.id.tv_more_device_name).text =
            TranslateUtils.getDeviceName(this, vm.getDeviceName(intent.getStringExtra("deviceId")) ?: "")
    }

    override fun initLiveData() {
        // A non-null value means unbinding succeeded: toast, broadcast the named action, then
        // route to the home screen.
        vm.unbindLiveData.observe(this, Observer {
            if (it != null) {
                playToast(resources.getString(R.string.common_delete_success))
                sendBroadcast(Intent("ACTION_RN_DEVICE_DETAIL_ACTIVITY"))
                RouterRuler.getInstance().startHomeActivity(this)
            }
        })
        // A non-null value is the saved name, shown directly on the label.
        vm.modifyNameLiveData.observe(this, Observer {
            if (it != null) {
                playToast(resources.getString(R.string.common_save_success))
                findViewById<TextView>(R.id.tv_more_device_name).text = it
            }
        })
        vm.checkVersionLiveData.observe(this, Observer {
            // The label is cleared first, so it stays empty when the list is null, empty or has no
            // entry with an update task.
            findViewById<TextView>(R.id.tv_more_device_update).text = ""
            it?.let {
                // Only the first version that carries an update task decides the label
                for (firmwareUpdateVersion in it) {
                    val task = firmwareUpdateVersion.getFirmwareUpdateTask()
                    if (task != null) {
                        findViewById<TextView>(R.id.tv_more_device_update).text =
                            if (firmwareUpdateVersion.updateStatus == 0 || firmwareUpdateVersion.updateStatus == -2)
                                getString(R.string.device_list_more_updating) else getString(
                                R.string.device_list_more_new_version_found
                            )
                        // Leaves the observer after the first version that has a task, so later
                        // entries cannot change the label.
                        return@Observer
                    }
                }
            }
        })
        vm.deviceDetailInfo.observe(this, Observer {
            if (it != null) {
                findViewById<TextView>(R.id.tv_more_device_name).text =
                    TranslateUtils.getDeviceName(this, it.deviceName)
                // The version check is chained here so that it starts only after device details
                // exist, and again each time they change.
                vm.checkNewVersion()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_more_device_name_bg -> {
                if (!vm.isDemo) {
                    // Prefills the input with the name currently shown on screen.
                    mEditDeviceNameEntity.input = findViewById<TextView>(R.id.tv_more_device_name).text.toString()
                    DialogUtil.showCommonInputDialog(this, mEditDeviceNameEntity)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_1)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }

            }
            R.id.tv_more_device_update_bg -> {
                if (!vm.isDemo) {
                    val intent = Intent(this, ActivityFirmwareUpdate::class.java)
                    intent.putExtra("deviceId", vm.mTBDevice?.deviceId)
                    // Request code 100 is the one onActivityResult checks to re-run the version
                    // check.
                    startActivityForResult(intent, 100)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_2)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }

            }
            R.id.tv_more_device_repair_bg -> {
                if (!vm.isDemo) {
                    // Opens the in-app web page with the repair title.
                    toH5Page("www.vendor.example/ct", R.string.more_device_repair)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_3)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
            R.id.tv_more_user_guide -> {
                if (!vm.isDemo) {
                    val product =
                        TBProduct().apply { run { id = vm.mTBDevice?.productId;name = vm.mTBDevice?.deviceName } }
                    RouterRuler.getInstance().startUserGuideActivity(this, product)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_4)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
            R.id.tv_more_device_feedback_bg -> {
                if (!vm.isDemo) {
                    RouterRuler.getInstance().startFeedbackActivity(this, true, vm.mTBDevice?.deviceId)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_5)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
            R.id.tv_more_delete_device -> {
                if (!vm.isDemo) {
                    DialogUtil.showCommonBottomDialog(this, mDeleteDeviceEntity)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_6)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
        }
    }

    /**
     * Passes the resolved title text and the url to the shared web page screen as extras.
     */
    private fun toH5Page(url: String?, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    /**
     * The event is sticky, so this also runs for an event posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        // For example, userType 0 or 3 shows the delete entry, while 1 or 2 hides it.
        if (event.familyEntity.userType == 0 || event.familyEntity.userType == 3) {
            findViewById<TextView>(R.id.tv_more_delete_device).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_more_delete_device).visibility = View.GONE
        }
        // Each delivery re-initialises the view model with the same deviceId but the event's
        // family.
        vm.init(intent.getStringExtra("deviceId"), event.familyEntity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the firmware screen started with code 100 triggers the
        // check; a cancel leaves the label unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            vm.checkNewVersion(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops event delivery to this finishing screen, and any dialog still held
        // by DialogUtil is dismissed.
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
    }
}
