package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.FamilyLocationActivityVM

import org.greenrobot.eventbus.EventBus

/**
 * @des 家庭位置：显示家庭坐标（或定位）所在地址，可搜索地点后保存
 */
@Route(path = RouterRuler.ROUTER_PATH_FAMILY_LOCATION_ACTIVITY)
class FamilyLocationActivity : BaseActivity<FamilyLocationActivityVM>() {
    private lateinit var mFamilyEntity: FamilyEntity

    override fun getCenterLayoutId(): Int = R.layout.user_activity_family_location

    override fun initData() {
        // The "family" extra is required; opening this screen without it throws here.
        mFamilyEntity = intent.getParcelableExtra("family")!!
        vm.getLocation(mFamilyEntity)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_family_location))
        findViewById<View>(R.id.tv_search).setOnClickListener(this)
        findViewById<View>(R.id.btn_save).setOnClickListener(this)
    }

    override fun initLiveData() {
        // A null address still fills the field below, with the raw coordinates instead of a place
        // name.
        vm.getAddressLiveData.observe(this, Observer<Address?> { address ->
            if (address == null) {
                playToast(getString(R.string.user_location_failed))
            }
            findViewById<TextView>(R.id.tv_location_value).text = address?.let {
                // Null parts are skipped and the rest joined by single spaces, e.g. country,
                // province and city with no street.
                listOfNotNull(it.countryName, it.adminArea, it.locality, it.subLocality, it.thoroughfare).joinToString(" ")
            } ?: "${mFamilyEntity.latotide ?: ""} ${mFamilyEntity.longitude ?: ""}"
        })
        vm.setFamilyLocationLiveData.observe(this, Observer {
            if (it != null) {
                val event = XgEvent()
                // Posted only after a successful save; RESULT_OK then tells the opener the
                // location changed.
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE"
                EventBus.getDefault().post(event)
                playToast(getString(R.string.common_save_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_search -> startActivityForResult(Intent(this, LocationSearchActivity::class.java), REQUEST_CODE_SEARCH)
            // Saving needs both coordinates non-empty; otherwise the same failure toast as a
            // failed lookup is shown.
            R.id.btn_save -> if (!mFamilyEntity.latotide.isNullOrEmpty() && !mFamilyEntity.longitude.isNullOrEmpty())
                vm.setFamilyLocation(mFamilyEntity)
            else playToast(getString(R.string.user_location_failed))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
            // A picked place only updates the coordinates and the shown address; nothing is saved
            // until the save button is pressed. A result without a point keeps the old
            // coordinates.
            data?.getParcelableExtra<PoiItem>("search")?.latLonPoint?.let {
                mFamilyEntity.latotide = it.latitude.toString()
                mFamilyEntity.longitude = it.longitude.toString()
                vm.getAddress(it.latitude, it.longitude)
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_SEARCH = 100
    }
}
