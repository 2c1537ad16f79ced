/*
 * Backs the screen that creates or edits a repair bill. It loads an existing bill, submits new or
 * changed bills together with image files, compresses picked images and finds the current address.
 * Each result arrives on its own LiveData. getAddress runs a two-step chain through
 * AddressLocationListener and AddressGeocodeCallback that ends in getAddressLiveData. The
 * remaining helpers check location services and open the system location and app settings screens.
 */
package com.velrivik.tsmart.user.vm.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.amap.api.services.geocoder.RegeocodeResult
import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.interfaces.TSmartApi

import java.io.File

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 创建/修改维修单vm
 */
class RepairCreateActivityVM:BaseViewModel(){
    /**
     * 图片压缩回调
     */
    val imageCompressLiveData = MutableLiveData<File>()

    /**
     * 维修单详情回调
     */
    val repairBillDetailLiveData = MutableLiveData<RepairBillEntity>()

    /**
     * 维修单创建回调
     */
    val repairBillCreateLiveData = MutableLiveData<JsonObject>()

    /**
     * 维修单修改回调
     */
    val repairBillModifyLiveData = MutableLiveData<JsonObject>()

    /**
     * 地址
     */
    val getAddressLiveData = MutableLiveData<RegeocodeResult?>()

    /**
     * 获取维修单详情
     */
    fun repairBillDetail(id:String){
        showLoading(true)
        TSmartApi.TSmartOther().repairBillDetail(id,object :HttpUICallback<RepairBillEntity>(repairBillDetailLiveData){

        })
    }

    /**
     * 定位并获取当前地址
     */
    fun getAddress(){
        // Each call creates a new listener that holds this view model, so the later geocode result
        // can be posted to getAddressLiveData.
        AMapManager.getInstance().getGPSLocation2(AddressLocationListener(this))
    }

    /**
     * 创建维修单
     */
    fun repairBillCreate(repair:RepairBillEntity,files:List<File>){
        showLoading(true)
        TSmartApi.TSmartOther().repairBillCreate(repair.linkman,repair.phone,
            repair.addr,repair.addrDetail,repair.deviceId,repair.faultDesc,
            repair.notes,files,object :HttpUICallback<JsonObject>(repairBillCreateLiveData){

            })
    }

    /**
     * 修改维修单
     */
    fun repairBillModify(repair:RepairBillEntity,files:List<File>,deleteImageIds:List<String>){
        showLoading(true)
        TSmartApi.TSmartOther().repairBillModify(repair.id,repair.linkman,repair.phone,
            repair.addr,repair.addrDetail,repair.deviceId,repair.faultDesc,
            repair.notes,files,deleteImageIds,object :HttpUICallback<JsonObject>(repairBillModifyLiveData){

            })
    }

    /**
     * 图片压缩
     */
    fun imageCompress(context: Context, file:File){
        // Files no larger than 2048 KB, and paths rejected by ImageCompressPredicate, skip
        // compression, and alpha is not kept. Each success posts one file to
        // imageCompressLiveData. An error posts nothing, so observers hear nothing for that image.
        Luban.with(context).load(file).ignoreBy(2048).setFocusAlpha(false).filter(ImageCompressPredicate)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File) {
                    imageCompressLiveData.postValue(file)
                }

                override fun onError(e: Throwable) {

                }
            }).launch()
    }

    /**
     * 打开位置服务
     */
    fun openLocation(context: Activity){
        // Request code 100 is what the calling activity receives in onActivityResult when the user
        // comes back from the location settings screen.
        context.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),100)
    }

    /**
     * 位置服务是否已开启
     */
    fun isOpenLocation(context: Context):Boolean{
        val locationProviders: String?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A missing LOCATION_MODE setting is read as LOCATION_MODE_OFF, so the method returns
            // false instead of throwing.
            val locationMode: Int = try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                Settings.Secure.LOCATION_MODE_OFF
            }

            locationMode != Settings.Secure.LOCATION_MODE_OFF

        } else {
            // Before KitKat, location counts as on when the allowed-providers string is non-empty;
            // a null or empty value gives false.
            locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * 打开应用详情设置页
     */
    fun starAppSetting(activity: Activity) {
        val packageName = activity.packageName
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: scheme URI points the app-details settings screen at this app instead of a
        // general list.
        intent.data = Uri.parse("package:$packageName")
        activity.startActivity(intent)
    }


}

/**
 * 过滤空路径，不参与压缩
 */
private object ImageCompressPredicate : CompressionPredicate {
    /**
     * Returning false for a null or empty path excludes that path from compression.
     */
    override fun apply(path: String?): Boolean {
        return !TextUtils.isEmpty(path)
    }
}
