/*
 * Walks the user through choosing the Wi-Fi network and password to use for network setup, with
 * handling for the location permission and location service. initData picks the first 2.4 GHz
 * entry from the list returned for the current BSSID and fills the account and password inputs.
 * Text watchers edit mApWifiInfo in place and ask NetFirstVM to recompute isConnectBtnClickable,
 * which the observer applies to the next button. checkPermissions chooses which location dialog to
 * show, and requestPermissions checks the location service before asking for the permission. The
 * permission callbacks switch between the change-wifi link and the permission prompt, and the next
 * button hands mApWifiInfo to ActivityNetSecond.
 */
package com.velrivik.setupnet.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.CommonTextWatcher
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.setupnet.utils.ApWifiInfoUtils
import com.velrivik.setupnet.vm.NetFirstVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * 配网引导页
 * 密码为空时弹框提示，确认后可继续下一步
 */
@Route(path = "/setupnet/ActivityNetFirst")
class ActivityNetFirst : BaseActivity<NetFirstVM>() {

    companion object {
        /**
         * Only onPermissionsSuccess and onPermissionsFailure compare against this code. The
         * scan-screen result in onActivityResult is a separate channel that uses the literal 100.
         */
        const val REQUEST_LOCATION_CODE = 100//定位
    }

    /**
     * Confirmation shown by the next button when the entry needs a password but none was typed.
     * Its right button still continues to ActivityNetSecond.
     */
    private lateinit var passwordEmptyEntity: DialogCommonEntity

    /**
     * Shown by requestPermissions when vm.isOpenLocation is false. Its right button leads to the
     * system location settings.
     */
    private lateinit var locationServiceEntity: DialogCommonEntity

    /**
     * Its right button opens the app's settings page through vm.starAppSetting, since the system
     * dialog will not be shown again.
     */
    private lateinit var disableLocationPermissionEntity: DialogCommonEntity//没有权限的弹框

    /**
     * Has only a left "agree" button, which starts requestPermissions and then dismisses itself.
     */
    private lateinit var locationPermissionEntity: DialogCommonEntity//授权定位的弹框

    /**
     * The single working entry for this screen. Text watchers edit it in place, while initData,
     * the scan result and currentWifiLiveData replace it. It is passed to both the scan screen and
     * ActivityNetSecond.
     */
    private var mApWifiInfo: ApWifiInfo = ApWifiInfo()

    /**
     * Lets the automatic scan in onPermissionsSuccess run only on the first permission result.
     * Either callback clears it, and initData sets it back to true.
     */
    private var isFirstRequestLocation = true

    private var hasPermission = false

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_first
    }

    override fun initData() {
        val apWifiInfoByBssid =
            ApWifiInfoUtils.getApWifiInfoByBssid(NetWorkUtil.getBSSID(applicationContext))
        if (!apWifiInfoByBssid.isNullOrEmpty()) {
            // With [5 GHz A, 2.4 GHz B, 2.4 GHz C] the flag makes B win and C is ignored. With no
            // 2.4 GHz entry, mApWifiInfo stays the empty default and the inputs are not filled
            // here.
            var isFound24GHzWifi = false//优先选择2.4G的wifi配网
            for (info in apWifiInfoByBssid) {
                if (!isFound24GHzWifi && info.is24GHz()) {
                    isFound24GHzWifi = true
                    mApWifiInfo = info
                    // Brings the next button's state up to date before the user types anything.
                    vm.checkConnectBtnClickable(mApWifiInfo)
                    updateInputLayout()
                }
            }
        }
        isFirstRequestLocation = true
        checkPermissions()
    }

    /**
     * Copies the SSID and password of mApWifiInfo into the two inputs. The link label reads
     * "change wifi" when an SSID is shown and "start scan" when the account field is empty.
     */
    private fun updateInputLayout() {
        val etAccount = findViewById<InputLayoutView>(R.id.input_layout_account)
        etAccount.setText(mApWifiInfo.getSsid())
        val etPwd = findViewById<InputLayoutView>(R.id.input_layout_password)
        etPwd.setText(mApWifiInfo.getPwd())

        if (!TextUtils.isEmpty(etAccount.getText())) {
            findViewById<TextView>(R.id.tv_change_wifi).text = getString(R.string.net_change_wifi)
        } else {
            findViewById<TextView>(R.id.tv_change_wifi).text =
                getString(R.string.net_start_scan_wifi)
        }
    }

    /**
     * The four dialog entities are lateinit and are read by checkPermissions, requestPermissions
     * and onClick, so they must be built before any of those run.
     */
    override fun initUi() {
        mTitleBar.setTitleText("")
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
        val tvTopHint2 = findViewById<TextView>(R.id.tv_top_title_hint2)
        // The flag-taking Html.fromHtml overload exists only from API 24. Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvTopHint2.text =
                Html.fromHtml(getString(R.string.net_page_sub_title2), Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvTopHint2.text = Html.fromHtml(getString(R.string.net_page_sub_title2))
        }

        passwordEmptyEntity = DialogCommonEntity().apply {
            msg = getString(R.string.net_wifi_password_empty)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.common_continue)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            // Navigation happens before the dismiss, so continuing with an empty password still
            // opens the next screen.
            rightClick = View.OnClickListener {
                gotoNetSecond()
                DialogUtil.dismissDialog()
            }
        }

        locationServiceEntity = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_dialog_title)
            titleColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_dialog_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                //跳转到系统地址服务设置页面
                vm.openLocation(this@ActivityNetFirst)
                DialogUtil.dismissDialog()
            }
        }

        disableLocationPermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_permission_title)
            titleColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_permission_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                //跳转到系统权限设置页面
                vm.starAppSetting(this@ActivityNetFirst)
                DialogUtil.dismissDialog()
            }
        }

        locationPermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_location_permission)
            titleColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_normal)
            msg = getString(R.string.user_location_permission_tip)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                requestPermissions(REQUEST_LOCATION_CODE)
                DialogUtil.dismissDialog()
            }
        }

        // The clickable span covers the last textOpen.length characters of open, so open must end
        // with textOpen. For example, with lengths 20 and 4 the span covers 16 to 20. If textOpen
        // is longer than open, the start index goes negative.
        val open = getString(R.string.net_location_permission_title)
        val textOpen = getString(R.string.net_location_permission_open)
        val clickSpan = object : NoUnderLineSpan(textOpen, true) {
            override fun onClick(widget: View) {
                checkPermissions()
            }
        }
        val span = SpannableString(open)
        val index = open.length - textOpen.length
        val lastIndex = open.length
        span.setSpan(clickSpan, index, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_text_garnet)),
            index,
            lastIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val textLocationPermission =
            findViewById<TextView>(R.id.text_location_permission_open)
        textLocationPermission.text = span
        // Without LinkMovementMethod the TextView does not pass taps to the clickable span, and
        // checkPermissions would never run from it.
        textLocationPermission.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initLiveData() {
        // All three views route their clicks to onClick below.
        findViewById<TextView>(R.id.tv_change_wifi).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_top_title_hint2).setOnClickListener(this)
        //wifiAccount监听
        findViewById<InputLayoutView>(R.id.input_layout_account).input.addTextChangedListener(
            object : CommonTextWatcher() {

                // Snapshot of the SSID taken before each edit, so afterTextChanged can tell
                // whether the SSID really changed.
                var ssid: String? = null
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                    super.beforeTextChanged(s, start, count, after)
                    ssid = mApWifiInfo.getSsid()
                }

                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    mApWifiInfo.setSsid(s.toString())
                    // Typing "Home2" over "Home" clears auth, but setting the same text again
                    // keeps it.
                    if (ssid != mApWifiInfo.getSsid()) {//ssid变更时清空加密方式
                        mApWifiInfo.setAuth("")
                    }
                    vm.checkConnectBtnClickable(mApWifiInfo)
                }
            })
        //wifiPwd监听
        findViewById<InputLayoutView>(R.id.input_layout_password).input.addTextChangedListener(
            object : CommonTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    mApWifiInfo.setPwd(s.toString())
                    // Password edits never touch auth. They only update pwd and ask the VM to
                    // re-evaluate the button.
                    vm.checkConnectBtnClickable(mApWifiInfo)
                }
            })

        //下一步按钮是否可用
        vm.isConnectBtnClickable.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                // The next button is enabled only through this LiveData, never directly by the
                // watchers.
                findViewById<Button>(R.id.btn_next).isEnabled = b
            }
        })
        //更新配网界面上的wifi信息
        vm.currentWifiLiveData.observe(this, object : Observer<ApWifiInfo?> {
            // A null value keeps the current entry but still refreshes the inputs from it.
            override fun onChanged(info: ApWifiInfo?) {
                if (info != null) {
                    mApWifiInfo = info
                }
                updateInputLayout()
            }
        })
    }

    /**
     * Runs the check again when the user comes back, for example from the location or app settings
     * pages opened by the dialogs.
     */
    override fun onRestart() {
        super.onRestart()
        checkPermissions()
    }

    /**
     * If the rationale flag is false and the permission is denied, the stored flag separates the
     * cases. Its default of true means the permission was never asked for, so the explanatory
     * bottom dialog appears. After any permission result it is false, so the settings dialog
     * appears instead. If the rationale flag is true, the settings dialog is shown as well.
     */
    private fun checkPermissions() {
        if (

            !ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            //同时需要区分禁止后或者第一次
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            }
            return
        }

        if (
            ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            //禁用提示
            DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
        } else {//是否第一次
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_DENIED
            ) {
                //第一次请求
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                // Here the permission is held. It still goes through requestPermissions so that
                // the location-service check runs before permissionsManager is called.
                requestPermissions(REQUEST_LOCATION_CODE)
            }
        }
    }

    /**
     * 请求权限
     */
    private fun requestPermissions(
        requestCode: Int
    ) {
        // The permission request is made only while the location service is on. Otherwise the
        // service dialog shows, and the request waits for the next checkPermissions, such as the
        // one in onRestart.
        if (vm.isOpenLocation(this)) {
            permissionsManager?.checkLocationsPermission(
                requestCode, this, Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            DialogUtil.showCommonTipDialog(this, locationServiceEntity)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_change_wifi -> {
                val intent = Intent(this@ActivityNetFirst, ActivityScanWifi::class.java)
                intent.putExtra("WIFI_INFO", mApWifiInfo)
                // The scan screen gets the current entry and must return an ApWifiInfo under
                // "WIFI_INFO" with request code 100.
                startActivityForResult(intent, 100)
            }
            R.id.btn_next -> {
                // The dialog is shown only when the entry is flagged as needing a password and pwd
                // is empty. An open network or a typed password goes straight on.
                if (mApWifiInfo.isEmptyPassword() && TextUtils.isEmpty(mApWifiInfo.getPwd())) {
                    DialogUtil.showCommonTipDialog(this, passwordEmptyEntity)
                } else {
                    gotoNetSecond()
                }
            }
            R.id.tv_top_title_hint2 -> {
                startActivity(Intent(this, ActivityIdentifyWifi::class.java))
            }
        }
    }

    private fun gotoNetSecond() {
        val intent = Intent(this@ActivityNetFirst, ActivityNetSecond::class.java)
        intent.putExtra(
            "WIFI_INFO",
            mApWifiInfo
        )
        // Forwards the productId this screen received, or an empty string when there is none.
        // netSetupMethod is always 0 from this screen.
        intent.putExtra(
            "productId",
            this.intent.getStringExtra("productId") ?: ""
        )
        intent.putExtra("netSetupMethod", 0)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {//接收 --- 选择wifi
            if (requestCode == 100 && data != null) {
                val wifiInfo: ApWifiInfo =
                    data.getParcelableExtra<ApWifiInfo>("WIFI_INFO")!!
                this.mApWifiInfo = wifiInfo
                // Any password carried in the result is replaced by the one ApWifiInfoUtils
                // returns for its BSSID. It becomes null when the BSSID is null.
                mApWifiInfo.setPwd(wifiInfo.getBssid()?.let { ApWifiInfoUtils.getWifiInfoPwd(it) })
                updateInputLayout()
            }
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        if (requestCode == REQUEST_LOCATION_CODE) {
            // The automatic scan starts only on the first grant, and only when neither SSID nor
            // BSSID is known yet. An entry found in initData or picked from the scan skips it.
            if (isFirstRequestLocation && TextUtils.isEmpty(mApWifiInfo.getSsid()) && TextUtils.isEmpty(
                    mApWifiInfo.getBssid()
                )
            ) {
                vm.startScanWifiList(NetWorkUtil.getApWifiInfo(applicationContext))
            }
            findViewById<TextView>(R.id.tv_change_wifi).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_location_permission_open).visibility = View.GONE
            isFirstRequestLocation = false
            hasPermission = true
            // Setting the flag to false makes later denials in checkPermissions show the settings
            // dialog instead of the first-time explanation.
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
        }
    }

    /**
     * Hides the change-wifi link, shows the tappable permission prompt instead, and offers the
     * settings dialog at once.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        if (requestCode == REQUEST_LOCATION_CODE) {
            findViewById<TextView>(R.id.tv_change_wifi).visibility = View.GONE
            findViewById<TextView>(R.id.text_location_permission_open).visibility = View.VISIBLE
            isFirstRequestLocation = false
            hasPermission = false
            DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any scan started by vm.startScanWifiList and closes whatever dialog DialogUtil is
        // still showing.
        vm.stopScanWifi()
        DialogUtil.dismissDialog()
    }
}
