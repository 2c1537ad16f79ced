/*
 * Hosts the home screen as three tab fragments (device, smart, mine) kept in one container and
 * switched by hide and show, with each tab icon animated when the tab changes. EventBus events
 * from the device list drive a multi-select operation mode. Selected devices collect in
 * mMapDevice, top and bottom bars slide in, and rename, move or delete act on that selection
 * through the view model, whose LiveData results post events that end the mode. A device-open
 * event either routes to a dedicated screen or asks the view model for a React Native panel
 * bundle, downloads it with a progress dialog and opens the device detail. It also runs the camera
 * permission flow, double back to exit and, outside the release host, a shake-triggered dialog for
 * simulated coordinates.
 */
package com.velrivik.tsmart.app.ui

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.RequestPermission
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.ShakeHelper
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.view.ConnectDeviceDialog
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.ui.FragmentHomeDevice
import com.velrivik.smartlib.ui.FragmentSmart
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.HomePageViewModel
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.RnVersionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.user.ui.fragment.FragmentMine
import com.velrivik.lib.rn.TBReactNative
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Registers with EventBus in initData and unregisters in onDestroy, so the XgEvent and FamilyEvent
 * subscribers below run only between those two calls.
 */
@Route(path = "/main/HomePageActivity")
class HomePageActivity : BaseActivity<HomePageViewModel>(), RequestPermission {
    /**
     * Index 0..2 of the visible tab, shared by mFragmentList, mTabIcons and mTabText; setHomeTab
     * and replaceFragment read it before onClick overwrites it.
     */
    private var mCurrentTabIndex = 0
    /**
     * Time in ms of the last back press that showed the exit toast; 0 until the first press.
     */
    private var mExitTime: Long = 0
    private var mFragmentManager: FragmentManager? = null
    /**
     * Fragments in tab order device, smart, mine, matching the tags array in initData and the tab
     * indexes.
     */
    private val mFragmentList = ArrayList<Fragment>()
    /**
     * Icon and label views per tab, filled in initUi at the same indexes as mFragmentList.
     */
    private val mTabIcons = arrayOfNulls<View>(3)
    private val mTabText = arrayOfNulls<View>(3)
    /**
     * Devices selected in operation mode, keyed by deviceId, so selecting the same device twice
     * keeps one entry; UNSELECT removes an entry and HIDE clears them all.
     */
    private val mMapDevice = HashMap<String, TBDevice>()
    private lateinit var mTipEntity:DialogCommonEntity
    private lateinit var deleteDeviceEntity:DialogCommonBottomEntity
    /**
     * Current family taken from the sticky FamilyEvent; while it is null, confirming rename or
     * delete and pressing move do nothing.
     */
    private var mFamilyEntity: FamilyEntity? = null
    private lateinit var cameraPermissionEntity:DialogCommonEntity
    private lateinit var mEditDeviceNameEntity:DialogCommonEntity
    private lateinit var permissionEntity:DialogCommonEntity
    /**
     * This field and mShakeHelper are only created when the host is not the release host;
     * otherwise they stay null and every ?. call on them is skipped.
     */
    private var mDialogCommonEntity:DialogCommonEntity?=null
    private var mShakeHelper:ShakeHelper?=null
    /**
     * Created lazily by the download observers and dismissed and cleared in onDestroy.
     */
    @JvmField
    var mConnectDeviceDialog: ConnectDeviceDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // 移除各 tab 已保存的状态
        savedInstanceState?.apply {
            remove("device")
            remove("smart")
            remove("mine")
        }
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        vm.init(this)
        EventBus.getDefault().register(this)
        //加载fragment
        mFragmentList.add(supportFragmentManager.findFragmentByTag("device") ?: FragmentHomeDevice())
        mFragmentList.add(supportFragmentManager.findFragmentByTag("smart") ?: FragmentSmart())
        mFragmentList.add(supportFragmentManager.findFragmentByTag("mine") ?: FragmentMine())
        mFragmentManager = supportFragmentManager
        val tags = arrayOf("device", "smart", "mine")
        val transaction = mFragmentManager?.beginTransaction()
        for (i in mFragmentList.indices) {
            // Only fragments not yet added are added, so a reused fragment is not added a second
            // time under the same tag.
            if (!mFragmentList[i].isAdded) {
                transaction?.add(R.id.fl_fragment_container_for_home_page, mFragmentList[i], tags[i])
            }
        }
        // Starts on tab 0, matching mCurrentTabIndex = 0 and setHomeTab(0) in initUi.
        transaction?.show(mFragmentList[0])
            ?.hide(mFragmentList[1])
            ?.hide(mFragmentList[2])
            ?.commit()

        // Shown on a TAG_FOR_NOT_FAMILY_PERMISSIONS event; it is not cancelable and closes only
        // through its single button.
        mTipEntity = DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.device_list_not_permissions)
            msg = getString(R.string.device_list_not_permissions_tip)
            msgGravity = Gravity.START
            leftTextColorRes = R.color.color_text_garnet
            leftBtnText = getString(R.string.device_list_i_know)
        }

        deleteDeviceEntity = DialogCommonBottomEntity().apply {
            contentText1 = getString(R.string.more_delete_device_dialog_hint)
            contentText2 = getString(R.string.more_delete_device_dialog_confirm)
            contentColor2 = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_red)
            // Delete is enabled by updateOperationUI only when exactly one device is selected, so
            // element 0 of mMapDevice is that device.
            contentClick2 = View.OnClickListener {
                DialogUtil.dismissDialog()
                mFamilyEntity?.let {
                   vm.unBindDevice(it, mMapDevice.values.toList()[0])
                }
            }
            cancelClick = View.OnClickListener {

            }
        }
        // Explanation sheet shown before the camera permission is first requested.
        cameraPermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_camera_permission)
            titleColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_normal)
            msg = getString(R.string.user_camera_permission_tip)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.color_text_garnet
            // Agreeing starts the real request with PERMISSION_REQUEST_CODE_CAMERA; its result
            // arrives in onPermissionsSuccess or onPermissionsFailure.
            leftClick = View.OnClickListener {
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_CAMERA,
                    this@HomePageActivity,
                    Manifest.permission.CAMERA
                )
                DialogUtil.dismissDialog()
            }
        }

        mEditDeviceNameEntity = DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.more_device_name)
            inputHint = getString(R.string.more_device_name_input_hint)
            inputColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                // Blank or whitespace-only input keeps the dialog open; otherwise the untrimmed
                // text is sent as the new name of the one selected device.
                override fun onRight(obj:Any?) {
                    if(obj.toString().trim().isNotEmpty()) {
                        mFamilyEntity?.let { vm.modifyDeviceName(it, mMapDevice.values.toList()[0], obj.toString()) }
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }

        // Dialog whose confirm button opens the app settings page through the view model, used
        // once the permission can no longer be requested from the sheet.
        permissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_camera_permission2)
            titleColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_normal)
            msg = getString(R.string.user_camera_permission_tip2)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {

            }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                vm.starAppSetting(this@HomePageActivity)
            }
        }

        // Simulated coordinate input exists only outside the release host.
        if(TSmartEnvironment.getHostType() != TSmartEnvironment.HOST_RELEASE){
            mDialogCommonEntity = DialogCommonEntity().apply {
                cancelable = false
                canceledOnTouchOutside = false
                title = "请输入模拟经纬度"
                allowEmpty = true
                inputMaxLength = 150
                inputHint = "例如：经度/维度"
                inputColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_normal)
                inputHintColor = ContextCompat.getColor(this@HomePageActivity, R.color.color_text_hint)
                leftBtnText = getString(R.string.common_string_cancel)
                rightBtnText = getString(R.string.common_text_confirm)
                // Closing the dialog calls onStart on the shake helper again, so the next shake
                // can reopen it.
                dismissListener = DialogInterface.OnDismissListener {
                    mShakeHelper?.onStart()
                }
                inputClick = object : DialogCommonEntity.OnInputClickListener {
                    override fun onLeft(obj: Any?) {
                        DialogUtil.dismissDialog()
                    }

                    override fun onRight(obj:Any) {
                        // Input is longitude and latitude separated by a slash. For example,
                        // "116.4/39.9" splits to ["116.4", "39.9"], both parse as doubles and are
                        // stored as strings, and a third part such as the 3 in "1/2/3" is ignored.
                        val res:List<String> = obj.toString().trim().split("/")

                        if(res.isNotEmpty()&& res.size>1 && res[0].toDoubleOrNull() != null && res[1].toDoubleOrNull() != null){
                            SPHelper.put("SIMULATION_LONGITUDE", res[0])
                            SPHelper.put("SIMULATION_LATITUDE", res[1])
                            DialogUtil.dismissDialog()
                        }else{
                           // Empty input resets both stored values to "0.0". Any other input that
                           // fails, such as "116.4" (one part) or "a/b" (not numbers), keeps the
                           // dialog open with a toast.
                           if(obj.toString().trim().isEmpty()){
                               SPHelper.put("SIMULATION_LONGITUDE", "0.0")
                               SPHelper.put("SIMULATION_LATITUDE", "0.0")
                               DialogUtil.dismissDialog()
                           }else{
                               playToast("请输入正确(经度,维度)")
                           }
                        }
                    }
                }
            }
            mShakeHelper = ShakeHelper(this)
            mShakeHelper?.setOnShakeHelperListener(object : ShakeHelper.OnShakeHelperListener{
                // Prefills the input with the stored pair, or "0.0/0.0" when nothing is stored,
                // before showing the dialog.
                override fun onShake() {
                    val longitude = SPHelper.getString("SIMULATION_LONGITUDE","0.0")
                    val latitude = SPHelper.getString("SIMULATION_LATITUDE","0.0")
                    mDialogCommonEntity?.input = "${longitude}/${latitude}"
                    DialogUtil.showCommonInputDialog(this@HomePageActivity, mDialogCommonEntity)
                }
            })
            // Listening starts here and is stopped in onDestroy.
            mShakeHelper?.onStart()
        }
    }

    override fun initUi() {
        hintViewTop()
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        // Top bar height is the status bar height plus 44dp, so the bar content sits below the
        // status bar.
        findViewById<RelativeLayout>(R.id.ll_device_top).layoutParams.height =
            statusBarHeight + resources.getDimensionPixelOffset(R.dimen.dp44)

        //获取底部按钮布局
        mTabIcons[0] = findViewById<View>(R.id.tab_device).findViewById(R.id.iv_icon_for_device_tab)
        mTabIcons[1] = findViewById<View>(R.id.tab_smart).findViewById(R.id.iv_icon_for_smart_tab)
        mTabIcons[2] = findViewById<View>(R.id.tab_mine).findViewById(R.id.iv_icon_for_mine_tab)
        mTabText[0] = findViewById<View>(R.id.tab_device).findViewById(R.id.tv_text_for_device_tab)
        mTabText[1] = findViewById<View>(R.id.tab_smart).findViewById(R.id.tv_text_for_smart_tab)
        mTabText[2] = findViewById<View>(R.id.tab_mine).findViewById(R.id.tv_text_for_mine_tab)
        // 设置底部按钮动画
        setHomeTab(0)

        //添加监听事件
        findViewById<View>(R.id.tab_device).setOnClickListener(this)
        findViewById<View>(R.id.tab_smart).setOnClickListener(this)
        findViewById<View>(R.id.tab_mine).setOnClickListener(this)
    }

    override fun initLiveData() {
        // The four operation buttons share onClick with the tab buttons.
        findViewById<TextView>(R.id.text_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.text_rename).setOnClickListener(this)
        findViewById<TextView>(R.id.text_move).setOnClickListener(this)
        findViewById<TextView>(R.id.text_delete).setOnClickListener(this)
        // Both a successful rename and a successful unbind end operation mode. The bars are hidden
        // and two events are posted, a device-list change and the hide action. This activity also
        // subscribes to the hide action, so onEvent then clears mMapDevice and runs
        // hideOperationUI once more.
        vm.modifyNameLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(json: JsonObject?) {
                json?.let {
                    hideOperationUI()
                    EventBus.getDefault().post(
                        XgEvent().apply { setAction("com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE") }
                    )
                    EventBus.getDefault().post(
                        XgEvent().apply { setAction(Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE) }
                    )
                }
            }
        })


        vm.unbindLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(json: JsonObject?) {
                json?.let {
                    hideOperationUI()
                    EventBus.getDefault().post(
                        XgEvent().apply { setAction("com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE") }
                    )
                    EventBus.getDefault().post(
                        XgEvent().apply { setAction(Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE) }
                    )
                }
            }
        })


        // The map from getPanelRnVersion must hold "productId" and "deviceId" as Strings, since
        // those two are plain casts, not safe casts. A download starts only when an
        // RnVersionEntity is present and productId is non-empty.
        vm.getPanelRnVersionLiveData.observe(this, object : Observer<Map<String, Any>?> {
            override fun onChanged(map: Map<String, Any>?) {
                map?.apply {
                    val rn = get("rn") as? RnVersionEntity
                    val productId = get("productId") as String
                    val deviceId = get("deviceId") as String
                    if (rn != null && !TextUtils.isEmpty(productId)) {
                        vm.downloadRnVersion(productId, deviceId, rn)
                    }
                }
            }
        })



        vm.downloadRnVersionProgressLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(progress: Int?) {
                progress?.apply {
                    // Each progress value cancels everything pending on mHandler, including a
                    // delayed dismiss left from an earlier failed download. It then creates the
                    // dialog if needed and updates it.
                    mHandler.removeCallbacksAndMessages(null)
                    if (mConnectDeviceDialog == null) {
                        mConnectDeviceDialog = ConnectDeviceDialog(this@HomePageActivity)
                    }
                    mConnectDeviceDialog?.setProgress(this)
                }
            }
        })

        vm.downloadRnVersionLiveData.observe(this, object : Observer<Map<String, Any>> {
            override fun onChanged(map: Map<String, Any>?) {
                mHandler.removeCallbacksAndMessages(null)
                map?.apply {
                    val rn = get("rn") as? RnVersionEntity
                    val productId = get("productId") as String
                    val deviceId = get("deviceId") as String
                    rn?.apply {
                        // Success needs a non-null entity whose filePath exists on disk and a
                        // non-empty productId. The bundle path and the fixed component name go to
                        // TBReactNative before the detail screen starts, and the return skips the
                        // error path.
                        if (File(filePath).exists() && !TextUtils.isEmpty(productId)) {
                            mConnectDeviceDialog?.dismiss()
                            TBReactNative.setRnBundleName(filePath)
                            TBReactNative.setRnName("DeviceDetailTemplate")
                            RouterRuler.getInstance()
                                .startDeviceDetailActivity(this@HomePageActivity, productId, deviceId)
                            return
                        }
                    }
                }

                // Any other outcome, including a null map, shows the error state and dismisses the
                // dialog 2000 ms later, unless a new progress value cancels that first.
                if (mConnectDeviceDialog == null) {
                    mConnectDeviceDialog = ConnectDeviceDialog(this@HomePageActivity)
                }
                mConnectDeviceDialog?.error()
                mHandler.postDelayed({
                    mConnectDeviceDialog?.dismiss()
                }, 2000)
            }
        })
    }

    /**
     * @param index 底部tab索引
     * 更新底部按钮的动画
     */
    private fun setHomeTab(index: Int) {
        // Example: with tab 0 current and index 2, tab 0's icon rewinds, tab 2's plays and only
        // tab 2's label is selected. Tapping the current tab again replays its icon without any
        // rewind.
        for (i in mTabIcons.indices) {
            if (index == i) {
                //如果点击的和之前的tab不是同一个才进行动画转换
                if (mCurrentTabIndex != i) {
                    //上一个tab恢复初始状态
                    tabAnim(mCurrentTabIndex, true)
                }
                //播放动画
                tabAnim(i, false)
                mTabText[i]?.isSelected = true
            } else {
                mTabText[i]?.isSelected = false
            }
        }
    }

    /**
     * 运行或停止tab动画
     * @param i 底部tab索引
     * @param isRewind 是否反向停止动画
     */
    private fun tabAnim(i: Int, isRewind: Boolean) {
        (mTabIcons[i] as? LottieAnimationView)?.apply {
            // Views that are not LottieAnimationView fail the safe cast and are left untouched. A
            // negative speed makes resumeAnimation run backward from the current frame.
            if (isRewind) {
                this.speed = -2f// 调节动画播放速度为正常的2倍
                this.resumeAnimation()
            } else {
                // playAnimation with a positive speed plays from the start of the animation.
                this.speed = 1f
                this.playAnimation()
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tab_device -> {
                // setHomeTab and replaceFragment must run before mCurrentTabIndex changes, because
                // both use the old value to rewind the previous icon and hide the previous
                // fragment.
                setHomeTab(0)
                replaceFragment(mCurrentTabIndex, 0)
                this.mCurrentTabIndex = 0
            }
            R.id.tab_smart -> {
                setHomeTab(1)
                replaceFragment(mCurrentTabIndex, 1)
                this.mCurrentTabIndex = 1
            }
            R.id.tab_mine -> {
                setHomeTab(2)
                replaceFragment(mCurrentTabIndex, 2)
                this.mCurrentTabIndex = 2
            }
            R.id.text_cancel -> {
                EventBus.getDefault().post(
                    XgEvent().apply { setAction(Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE) }
                )
            }
            R.id.text_rename -> {
                // Rename is enabled only for a selection of one, so element 0 is the selected
                // device; its current name prefills the input.
                mEditDeviceNameEntity.input = mMapDevice.values.toList()[0].deviceName
                DialogUtil.showCommonInputDialog(this,mEditDeviceNameEntity)
            }
            R.id.text_move -> {
                mFamilyEntity?.let {
                    // Joins the selected ids with commas. For example, keys a and b give "a,b,"
                    // and the substring trims it to "a,b". Move is disabled while nothing is
                    // selected, which keeps the substring end from going negative.
                    val builder = StringBuilder()
                    for (key in mMapDevice.keys) {
                        builder.append(key)
                        builder.append(",")
                    }
                    RouterRuler.getInstance().startMoveToRoomActivity(this, it, builder.substring(0, builder.length - 1))
                }
            }
            R.id.text_delete -> {
                DialogUtil.showCommonBottomDialog(this,deleteDeviceEntity)
            }
        }
    }


    /**
     * Enters operation mode. The tab buttons are disabled so the tab cannot change, and both bars
     * are made visible before their slide-in starts. clearAnimation first stops any animation
     * still running on a bar.
     */
    private fun showOperationUI() {
        findViewById<View>(R.id.tab_device).isEnabled = false
        findViewById<View>(R.id.tab_smart).isEnabled = false
        findViewById<View>(R.id.tab_mine).isEnabled = false
        findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_device_bottom).visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(this, R.anim.base_slide_in_top)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
        findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(animation)


        val animation1 = AnimationUtils.loadAnimation(this, R.anim.base_slide_in_bottom)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        findViewById<LinearLayout>(R.id.ll_device_bottom).clearAnimation()
        findViewById<LinearLayout>(R.id.ll_device_bottom).startAnimation(animation1)
    }

    /**
     * Leaves operation mode. The tabs are re-enabled at once, while each bar becomes GONE only
     * when its own slide-out ends, so it stays visible during the animation.
     */
    private fun hideOperationUI() {
        findViewById<View>(R.id.tab_device).isEnabled = true
        findViewById<View>(R.id.tab_smart).isEnabled = true
        findViewById<View>(R.id.tab_mine).isEnabled = true

        val animation = AnimationUtils.loadAnimation(this, R.anim.base_slide_out_top)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
        findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(animation)


        val animation1 = AnimationUtils.loadAnimation(this, R.anim.base_slide_out_bottom)
        animation1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.ll_device_bottom).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        findViewById<LinearLayout>(R.id.ll_device_bottom).clearAnimation()
        findViewById<LinearLayout>(R.id.ll_device_bottom).startAnimation(animation1)
    }

    /**
     * Hides the old fragment and shows the new one in one transaction. Nothing is removed, so each
     * tab keeps its fragment instance. When from equals to, the same fragment is hidden and shown
     * in that transaction.
     */
    private fun replaceFragment(from: Int, to: Int) {
        mFragmentManager?.beginTransaction()
            ?.hide(mFragmentList[from])
            ?.show(mFragmentList[to])
            ?.commit()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double press to exit. With mExitTime 0, a press at 10000 ms shows the toast and
            // stores 10000. A press at 11500 is within 2000 ms and exits, while one at 12500 shows
            // the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                playToast(resources.getString(R.string.home_text_exit_app_with_double_click))
                mExitTime = System.currentTimeMillis()
            } else {
                doExitApp()
            }
            // The back key is consumed in both cases, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun doExitApp() {
        object:Thread(){
            override fun run() {
                super.run()
            }
        }.start()

        // Closes every activity tracked by ActivityManager.
        ActivityManager.getManager().closeAllActivity()
    }

    override fun getCenterLayoutId(): Int = R.layout.activity_home_page

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Events arrive on the main thread, as the view updates below require.
        when (event.action) {
            "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE" -> {
                // The unread dot shows only when the int argument is exactly 1; any other value
                // hides it.
                findViewById<ImageView>(R.id.image_icon_notice).visibility =
                    if (event.getIntArg() == 1) View.VISIBLE else View.GONE
            }
            "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS" -> {
               DialogUtil.showCommonTipDialog(this,mTipEntity)
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                // Operation mode starts with the device carried in objArg already selected; an
                // objArg that is not a TBDevice leaves the selection unchanged.
                showOperationUI()
                (event.objArg as? TBDevice)?.apply {
                    mMapDevice[deviceId] = this
                }
                updateOperationUI()
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                // Clearing before hiding resets the selection that the rename, move and delete
                // buttons all read.
                mMapDevice.clear()
                hideOperationUI()
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT -> {
                (event.objArg as? TBDevice)?.apply {
                    mMapDevice[deviceId] = this
                }
                updateOperationUI()
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT -> {
                (event.objArg as? TBDevice)?.apply {
                    mMapDevice.remove(deviceId)
                }
                updateOperationUI()
            }
            Constant.EVENT_ACTION_FOR_DEVICE_LOADING -> {
                // objArg carries the productId and strArg the deviceId; missing values become
                // empty strings.
                val productId = event.objArg as? String ?: ""
                val deviceId = event.strArg ?: ""

                // The listed product ids open dedicated native screens. Every other id, including
                // an empty one, goes to the view model to look up a React Native panel, which the
                // getPanelRnVersion and download observers in initLiveData then continue.
                when (productId) {
                    "d141a1d94b784fcd845af391aef0a016",
                    "53e34e37a4e04ab9bbcbf3b582fcf234" -> {
                        RouterRuler.getInstance().startRefrigeratorActivity(this, deviceId)
                    }

                    "7d13d137131e4e99b77a1d250851942d" -> {
                        RouterRuler.getInstance().startAirConditionActivity(this, deviceId)
                    }

                    else -> {
                        vm.getPanelRnVersion(productId, deviceId)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Button state follows the selection size. None selected disables all three; exactly one
     * enables all three; two or more leave only move enabled, since rename and delete use element
     * 0 alone.
     */
    private fun updateOperationUI() {
        if (mMapDevice.isEmpty()) {
            findViewById<TextView>(R.id.text_rename).isEnabled = false
            findViewById<TextView>(R.id.text_move).isEnabled = false
            findViewById<TextView>(R.id.text_delete).isEnabled = false
        } else if (mMapDevice.size<2){
            findViewById<TextView>(R.id.text_rename).isEnabled = true
            findViewById<TextView>(R.id.text_move).isEnabled = true
            findViewById<TextView>(R.id.text_delete).isEnabled = true
        }else{
            findViewById<TextView>(R.id.text_rename).isEnabled = false
            findViewById<TextView>(R.id.text_move).isEnabled = true
            findViewById<TextView>(R.id.text_delete).isEnabled = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        // Sticky subscription, so the latest FamilyEvent posted before registration is delivered
        // when register runs in initData.
        mFamilyEntity = event.familyEntity
    }

    /**
     * Stops the shake listener, closes any open common dialog and the download dialog, then
     * unregisters from EventBus so no more events reach this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        mShakeHelper?.onStop()
        DialogUtil.dismissDialog()
        mConnectDeviceDialog?.dismiss()
        mConnectDeviceDialog = null
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Shared by the sheet's agree button and the direct request; the permission callbacks act
         * only on this code.
         */
        private const val PERMISSION_REQUEST_CODE_CAMERA = 102
    }

    //*******************************************权限回调****************************************************************

    override fun onRequestCameraPermission() {
        // Not granted and no rationale: with the preference still at its default true, the
        // explanation sheet is shown; once the preference is false, set after any earlier result,
        // the app-settings dialog is shown instead.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA) &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) ==PackageManager.PERMISSION_DENIED){
            if(SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",true)) {
                DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
            }else{
                DialogUtil.showCommonTipDialog(this,permissionEntity)
            }
        }else{
            // When the rationale state holds, the app-settings dialog is shown; when the
            // permission is already granted, the request goes straight to permissionsManager.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
                DialogUtil.showCommonTipDialog(this,permissionEntity)
            }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==PackageManager.PERMISSION_DENIED){
                DialogUtil.showCommonTipBottomDialog(this,cameraPermissionEntity)
            }else{
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_CAMERA,
                    this,
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    /**
     * Both success and failure set the preference to false, so later refusals lead to the settings
     * dialog instead of the explanation sheet.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
           SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",false)
           RouterRuler.getInstance().startScanQRActivity(this)
        }
    }

    /**
     * Failure only shows a toast; the scan screen opens only on success.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",false)
            playToast(getString(R.string.net_not_permission_camera))
        }

    }


}
