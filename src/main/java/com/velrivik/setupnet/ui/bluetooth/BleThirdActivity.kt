/*
 * Third step of the Bluetooth setup flow. It binds the device, given by product id and MAC, to the
 * family and room taken from sticky EventBus events, and adds the location when one can be got.
 * initData registers for the events and calls the view model's init. When initLiveData reports
 * true a location request starts, and BleThirdLocationListener calls bindDevice for either
 * outcome. The bind result opens the success page or the failure page, and then finish closes this
 * step and the two earlier ones.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent
import androidx.lifecycle.Observer
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.ui.ActivityNetBindSuccess
import com.velrivik.setupnet.vm.BleThirdActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 蓝牙配网流程-第三步，绑定设备
 */
class BleThirdActivity : BaseActivity<BleThirdActivityVM>() {
    lateinit var mProductId:String
    lateinit var mMac:String
    lateinit var mFamilyEntity: FamilyEntity
    /**
     * Stays null when no FamilyRoomEvent was posted, and is passed to bindDevice as it is.
     */
    var mFamilyRoomEntity: FamilyRoomEntity? = null

    override fun getCenterLayoutId(): Int = R.layout.net_activity_ble_third

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        // Registering delivers on the main thread any sticky FamilyEvent and FamilyRoomEvent
        // already posted, so the family and room fields are filled from events posted before this
        // screen opened.
        EventBus.getDefault().register(this)
        mProductId = intent.getStringExtra("productId") ?: ""
        mMac = intent.getStringExtra("mac") ?: ""
        getVm().init()
    }

    override fun initLiveData() {
        getVm().initLiveData.observe(this, Observer {
            // 定位完成后绑定设备，定位失败时不带经纬度绑定
            if (it == true) {
                // Location success and location failure both lead to the bind, so a failed fix
                // only drops the coordinates.
                AMapManager.getInstance().startLocation(this, BleThirdLocationListener(this))
            }
        })
        getVm().familyDeviceBindLiveData.observe(this, Observer {
            // A null bind result is handled as a failure, with no error passed to the failure
            // page.
            if (it!=null) {
                val intent = Intent(this, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
            }else{
                RouterRuler.getInstance().startNetBindFailActivity(this, mProductId, null)
            }
            finish()
        })
        getVm().familyDeviceBindLiveDataError.observe(this, Observer {
            RouterRuler.getInstance().startNetBindFailActivity(this, mProductId, it)
            finish()
        })
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamily(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRoom(event: FamilyRoomEvent) {
        mFamilyRoomEntity = event.familyRoomEntity
    }

    //直接退出配网流程
    override fun finish() {
        // Every finish also closes the first and second steps, so the whole flow ends. This
        // includes the finish after a bind result and the one from the default back action.
        super.finish()
        ActivityManager.getManager().CloseActivity(BleFirstActivity::class.java)
        ActivityManager.getManager().CloseActivity(BleSecondActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's countdown and the event delivery when the screen goes away.
        getVm().cancelCountdown()
        EventBus.getDefault().unregister(this)
    }
}
