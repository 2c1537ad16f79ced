/*
 * Shows one air conditioner's state and sends the user's changes to it. The device id from the
 * launching intent goes to the view model, which feeds device details, online state and the unit's
 * state back through LiveData. allUI paints that state, and each switch, slider or wheel dialog
 * sends a command back through one of the view model's setters. Whether the controls are usable
 * depends on a network broadcast receiver, an MQTT online-status callback and the vm.online flag;
 * losing the network or the device greys the panel either way. The receiver and the callback are
 * registered during setup and removed in onDestroy.
 */
package com.velrivik.airConditionLib.ui.control

import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.velrivik.airConditionLib.R
import com.velrivik.airConditionLib.bean.AirConditionEntity
import com.velrivik.airConditionLib.callback.NetWorkChangeCallback
import com.velrivik.airConditionLib.receiver.NetworkConnectChangedReceiver
import com.velrivik.airConditionLib.ui.timer.list.ACTimerListActivity
import com.velrivik.airConditionLib.view.ACWheelDialog
import com.velrivik.airConditionLib.view.LayoutForAcControl
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback

import kotlinx.android.synthetic.main.activity_air_condition.*

@Route(
    path = "/airCondition/AirConditionActivity"
)
/**
 * The activity itself is handed to NetworkConnectChangedReceiver as its NetWorkChangeCallback, and
 * onNetConnectChange is the method that interface requires.
 */
class AirConditionActivity : BaseActivity<AirConditionVM>(), NetWorkChangeCallback {
    // Registered in initData and unregistered in onDestroy, so it lives exactly as long as the
    // screen.
    private lateinit var networkConnectChangedReceiver: NetworkConnectChangedReceiver
    // The two wheel dialogs are built once in initModeDialog and initTempDialog and reused; each
    // show call gets the matching point entity below.
    private lateinit var mTempWheelDialog: ACWheelDialog
    private lateinit var mModeWheelDialog: ACWheelDialog

    private lateinit var deviceId: String
    // Stays null until initLiveData creates it; onDestroy passes it to AppMqtt to unregister.
    private var onlineStatusCallback: DeviceOnlineStatusCallback? = null

    // These entities hold the choices listed in the wheels; onClick refreshes their dataValue from
    // the view model just before each show.
    private lateinit var modePointEntity: DataPointEntity
    private lateinit var tempPointEntity: DataPointEntity


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_air_condition
    }

    // The "deviceId" extra is the same key passed on to ACTimerListActivity. The filter covers
    // wifi connection changes, wifi on/off changes and general connectivity changes, and all three
    // reach onNetConnectChange through the receiver.
    override fun initData() {
        deviceId = intent.getStringExtra("deviceId")
        vm.init(deviceId)
        networkConnectChangedReceiver = NetworkConnectChangedReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkConnectChangedReceiver, intentFilter)
    }

    // super runs first, then the receiver, the view model and the MQTT callback are released in
    // that order.
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkConnectChangedReceiver)
        vm.release()
        AppMqtt.instance().unregisterOnlineStatusCallback(onlineStatusCallback)
    }

    override fun initUi() {
        hintViewTop()
        setTitleBarVisibility(View.GONE)
        val params = device_title_bar.layoutParams
        // The title bar grows by the status bar height, and the matching top padding keeps its
        // content below the status bar.
        params.height = statusBarHeight + DensityUtil.dip2px(this, 44f)
        device_title_bar.layoutParams = params
        device_title_bar.setPadding(0, statusBarHeight, 0, 0)
        // Five wind options are the default; allUI swaps in a four-option list in fan mode and
        // restores five in the other handled modes.
        layout_wind.setSeekBarOptions(
            arrayOf(
                R.string.ac_wind_auto,
                R.string.ac_wind_low,
                R.string.ac_wind_mid,
                R.string.ac_wind_high,
                R.string.ac_wind_fast
            )
        )
        // Six louver options; the index mapping to device values lives in the louver listener and
        // setUpDownAngle.
        layout_up_down_wind.setSeekBarOptions(
            arrayOf(
                R.string.ac_up_down_wind_off,
                R.string.ac_up_down_wind_auto,
                R.string.ac_up_down_wind_angle_1,
                R.string.ac_up_down_wind_angle_2,
                R.string.ac_up_down_wind_angle_3,
                R.string.ac_up_down_wind_angle_4
            )
        )
        initModeDialog()
        initTempDialog()
        initListener()
    }

    // Lists five modes with values 10, 2, 1, 4 and 8, which are the codes allUI's mode switch
    // recognises. The chosen entity's dataValue is parsed to Int and sent through vm.setMode.
    private fun initModeDialog() {
        mModeWheelDialog = ACWheelDialog(this, object : ACWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) {
                vm.setMode(entity.dataValue.toInt())
            }
        })
        modePointEntity = DataPointEntity()
        modePointEntity.pointName = getString(R.string.ac_mode)

        val entityList = ArrayList<DataPointEnumEntity>()

        val autoEntity = DataPointEnumEntity()
        autoEntity.entryName = getString(R.string.ac_mode_auto)
        autoEntity.entryValue = "10"
        entityList.add(autoEntity)

        val coolEntity = DataPointEnumEntity()
        coolEntity.entryName = getString(R.string.ac_mode_cool)
        coolEntity.entryValue = "2"
        entityList.add(coolEntity)

        val dryEntity = DataPointEnumEntity()
        dryEntity.entryName = getString(R.string.ac_mode_dry)
        dryEntity.entryValue = "1"
        entityList.add(dryEntity)

        val fanEntity = DataPointEnumEntity()
        fanEntity.entryName = getString(R.string.ac_mode_fan)
        fanEntity.entryValue = "4"
        entityList.add(fanEntity)

        val heatEntity = DataPointEnumEntity()
        heatEntity.entryName = getString(R.string.ac_mode_heat)
        heatEntity.entryValue = "8"
        entityList.add(heatEntity)

        modePointEntity.dataPointEnums = entityList
    }

    // Offers every whole number from 20 to 28 inclusive, nine entries whose name and value are the
    // same text. The pick is parsed with toInt and sent through vm.setTemp.
    private fun initTempDialog() {
        mTempWheelDialog = ACWheelDialog(this, object : ACWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) {
                vm.setTemp(entity.dataValue.toInt())
            }
        })

        tempPointEntity = DataPointEntity()
        tempPointEntity.pointName = getString(R.string.ac_setting_temp)
        tempPointEntity.unit = "\u2103"
        val entityList = ArrayList<DataPointEnumEntity>()

        for (value in 20..28) {
            val entity = DataPointEnumEntity()
            entity.entryName = value.toString()
            entity.entryValue = value.toString()
            entityList.add(entity)
        }
        tempPointEntity.dataPointEnums = entityList
    }

    // Each switch listener checks buttonView.isPressed, which is only true during a user touch.
    // Without it, the setChecked calls in allUI would send each received state straight back to
    // the device as a new command.
    private fun initListener() {
        text_left.setOnClickListener {
            this@AirConditionActivity.onBackPressed()
        }
        image_ref_more.setOnClickListener {
            RouterRuler.getInstance().startMoreActivity(this@AirConditionActivity, deviceId)
        }

        layout_power.setSwitchCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                vm.powerSwitch(isChecked)
            }
        }

        layout_left_right_wind.setSwitchCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                vm.setSwing(isChecked)
            }
        }
        layout_negative.setSwitchCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                vm.setIonizer(isChecked)
            }
        }
        layout_sleep.setSwitchCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                vm.setSleep(isChecked)
            }
        }
        layout_wind.setOptionSelectedListener(object : LayoutForAcControl.OnOptionSelectedListener {
            override fun selected(option: Int) {
                // Turns the slider index into a device speed code. With four options (fan mode),
                // index 0 sends 8 and index 3 sends 12. With five options, index 0 sends 1, index
                // 1 sends 8 and index 4 sends 12. setFanSpeed does the reverse mapping.
                var speedValue = 2
                // Four options only occur after allUI has set the fan-mode list, so this branch
                // covers that list without the auto entry.
                if (layout_wind.optionNum == 4) {
                    when (option) {
                        0 -> {
                            speedValue = 8
                        }
                        1 -> {
                            speedValue = 4
                        }
                        2 -> {
                            speedValue = 2
                        }
                        3 -> {
                            speedValue = 12
                        }
                    }
                } else {
                    when (option) {
                        0 -> {
                            speedValue = 1
                        }
                        1 -> {
                            speedValue = 8
                        }
                        2 -> {
                            speedValue = 4
                        }
                        3 -> {
                            speedValue = 2
                        }
                        4 -> {
                            speedValue = 12
                        }
                        else -> {
                            speedValue = 1
                        }
                    }
                }
                vm.setFanSpeed(speedValue)
            }
        })
        layout_up_down_wind.setOptionSelectedListener(object : LayoutForAcControl.OnOptionSelectedListener {
            override fun selected(option: Int) {
                // Index 1 sends 15, and indexes 2 to 5 send 1 to 4. Going back, setUpDownAngle has
                // no case for 15, so its else branch returns index 1 and the round trip stays
                // consistent.
                var angle = 15
                when (option) {
                    0 -> {
                        angle = 0
                    }
                    1 -> {
                        angle = 15
                    }
                    2 -> {
                        angle = 1
                    }
                    3 -> {
                        angle = 2
                    }
                    4 -> {
                        angle = 3
                    }
                    5 -> {
                        angle = 4
                    }
                }
                vm.setLouver(angle)
            }
        })
        // All three rows route to onClick below.
        layout_temp.setOnClickListener(this)
        layout_timer.setOnClickListener(this)
        layout_mode.setOnClickListener(this)
    }

    // super.onClick runs first so the base activity still handles its own views.
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.layout_mode -> {
                // The current mode code from the view model becomes dataValue before the wheel
                // opens, so the dialog receives the device's present mode.
                modePointEntity.dataValue = vm.mAirConditionEntityEntity.mode.toString()
                mModeWheelDialog.show(modePointEntity, false)
            }
            R.id.layout_temp -> {
                // Same pattern for the set temperature, converted to text to match the entry
                // values "20" to "28".
                tempPointEntity.dataValue = vm.mAirConditionEntityEntity.settingTemp.toString()
                mTempWheelDialog.show(tempPointEntity, false)
            }
            R.id.layout_timer -> {
                // The timer list gets deviceId, the productId of vm.mTbDevice and demo set to
                // false.
                val productId = vm.mTbDevice.productId
                val intent = Intent(
                    this@AirConditionActivity,
                    ACTimerListActivity::class.java
                )
                intent.putExtra("deviceId", deviceId)
                intent.putExtra(
                    "productId",
                    productId
                )
                intent.putExtra("demo", false)
                startActivity(intent)
            }
        }
    }

    override fun initLiveData() {
        // Null details are ignored. The title changes only when the name is non-empty and differs
        // from the text on screen, and it shows the name passed through
        // TranslateUtils.getDeviceName.
        vm.deviceDetailInfo.observe(this@AirConditionActivity, Observer {
            if (it == null) {
                return@Observer
            }
            if (!it.deviceName.isNullOrEmpty()) {
                if (findViewById<TextView>(R.id.text_device_title).getText() != it.deviceName) {
                    text_device_title.text = TranslateUtils.getDeviceName(this, it.deviceName)
                }
            }
        })
        // Online changes pushed by the view model go through the same onlineUI used by the MQTT
        // callback.
        vm.onlineLiveData.observe(this@AirConditionActivity, Observer {
            onlineUI(it)
        })
        // Only the first status matching this deviceId is applied. The UI and the vm online flag
        // are updated together so allUI sees the same state. onDestroy unregisters it.
        onlineStatusCallback = object : DeviceOnlineStatusCallback {
            override fun onlineStatusChange(result: MutableList<DeviceOnlineStatus>?) {
                for (status in result!!) {
                    if (status.deviceId == deviceId) {
                        Log.d("xxx", "status.isOnline" + status.isOnline)
                        onlineUI(status.isOnline)
                        vm.online = status.isOnline
                        break
                    }
                }
            }
        }
        AppMqtt.instance().registerOnlineStatusCallback(onlineStatusCallback)
        // A new state is painted only while vm.online is true, so updates that arrive while
        // offline leave the offline view in place. The painted state is the one onlineUI reads
        // from mAirConditionEntityEntity when the device comes back.
        vm.airConditionEntityLiveData
            .observe(this@AirConditionActivity, Observer {
                val gson = Gson()
                Log.i("UpdateLog", "it.power == " + it.power)
                if (vm.online) {
                    allUI(it)
                }
            })
    }

    // Paints a full state in a fixed order: first enabling by power and error, then louver,
    // temperature and switches, then the mode-specific options (which can re-disable sleep and
    // wind), then the fan index, and last the error banner.
    private fun allUI(it: AirConditionEntity) {
        Log.i("UpdateLog", "entity.power == " + it.power)
        layout_power.setChecked(it.power == 1)

        // When the unit is off or reports any error bit, every control except power and timer is
        // disabled, so the user can still turn the unit on or schedule it.
        if (it.power == 0 || it.errorOrProtect != 0) {
            //不可用
            setOperationEnable(false, layout_temp, layout_wind, layout_mode, layout_up_down_wind,
                layout_left_right_wind, layout_negative, layout_sleep
            )
            setOperationEnable(true, layout_power, layout_timer)
            setTextTransparency()
        } else {
            //可用
            tv_setting_temp_value.text = it.settingTemp.toString()
            // The room temperature is filled into the ac_current_temp format string; the disabled
            // branch shows "--" there instead.
            tv_current_temp.text = String.format(getString(R.string.ac_current_temp), it.roomTemp.toString())
            setOperationEnable(true, layout_power, layout_temp, layout_wind, layout_mode,
                layout_up_down_wind, layout_left_right_wind, layout_negative, layout_sleep, layout_timer
            )
            //文字状态
            setTextNormal()
        }

        //上下送风
        setUpDownAngle(it.louver)

        //设置温度
        layout_temp.setValueText(String.format(getString(R.string.ac_temp), it.settingTemp.toString()))

        //左右送风
        layout_left_right_wind.setChecked(it.swing == 1)
        //负离子
        layout_negative.setChecked(it.ionizer == 1)

        //睡眠
        layout_sleep.setChecked(it.sleep == 1)

        //模式
        when (it.mode) {
            // In dry mode the wind list is reset to five entries, fixed at index 1 (low) and
            // disabled. Sleep is disabled and unchecked. These lines run after the enable pass
            // above, so they override it.
            1 -> {
                tv_current_mode.text = getString(R.string.ac_mode) + ":" + getString(R.string.ac_mode_dry)
                layout_mode.setValueText(R.string.ac_mode_dry)
                layout_wind.setSeekBarOptions(
                    arrayOf(
                        R.string.ac_wind_auto,
                        R.string.ac_wind_low,
                        R.string.ac_wind_mid,
                        R.string.ac_wind_high,
                        R.string.ac_wind_fast
                    )
                )
                layout_wind.setSeekBarSelected(1)
                layout_wind.setValueText(R.string.ac_wind_low)
                layout_wind.isEnabled = false
                //禁用辅助功能
                layout_sleep.isEnabled = false
                layout_sleep.setChecked(false)
            }
            2 -> {
                tv_current_mode.text = getString(R.string.ac_mode) + ":" + getString(R.string.ac_mode_cool)
                layout_mode.setValueText(R.string.ac_mode_cool)
                layout_wind.setSeekBarOptions(
                    arrayOf(
                        R.string.ac_wind_auto,
                        R.string.ac_wind_low,
                        R.string.ac_wind_mid,
                        R.string.ac_wind_high,
                        R.string.ac_wind_fast
                    )
                )
            }
            // Fan mode is the only list without the auto entry, which is what the wind listener's
            // four-option branch expects. Sleep is disabled here too.
            4 -> {
                tv_current_mode.text = getString(R.string.ac_mode) + ":" + getString(R.string.ac_mode_fan)
                layout_mode.setValueText(R.string.ac_mode_fan)
                layout_wind.setSeekBarOptions(
                    arrayOf(
                        R.string.ac_wind_low,
                        R.string.ac_wind_mid,
                        R.string.ac_wind_high,
                        R.string.ac_wind_fast
                    )
                )
                //禁用辅助功能
                layout_sleep.isEnabled = false
                layout_sleep.setChecked(false)
            }
            8 -> {
                tv_current_mode.text = getString(R.string.ac_mode) + ":" + getString(R.string.ac_mode_heat)
                layout_mode.setValueText(R.string.ac_mode_heat)
                layout_wind.setSeekBarOptions(
                    arrayOf(
                        R.string.ac_wind_auto,
                        R.string.ac_wind_low,
                        R.string.ac_wind_mid,
                        R.string.ac_wind_high,
                        R.string.ac_wind_fast
                    )
                )
            }
            // Auto mode keeps the full wind list but, like dry and fan, turns off and disables
            // sleep. A mode code outside these five leaves the previous mode text and wind list
            // untouched.
            10 -> {
                tv_current_mode.text = getString(R.string.ac_mode) + ":" + getString(R.string.ac_mode_auto)
                layout_mode.setValueText(R.string.ac_mode_auto)
                layout_wind.setSeekBarOptions(
                    arrayOf(
                        R.string.ac_wind_auto,
                        R.string.ac_wind_low,
                        R.string.ac_wind_mid,
                        R.string.ac_wind_high,
                        R.string.ac_wind_fast
                    )
                )
                //禁用辅助功能
                layout_sleep.isEnabled = false
                layout_sleep.setChecked(false)
            }
        }
        //工作风量
        setFanSpeed(it.mode, it.fanSpeed)
        //故障

        if (it.errorOrProtect != 0) {
            // Scans bits 0 to 7 and numbers each set bit in order. For example, errorOrProtect 5
            // (bits 0 and 2) gives "1.<error 0> 2.<error 2> ". Bits 6 and 7 have no message, so
            // they add only their number.
            val sb = StringBuilder()
            var i = 0
            var pos = 0
            while (i < 8) {
                val tmp = it.errorOrProtect and (1 shl i)
                if (tmp == (1 shl i)) {
                    pos++
                    sb.append("$pos.")
                    when (i) {
                        0 -> sb.append(getString(R.string.ac_error_0))
                        1 -> sb.append(getString(R.string.ac_error_1))
                        2 -> sb.append(getString(R.string.ac_error_2))
                        3 -> sb.append(getString(R.string.ac_error_3))
                        4 -> sb.append(getString(R.string.ac_error_4))
                        5 -> sb.append(getString(R.string.ac_error_5))
                    }
                    sb.append(" ")
                }
                i++
            }
            // With exactly one fault, the trailing space is dropped; with more, the string keeps
            // it.
            val tip = if (pos == 1) {
                sb.toString().dropLast(1)
            } else {
                sb.toString()
            }
            // Passing false selects the error colours in showAbnormal rather than the offline
            // ones.
            showAbnormal(false, tip)
            setTextTransparency()
        } else {
            tv_abnormal.visibility = View.GONE
        }
    }

    /**
     * 0:自动风, 1:低风, 2:中风, 3:大风, 4:强劲风  mode 1:dry, 2:cool, 4:wind, 8:heat, 10:auto
     */
    private fun setFanSpeed(mode: Int, speed: Int) {
        // Turns a device speed code into a slider index, the reverse of the wind listener. For
        // example, mode 4 with speed 12 gives index 3, and mode 2 with speed 8 gives index 1.
        // Unknown speeds give index 0.
        var selectIndex = 0
        when (mode) {
            // Dry mode always selects index 1 whatever the speed, matching the fixed low setting
            // in allUI.
            1 -> {
                selectIndex = 1
            }
            4 -> {
                selectIndex = when (speed) {
                    2 -> {
                        2
                    }
                    4 -> {
                        1
                    }
                    8 -> {
                        0
                    }
                    12 -> {
                        3
                    }
                    else -> {
                        0
                    }
                }
            }
            else -> {
                selectIndex = when (speed) {
                    1 -> {
                        0
                    }
                    2 -> {
                        3
                    }
                    4 -> {
                        2
                    }
                    8 -> {
                        1
                    }
                    12 -> {
                        4
                    }
                    else -> {
                        0
                    }
                }
            }
        }
        layout_wind.setSeekBarSelected(selectIndex)
    }

    // Turns a louver value into a slider index: 0 gives index 0, 1 to 4 give indexes 2 to 5, and
    // anything else (including the 15 the listener sends) gives index 1.
    private fun setUpDownAngle(angle: Int) {
        var selectIndex = 0
        when (angle) {
            0 -> {
                selectIndex = 0
            }
            1 -> {
                selectIndex = 2
            }
            2 -> {
                selectIndex = 3
            }
            3 -> {
                selectIndex = 4
            }
            4 -> {
                selectIndex = 5
            }
            else -> {
                selectIndex = 1
            }
        }
        layout_up_down_wind.setSeekBarSelected(selectIndex)
    }

    // Every reported change repaints; a reconnect also asks the view model to fetch the device
    // detail again.
    override fun onNetConnectChange(isConnected: Boolean) {
        noNetworkUI(isConnected)
        if (isConnected) {
            vm.getDeviceDetail()
        }
    }

    // Without network, every control including power and timer is disabled. On reconnect the panel
    // is repainted from the last known vm.online value, not from a fresh status.
    private fun noNetworkUI(connected: Boolean) {
        if (!connected) {
            //文字弹窗
            showAbnormal(false, getString(R.string.refrigerator_network_unavailable))
            //变透明
            setTextTransparency()
            //按钮全部变灰（透明）并且不可点
            setOperationEnable(false, layout_power, layout_temp, layout_wind, layout_mode, layout_up_down_wind, layout_left_right_wind, layout_negative, layout_sleep, layout_timer)
        } else {
            onlineUI(vm.online)
        }

    }

    // Offline messages use white text on the transparency colour; all other messages use the two
    // pinkish alert colours. Either way the banner is made visible and given focus.
    private fun showAbnormal(isOffline: Boolean, tips: String) {
        tv_abnormal.visibility = View.VISIBLE
        tv_abnormal.text = tips
        if (isOffline) {
            tv_abnormal.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_abnormal.setBackgroundColor(ContextCompat.getColor(this, R.color.transparency))
        } else {
            tv_abnormal.setTextColor(ContextCompat.getColor(this, R.color.color_aa3855))
            tv_abnormal.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffe1e6))
        }
        tv_abnormal.requestFocus()
    }

    // Switches the header to its "off" image and colour, puts "--" into the current temperature,
    // mode and set temperature, and dims those texts to 30% opacity.
    private fun setTextTransparency() {
        top_bg.setImageResource(R.drawable.ac_equipment_bg_off)
        device_title_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.ac_top_color_off))
        tv_current_temp.text = String.format(getString(R.string.ac_current_temp), "--")
        tv_current_mode.text = "--"
        tv_setting_temp_value.text = "--"
        tv_current_temp.alpha = 0.3f
        tv_current_mode.alpha = 0.3f
        tv_setting_temp_value.alpha = 0.3f
        tv_setting_temp_title.alpha = 0.3f
    }

    // Restores only the header images and full opacity; the caller must fill in the real values,
    // as allUI's enabled branch does.
    private fun setTextNormal() {
        top_bg.setImageResource(R.drawable.ac_equipment_bg_on)
        device_title_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.ac_top_color_on))
        tv_current_temp.alpha = 1f
        tv_current_mode.alpha = 1f
        tv_setting_temp_value.alpha = 1f
        tv_setting_temp_title.alpha = 1f
    }

    // Sets the same enabled flag on every view passed; an empty vararg does nothing.
    private fun setOperationEnable(isEnable: Boolean, vararg view: View) {
        for (i in view) {
            i.isEnabled = isEnable
        }
    }

    // When offline, shows the offline banner, dims the header and disables every control. When
    // online, it repaints from the view model's stored state through allUI, which does not check
    // vm.online again.
    private fun onlineUI(online: Boolean) {
        Log.d("Mqtt", " onlineUI isOnline" + online)
        if (!online) {
            //离线
            //文字弹窗
            showAbnormal(true, getString(R.string.device_text_for_status_off_line))
            //变透明
            setTextTransparency()
            //按钮全部变灰（透明）并且不可点击
            setOperationEnable(false, layout_power, layout_temp, layout_wind, layout_mode, layout_up_down_wind, layout_left_right_wind, layout_negative, layout_sleep, layout_timer)
        } else {
            allUI(vm.mAirConditionEntityEntity)
        }

    }
}
