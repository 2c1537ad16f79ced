/*
 * Runs the first step of Bluetooth network setup: it reads the product id, product code and
 * optional MAC from the launching intent, requests setup info from the view model and listens for
 * Bluetooth adapter state changes. Tapping the next button checks the fine location permission and
 * the device location switch, showing one of three prebuilt dialogs when either is missing. Once
 * permission is granted, Bluetooth is switched on if needed, and BleSecondActivity is opened with
 * the same three extras, either directly or when the receiver reports the adapter turned on.
 * initLiveData uses the receiver created in initData, so initData must run first.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.setupnet.receiver.BlueToothStateReceiver
import com.velrivik.setupnet.vm.BleFirstActivityVM
import com.velrivik.tsmart.setupnet.R

@Route(path = "/setupnet/BleFirstActivity")
class BleFirstActivity : BaseActivity<BleFirstActivityVM>() {

    /**
     * The three dialog entities are built once in initUi and reused each time their dialog is
     * shown, so initUi must run before any dialog can appear.
     */
    private lateinit var locationSwitchEntity: DialogCommonEntity

    private lateinit var disableLocationPermissionEntity: DialogCommonEntity

    private lateinit var locationPermissionEntity: DialogCommonEntity

    /**
     * Falls back to an empty string when the launching intent lacks the extra, so the lateinit is
     * always set in initData.
     */
    private lateinit var mProductId: String

    private lateinit var mProductCode: String

    /**
     * Stays null when no MAC extra was passed and is forwarded unchanged to the next screen.
     */
    private var mMac: String? = null

    /**
     * Registered in initData and unregistered in onDestroy, so the two calls must stay paired.
     */
    private lateinit var blueToothStateReceiver: BlueToothStateReceiver

    companion object {
        /**
         * Identifies the location request in onPermissionsSuccess and onPermissionsFailure; other
         * codes are ignored there.
         */
        const val REQUEST_LOCATION_CODE = 100
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_ble_first
    }

    override fun initData() {
        mProductId = intent.getStringExtra("productId") ?: ""
        mProductCode = intent.getStringExtra("productCode") ?: ""
        mMac = intent.getStringExtra("mac")

        // The result arrives through the live data observed in initLiveData.
        vm.getSetupNetInfo(mProductId)

        blueToothStateReceiver = BlueToothStateReceiver()
        // This action string is the standard BluetoothAdapter state-change broadcast.
        val intentFilter =
            IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        registerReceiver(blueToothStateReceiver, intentFilter)

    }

    override fun initUi() {
        with(mTitleBar) {
            setLeftText(getString(R.string.common_string_cancel))
            setTitleText(getString(R.string.device_list_add_device))
            setLeftDrawable(0)
        }
        val pbGuide = findViewById<ProgressBar>(R.id.pb_net_second)
        pbGuide.visibility = View.VISIBLE

        locationSwitchEntity = DialogCommonEntity().also {
            it.title = getString(R.string.net_open_location_dialog_title)
            it.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
            it.msg = getString(R.string.net_open_location_dialog_msg)
            it.msgGravity = Gravity.CENTER
            it.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
            it.leftBtnText = getString(R.string.common_string_cancel)
            it.leftTextColorRes = R.color.color_text_hint
            it.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            it.rightTextColorRes = R.color.color_text_garnet
            // Cancelling the location-switch dialog closes the activity instead of staying on a
            // screen that cannot proceed.
            it.leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                finish()
            }
            it.rightClick = View.OnClickListener {
                // Asks the view model to open the location settings; the user returns and must tap
                // next again.
                vm.openLocation(this)
                DialogUtil.dismissDialog()
            }
        }

        disableLocationPermissionEntity = DialogCommonEntity().also {
            it.title = getString(R.string.net_open_location_permission_title)
            it.titleColor = ContextCompat.getColor(
                this,
                R.color.color_text_normal
            )
            it.msg = getString(R.string.net_open_location_permission_msg)
            it.msgGravity = Gravity.CENTER
            it.msgColor = ContextCompat.getColor(
                this,
                R.color.color_text_hint
            )
            it.leftBtnText = getString(R.string.common_string_cancel)
            it.leftTextColorRes = R.color.color_text_hint
            it.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            it.rightTextColorRes = R.color.color_text_garnet
            it.leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                this.onBackPressed()
            }
            it.rightClick = View.OnClickListener {
                // Sends the user to the app settings, the only route once the system no longer
                // shows its permission prompt.
                vm.starAppSetting(this)
                DialogUtil.dismissDialog()
            }
        }

        locationPermissionEntity = DialogCommonEntity().also {
            it.title = getString(R.string.user_location_permission)
            it.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
            it.msg = getString(R.string.user_location_permission_tip)
            it.msgGravity = Gravity.CENTER
            it.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
            it.leftBtnText = getString(R.string.user_agree)
            it.leftTextColorRes = R.color.color_text_garnet
            // This dialog has only one button, so agreeing is the only way to dismiss it and
            // continue to the request.
            it.leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                requestPermissions(REQUEST_LOCATION_CODE)
            }
        }
    }

    override fun initLiveData() {

        findViewById<Button>(R.id.btn_next).setOnClickListener(this)

        blueToothStateReceiver.setOnBlueToothStateListener(object :
            BlueToothStateReceiver.OnBlueToothStateListener {

            // Only a change to on is acted on, which completes the flow after onPermissionsSuccess
            // switched the adapter on.
            override fun onState(isOpen: Boolean) {
                if (isOpen) {
                    toBleScanPage(mProductId, mProductCode, mMac)
                }
            }

        })

        vm.getSetupNetInfoResultLiveData()
            .observe(this, SetupNetInfoObserver(this))
    }

    /**
     * Picks the dialog from the rationale flag and the grant state: with no rationale and a denied
     * grant, the saved flag tells a first request from a blocked one; with a rationale it shows
     * the settings dialog; otherwise it goes on to the location-switch check.
     */
    fun checkPermissions() {

        // A result of -1 is PackageManager.PERMISSION_DENIED.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == -1
        ) {
            // The flag reads true until the first permission result is stored, so the first denied
            // state shows the explanation dialog and later ones the settings dialog.
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // A pending rationale means an earlier request was refused.
            DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
        } else {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == -1
            ) {
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                requestPermissions(REQUEST_LOCATION_CODE)
            }
        }
    }

    private fun requestPermissions(requestCode: Int) {
        // The location service switch is checked before the permission prompt, and the switch
        // dialog is shown instead when it is off.
        if (vm.isOpenLocation(this)) {
            permissionsManager?.checkLocationsPermission(
                requestCode, this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            DialogUtil.showCommonTipDialog(this, locationSwitchEntity)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_next -> {
                checkPermissions()
            }
            else -> {
            }
        }
    }

    fun toBleScanPage(productId: String, productCode: String, mac: String?) {
        val intent = Intent(this, BleSecondActivity::class.java)
        intent.putExtra("productId", productId)
        intent.putExtra("productCode", productCode)
        intent.putExtra("mac", mac)
        startActivity(intent)
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                //申请完位置权限后，检查蓝牙开关是否开启，没有开则开启。
                val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                // enable() only starts the switch-on; the state receiver opens the scan page when
                // the adapter reports it is on.
                if (!bluetoothManager.adapter.isEnabled){
                    bluetoothManager.adapter.enable()
                }else{
                    toBleScanPage(mProductId, mProductCode, mMac)
                }

                // Any result, granted or refused, marks the permission as already requested for
                // later calls to checkPermissions.
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            }
            else -> {
            }
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initData; the open dialog is also dismissed so it does not
        // outlive the activity.
        unregisterReceiver(blueToothStateReceiver)
        DialogUtil.dismissDialog()
    }
}
