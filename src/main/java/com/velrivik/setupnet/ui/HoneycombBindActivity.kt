/*
 * This page binds a device described by a scanned QR payload to a family and, optionally, to a
 * room. initData registers for EventBus and then calls vm.init with the family, the room and the
 * QR payload. Each result from the view model opens either the success page or the bind-fail page,
 * and this page then finishes.
 */
package com.velrivik.setupnet.ui

import android.content.Intent

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.vm.HoneycombBindVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 直连设备\给lite设备绑定页面
 *
 */
@Route(path = "/setupnet/HoneycombBindActivity")
class HoneycombBindActivity : BaseActivity<HoneycombBindVM>() {
    private lateinit var mQRShareBean: QRShareBean
    private lateinit var mFamilyEntity: FamilyEntity
    /**
     * This stays null unless a FamilyRoomEvent arrives. In that case vm.init receives null for the
     * room.
     */
    private var mFamilyRoomEntity: FamilyRoomEntity? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_honeycomb_bind
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        // A sticky event is delivered when this object registers, so registering before vm.init
        // lets a room posted earlier reach mFamilyRoomEntity in time.
        EventBus.getDefault().register(this)

        mFamilyEntity = intent.getParcelableExtra("family")!!
        // Both the "family" and "qr" extras are required, and a missing one throws.
        mQRShareBean = intent.getParcelableExtra("qr")!!

        //调用绑定接口
        vm.init(this, mFamilyEntity, mFamilyRoomEntity, mQRShareBean.payload)
    }

    override fun initLiveData() {
        vm.familyDeviceBindLiveData.observe(this, Observer {
            // A null result is treated as a failure and opens the fail page with no error. Either
            // way, this page finishes afterwards.
            if (it != null) {
                val intent = Intent(this@HoneycombBindActivity, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
            } else {
                RouterRuler.getInstance().startNetBindFailActivity(this@HoneycombBindActivity, mQRShareBean.payload?.productId,null)
            }
            finish()
        })

        // The error value is passed on to the fail page along with the product id from the QR
        // payload.
        vm.familyDeviceBindLiveDataError.observe(this, Observer {
            RouterRuler.getInstance().startNetBindFailActivity(this@HoneycombBindActivity, mQRShareBean.payload?.productId, it)
            finish()
        })
    }

    /**
     * Because the subscription is sticky and uses the main thread, the room is stored on the UI
     * thread. A later event replaces it, but vm.init has already used the value it had at that
     * time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRoom(event: FamilyRoomEvent) {
        mFamilyRoomEntity = event.familyRoomEntity
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.cancelCountdown()
        // This matches the register call in initData, so a destroyed page receives no more events.
        EventBus.getDefault().unregister(this)
    }

}
