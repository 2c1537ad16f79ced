/*
 * Shows one refrigerator and sends user changes to it through RefrigeratorVM, keyed by the
 * "deviceId" intent extra. Device data arrives from the view model's LiveData, from an AppMqtt
 * online-status callback and from a network broadcast receiver. All three paths end in the same UI
 * helpers. Mode radios, the child-lock switch and two temperature bars send values back through
 * view-model setters. Whether a control is enabled depends on the online flag, the child lock (0
 * locked, 1 unlocked), the working mode (0, 2, 4) and the error code, and later helper calls
 * override earlier ones. The receiver and the callback registered during setup are released in
 * onDestroy.
 */
package com.velrivik.refrigeratorlib.ui

import android.content.IntentFilter
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.seekbar.SignSeekBar
import com.velrivik.refrigeratorlib.R
import com.velrivik.refrigeratorlib.bean.RefrigeratorEntity
import com.velrivik.airConditionLib.callback.NetWorkChangeCallback
import com.velrivik.refrigeratorlib.receiver.NetworkConnectChangedReceiver
import com.velrivik.refrigeratorlib.vm.RefrigeratorVM
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

/**
 * ARouter route for this screen; any navigation call must use exactly this string.
 */
@Route(path = "/refrigerator/RefrigeratorActivity")
class RefrigeratorActivity : BaseActivity<RefrigeratorVM>(), NetWorkChangeCallback {
    /**
     * Set once in initData. It filters MQTT online-status entries and is passed on to the "more"
     * screen.
     */
    lateinit var deviceId: String
    /**
     * Kept in a field so the same instance can later be passed to unregisterOnlineStatusCallback.
     */
    private var onlineStatusCallback: DeviceOnlineStatusCallback? = null
    /**
     * onDestroy unregisters this, so it relies on initData having assigned and registered it
     * first.
     */
    lateinit var networkConnectChangedReceiver : NetworkConnectChangedReceiver


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_refrigerator
    }

    override fun initData() {
        // The !! throws NullPointerException when the extra is absent, so every caller must supply
        // a non-null "deviceId".
        deviceId = intent.getStringExtra("deviceId")!!
        vm.init(deviceId)
        // The receiver gets this activity as its NetWorkChangeCallback, so network changes come
        // back through onNetConnectChange.
        networkConnectChangedReceiver = NetworkConnectChangedReceiver(this)
        val intentFilter = IntentFilter()
        // The three actions cover Wi-Fi state and general connectivity changes; dropping one would
        // silence updates of that kind.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        this.registerReceiver(networkConnectChangedReceiver, intentFilter)
    }

    override fun initUi() {
        findViewById<TextView>(R.id.text_device_title).text = getString(R.string.refrigerator_title_name)
        findViewById<TextView>(R.id.text_device_title).setTextColor(ContextCompat.getColor(this,R.color.color_text_fefefe))
        hintViewTop()
        // Both the view's top and its layout top margin are set to the status bar height, because
        // the base layout's own status bar view is hidden a few lines below.
        findViewById<ConstraintLayout>(R.id.device_title_bar).top = statusBarHeight
        val topLayoutParams = findViewById<ConstraintLayout>(R.id.device_title_bar).layoutParams as ConstraintLayout.LayoutParams
        topLayoutParams.topMargin = statusBarHeight
        // Starts with the same colour that onlineBackgroundUI uses for the online state; later
        // online changes reapply the colour.
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_1e6dff)
            .init()
        layoutStatusBar?.visibility = View.GONE
        //判断当前系统语言信息 若为阿拉伯语 则自动切换阿拉伯语的温度单位
        if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
            findViewById<TextView>(R.id.text_cold_closet_unit_arabia).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_freeze_unit_arabia).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_cold_closet_unit).visibility = View.GONE
            findViewById<TextView>(R.id.text_freeze_unit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.text_cold_closet_unit_arabia).visibility = View.GONE
            findViewById<TextView>(R.id.text_freeze_unit_arabia).visibility = View.GONE
            findViewById<TextView>(R.id.text_cold_closet_unit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_freeze_unit).visibility = View.VISIBLE
        }
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.text_left).setOnClickListener {
            onBackPressed();
        }

        findViewById<ImageView>(R.id.image_ref_more).setOnClickListener(View.OnClickListener {
            RouterRuler.getInstance()
                .startMoreActivity(this,deviceId)
        })

        //手动模式
        findViewById<RadioButton>(R.id.bt_mode_handle).setOnClickListener(View.OnClickListener {
            // Codes 0, 2 and 4 match workingModeUI. The screen switches right away without waiting
            // for the device, and the next entity update redraws it through workingModeUI.
            vm.setWorkingMode(0)
            handleModeUI()
        })

        //节电模式
        findViewById<RadioButton>(R.id.bt_mode_power_saving).setOnClickListener(View.OnClickListener {
            vm.setWorkingMode(2)
            powerSavingUI()
        })

        //速冻模式
        findViewById<RadioButton>(R.id.bt_mode_quick_freeze).setOnClickListener(View.OnClickListener {
            vm.setWorkingMode(4)
            quickFreezeUI()
        })


        //童锁开关   只有主动点击时才下发
        findViewById<Switch>(R.id.switch_child_lock).setOnClickListener(View.OnClickListener {
            // By the time the click listener runs, the switch has already toggled, so isChecked is
            // the new state. Checked sends 0 (lock on) and unchecked sends 1, the same encoding
            // lockUI reads.
            vm.setChildLock(if(findViewById<Switch>(R.id.switch_child_lock).isChecked) 0 else 1)
        })

        //童锁状态监听
        findViewById<Switch>(R.id.switch_child_lock).setOnCheckedChangeListener { compoundButton, b ->
            //当童锁开启时 除童锁外置灰其他控件
            setModeViewEnable(!b)
            // This listener also fires when lockUI sets isChecked from device data. For example,
            // unlocking in mode 4 enables the fridge bar but not the freezer bar; the online flag
            // is not checked here.
            setColdClosetViewEnable(!b && (vm.mRefrigeratorEntityEntity.workingMode == 0 || vm.mRefrigeratorEntityEntity.workingMode == 4))
            setFreezeViewEnable(!b && vm.mRefrigeratorEntityEntity.workingMode == 0)
        }


        //冷冻仓手动模式下温度控制
        findViewById<SignSeekBar>(R.id.seek_freeze).setOnProgressChangedListener(object : SignSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
            }

            override fun getProgressOnActionUp(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float) {
            }

            override fun getProgressOnFinally(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                // The label follows every value the bar reports, but only reports with fromUser
                // true go to the view model, so values set by code are not sent back to the
                // device.
                findViewById<TextView>(R.id.text_freeze_temp_set).text = progress.toString()
                if(fromUser) {
                    vm.setFreezeTargetTemp(progress)
                }
            }
        })

        //冷藏仓手动模式下温度控制
        findViewById<SignSeekBar>(R.id.seek_cold_closet).setOnProgressChangedListener(object : SignSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
            }

            override fun getProgressOnActionUp(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float) {
            }

            override fun getProgressOnFinally(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                // Same split as the freezer bar: the label always updates, and only user changes
                // reach setFridgeTargetTemp.
                findViewById<TextView>(R.id.text_cold_closet_temp_set).text = progress.toString()
                if(fromUser) {
                    vm.setFridgeTargetTemp(progress)
                }
            }
        })
    }

    override fun initLiveData() {
        vm.deviceDetailInfo.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            //更变设备名称
            if (!it.deviceName.isNullOrEmpty() && (findViewById<TextView>(R.id.text_device_title).text != it.deviceName)) {
                // The title shows the name as returned by TranslateUtils.getDeviceName, not the
                // raw deviceName.
                findViewById<TextView>(R.id.text_device_title).text = TranslateUtils.getDeviceName(this, it.deviceName)
            }

        })
        vm.onlineLiveData.observe(this){
            // Both this LiveData and the MQTT callback below drive onlineUI, so either source can
            // change the online look.
            onlineUI(it)
        }
        // onDestroy unregisters it.
        onlineStatusCallback = object : DeviceOnlineStatusCallback {
            override fun onlineStatusChange(deviceOnlineStatus: MutableList<DeviceOnlineStatus>?) {
                // The !! throws if the list is null. The first entry matching deviceId wins, and
                // return leaves the whole callback; entries for other devices are ignored.
                deviceOnlineStatus!!.forEach {
                    if(it.deviceId == deviceId) {
                        Log.d("xxx","status.isOnline" + it.isOnline)
                        onlineUI(it.isOnline)
                        // vm.online is read by the entity observer, allUI, lockUI and the mode
                        // helpers, so this update decides how later data is shown.
                        vm.online = it.isOnline
                        return
                    }
                }
            }

        }
        AppMqtt.instance().registerOnlineStatusCallback(onlineStatusCallback)
        vm.refrigeratorEntityLiveData.observe(this, Observer {
            Log.d("xxx","data:${Gson().toJson(it)}")
            // Entity updates that arrive while offline are dropped, so the "--" readings from
            // onlineUI stay until the device is online and a new entity arrives.
            if (vm.online) {
                allUI(it)
            }
        })
    }

    /**
     * 全部ui更新 可用于接口返回数据时 全部更新ui
     */
    private fun allUI(it: RefrigeratorEntity) {
        // Target temperatures go to the bars unscaled, while current readings below are divided by
        // 10.
        findViewById<SignSeekBar>(R.id.seek_freeze).setProgress(it.freezerTargetTemperature.toFloat())
        if (vm.online) {
            // Readings are in tenths: for example freezerTemperature -185 shows as "-18.5".
            findViewById<TextView>(R.id.text_freezing_chamber_value).text = (it.freezerTemperature.toFloat() / 10).toString()
            findViewById<TextView>(R.id.text_cold_closet_value).text = (it.fridgeTemperature.toFloat() / 10).toString()
        }
        findViewById<SignSeekBar>(R.id.seek_cold_closet).setProgress(it.fridgeTargetTemperature.toFloat())
        // Order matters: mode, then lock, then error. Each later step can disable what an earlier
        // one enabled, so a lock or a non-zero error always wins over the mode.
        workingModeUI(it.workingMode)
        lockUI(it.childLock)
        errorUI(it)


    }

    /**
     * 锁定状态ui 0-开启  1-关闭
     */
    private fun lockUI(lock: Int) {
        // 0 means locked, so every control except the switch is greyed out.
        if (lock == 0) {
            findViewById<Switch>(R.id.switch_child_lock).isChecked = true
            setModeViewEnable(false)
            setColdClosetViewEnable(false)
            setFreezeViewEnable(false)
        } else {
            findViewById<Switch>(R.id.switch_child_lock).isChecked = false
            setModeViewEnable(vm.online)
            // For example, unlocked, online and in mode 0 enables both bars; mode 2 enables
            // neither, matching powerSavingUI.
            setColdClosetViewEnable(vm.online && (vm.mRefrigeratorEntityEntity.workingMode == 0 || vm.mRefrigeratorEntityEntity.workingMode == 4))
            setFreezeViewEnable(vm.online && vm.mRefrigeratorEntityEntity.workingMode == 0)
        }
    }

    /**
     * 工作模式ui 0-硬件手动模式 2-节能模式 4-速冻模式
     */
    private fun workingModeUI(mode: Int) {
        // Codes other than 0, 2 and 4 leave the radio selection and the controls as they were.
        if (mode == 0) {
            findViewById<RadioGroup>(R.id.rg_device_mode).check(R.id.bt_mode_handle)
            handleModeUI()
        } else if (mode == 2) {
            findViewById<RadioGroup>(R.id.rg_device_mode).check(R.id.bt_mode_power_saving)
            powerSavingUI()
        } else if (mode == 4) {
            findViewById<RadioGroup>(R.id.rg_device_mode).check(R.id.bt_mode_quick_freeze)
            quickFreezeUI()
        }
    }

    /**
     * 硬件手动模式ui-0
     */
    private fun handleModeUI() {
        // When offline, the offline string replaces the mode label.
        findViewById<TextView>(R.id.text_device_mode_value).text =
            if (vm.online) getString(R.string.refrigerator_device_mode_text) + ":" + getString(R.string.refrigerator_mode_handle) else getString(
                R.string.refrigerator_offline
            )
        setFreezeViewEnable(vm.online)
        setColdClosetViewEnable(vm.online)
    }

    /**
     * 速冻模式ui-4
     */
    private fun quickFreezeUI() {
        findViewById<TextView>(R.id.text_device_mode_value).text =
            if (vm.online) getString(R.string.refrigerator_device_mode_text) + ":" + getString(R.string.refrigerator_mode_quick_freeze) else getString(
                R.string.refrigerator_offline
            )
        // Quick freeze pins the freezer bar at -22 and locks it, while the fridge bar stays
        // adjustable when online.
        findViewById<SignSeekBar>(R.id.seek_freeze).setProgress(-22f)
        setFreezeViewEnable(false)
        setColdClosetViewEnable(vm.online)
    }

    /**
     * 节电模式ui-2
     */
    private fun powerSavingUI() {
        findViewById<TextView>(R.id.text_device_mode_value).text =
            if (vm.online) getString(R.string.refrigerator_device_mode_text) + ":" + getString(R.string.refrigerator_power_save) else getString(
                R.string.refrigerator_offline
            )
        // Power saving fixes both bars, 8 for the fridge and -14 for the freezer, and disables
        // both.
        findViewById<SignSeekBar>(R.id.seek_cold_closet).setProgress(8f)
        findViewById<SignSeekBar>(R.id.seek_freeze).setProgress(-14f)
        setColdClosetViewEnable(false)
        setFreezeViewEnable(false)
    }

    /**
     * 故障码ui 0-正常工作 1-通讯失败 2-冷藏仓传感器故障 3-冷冻仓传感器故障 4-化霜传感器故障 5-EEPROM故障 7-门未关到位故障
     */
    private fun errorUI(refrigeratorEntity: RefrigeratorEntity) {
        // Codes not listed here (6, for example) change neither the tip text nor its visibility,
        // but still take the fault branch below.
        when (refrigeratorEntity.error) {

            0 -> {
                findViewById<TextView>(R.id.text_device_error_tip).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_device_error_tip).text =
                    getString(R.string.refrigerator_communication_failure)
            }
            2 -> {
                findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_device_error_tip).text =
                    getString(R.string.refrigerator_reefer_sensor_fault)
            }
            3 -> {
                findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_device_error_tip).text =
                    getString(R.string.refrigerator_freezer_sensor_fault)
            }
            4 -> {
                findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_device_error_tip).text =
                    getString(R.string.refrigerator_defrost_sensor_fault)
            }
            5 -> {
                findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_device_error_tip).text =
                    getString(R.string.refrigerator_eeprom_erroe)
            }
            7 -> {
                findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_device_error_tip).text =
                    getString(R.string.refrigerator_door_not_close)
            }
        }
        // With no fault, only the background and the child lock follow vm.online; mode and bar
        // states keep what workingModeUI and lockUI set.
        if (refrigeratorEntity.error == 0) {
            onlineBackgroundUI(vm.online)
            setChildLockViewEnable(vm.online)
        } else {
            // Any non-zero code disables every control, the child-lock switch included, and shows
            // the offline background.
            setChildLockViewEnable(false)
            setColdClosetViewEnable(false)
            setFreezeViewEnable(false)
            setModeViewEnable(false)
            onlineBackgroundUI(false)
        }

    }

    /**
     * 设备在线状态变化ui
     */
    private fun onlineUI(isOnline: Boolean) {
        Log.d("Mqtt", " onlineUI isOnline" + isOnline)
        onlineBackgroundUI(isOnline)
        setChildLockViewEnable(isOnline)
        // Example: online, unlocked (1) and in mode 4 enables the fridge bar only; locked (0)
        // disables both bars.
        setColdClosetViewEnable(isOnline && vm.mRefrigeratorEntityEntity.childLock == 1 && (vm.mRefrigeratorEntityEntity.workingMode == 0 || vm.mRefrigeratorEntityEntity.workingMode == 4))
        setFreezeViewEnable(isOnline && vm.mRefrigeratorEntityEntity.childLock == 1 && vm.mRefrigeratorEntityEntity.workingMode == 0)
        // The mode selector needs the lock off (1) as well as online, and the temperature bars
        // also follow the current mode rules used by lockUI.
        setModeViewEnable(isOnline && vm.mRefrigeratorEntityEntity.childLock == 1)
        // Offline clears both readings to "--". Coming back online does not restore them; that
        // waits for the next entity through allUI.
        if (!isOnline) {
            findViewById<TextView>(R.id.text_device_mode_value).text = getString(R.string.refrigerator_offline)
            findViewById<TextView>(R.id.text_cold_closet_value).text = "--"
            findViewById<TextView>(R.id.text_freezing_chamber_value).text = "--"
        }
    }

    /**
     * 无网络时ui
     */
    private fun noNetworkUI(isConnected: Boolean) {
        // Without a network, everything is disabled and the error tip shows the network message in
        // place of any device fault text.
        if (!isConnected) {
            onlineBackgroundUI(false)
            setChildLockViewEnable(false)
            setColdClosetViewEnable(false)
            setFreezeViewEnable(false)
            setModeViewEnable(false)
            findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_device_error_tip).text =
                getString(R.string.refrigerator_network_unavailable)
        } else {
            // On reconnect, the screen is redrawn from the view model's cached entity. errorUI
            // inside allUI hides the network tip again when the error code is 0.
            allUI(vm.mRefrigeratorEntityEntity)
        }
    }

    /**
     * 离线与在线背景ui
     */
    private fun onlineBackgroundUI(isOnline: Boolean) {
        // The background image, status bar colour and title bar colour all switch together on the
        // same flag.
        val background: Int = if (isOnline) {
            R.drawable.equipment_bg_on
        } else {
            R.drawable.equipment_bg_off
        }
        findViewById<ImageView>(R.id.image_top_bg).setImageDrawable(ContextCompat.getDrawable(this,background))
        val topBackgroundColor : Int = if(isOnline) R.color.color_1e6dff else R.color.color_6b84b1
        ImmersionBar.with(this)
            .statusBarColor(topBackgroundColor)
            .init()
        findViewById<ConstraintLayout>(R.id.device_title_bar).setBackgroundColor(ContextCompat.getColor(this,topBackgroundColor))
    }

    /**
     * 童锁控件背景图是否可点击ui
     */
    private fun setChildLockViewEnable(enable: Boolean) {
        Log.d("Mqtt", "setChildLockViewEnable:" + enable)

        val backgroundImg: Int =
            if (enable) R.drawable.equipment_icon01_normal else R.drawable.equipment_icon01_disable
        // Swaps the icon to its disabled variant along with the switch's enabled flag.
        findViewById<ImageView>(R.id.image_child_lock).setImageDrawable(getDrawable(backgroundImg))
        findViewById<Switch>(R.id.switch_child_lock).isEnabled = enable
    }

    /**
     * 冷藏仓控件背景图是否可点击ui
     */
    private fun setColdClosetViewEnable(enable: Boolean) {
        val backgroundImg: Int =
            if (enable) R.drawable.equipment_icon03_normal else R.drawable.equipment_icon03_disable
        findViewById<ImageView>(R.id.image_cold_closet).setImageDrawable(getDrawable(backgroundImg))
        // Enables or disables the fridge bar together with its min/max, set-value and both unit
        // labels, whichever unit is visible.
        setSeekBarEnable(enable, findViewById<SignSeekBar>(R.id.seek_cold_closet))
        findViewById<TextView>(R.id.text_cold_closet_min_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_cold_closet_max_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_cold_closet_temp_set).isEnabled = enable
        findViewById<TextView>(R.id.text_cold_closet_unit).isEnabled = enable
        findViewById<TextView>(R.id.text_cold_closet_unit_arabia).isEnabled = enable
    }

    /**
     * 冷冻仓控件背景图是否可点击ui
     */
    private fun setFreezeViewEnable(enable: Boolean) {
        val backgroundImg: Int =
            if (enable) R.drawable.equipment_icon04_normal else R.drawable.equipment_icon04_disable
        findViewById<ImageView>(R.id.image_freeze).setImageDrawable(getDrawable(backgroundImg))
        // Same grouping for the freezer bar and its labels.
        setSeekBarEnable(enable, findViewById<SignSeekBar>(R.id.seek_freeze))
        findViewById<TextView>(R.id.text_freeze_min_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_freeze_max_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_freeze_temp_set).isEnabled = enable
        findViewById<TextView>(R.id.text_freeze_unit).isEnabled = enable
        findViewById<TextView>(R.id.text_freeze_unit_arabia).isEnabled = enable
    }

    /**
     * 模式控件背景图是否可点击ui
     */
    private fun setModeViewEnable(enable: Boolean) {
        val backgroundImg: Int =
            if (enable) R.drawable.equipment_icon02_normal else R.drawable.equipment_icon02_disable
        findViewById<ImageView>(R.id.image_device_mode).setImageDrawable(getDrawable(backgroundImg))
        // All three mode radios always share one enabled state.
        setModeRadioButtonEnable(enable, findViewById<RadioButton>(R.id.bt_mode_handle))
        setModeRadioButtonEnable(enable, findViewById<RadioButton>(R.id.bt_mode_quick_freeze))
        setModeRadioButtonEnable(enable, findViewById<RadioButton>(R.id.bt_mode_power_saving))
    }

    private fun setModeRadioButtonEnable(enable: Boolean, button: RadioButton) {
        // A disabled button gets both a disabled background and a fixed grey text colour in place
        // of its selector colours.
        val backgroundRes: Int =
            if (enable) R.drawable.selector_refrigerator_radio_btn else R.drawable.selector_refrigerator_radio_btn_disable
        button.isEnabled = enable
        button.setBackgroundResource(backgroundRes)
        button.setTextColor(
            if (enable) ContextCompat.getColorStateList(
                this,
                R.color.selector_for_refrigerator_mode_text
            ) else ContextCompat.getColorStateList(this, R.color.color_d2d7df)
        )
    }

    /**
     * 滑动条可用性ui
     */
    private fun setSeekBarEnable(enable: Boolean, seekBar: SignSeekBar) {
        // Sets both the standard View enabled flag and SignSeekBar's own setEnable; the two are
        // always set together here.
        seekBar.setEnabled(enable)
        seekBar.setEnable(enable)
    }

    override fun onResume() {
        super.onResume()
        // Fetches device details on every resume, so the screen is refreshed after returning from
        // other screens.
        vm.getDeviceDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what initData and initLiveData set up: the receiver, the view model and the
        // MQTT online callback.
        unregisterReceiver(networkConnectChangedReceiver)
        vm.release()
        AppMqtt.instance().unregisterOnlineStatusCallback(onlineStatusCallback)
    }

    override fun onNetConnectChange(isConnected: Boolean) {
        // The UI is redrawn or greyed out first. A fresh detail fetch follows only when the
        // connection is back.
        noNetworkUI(isConnected)
        if(isConnected) {
            vm.getDeviceDetail()
        }
    }
}
