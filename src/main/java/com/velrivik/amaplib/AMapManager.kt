/*
 * A process-wide singleton wraps AMap positioning and reverse geocoding together with the platform
 * LocationManager and Geocoder. init must run first: it stores the context and sets up a one-shot,
 * high-accuracy AMapLocationClient, whose callback reports to whichever listener getGPSLocation2
 * stored last. Reverse geocoding goes through getPositionInfo, and the Locale-based getAddress
 * falls back to it when the platform Geocoder finds nothing. getGPSLocation reads the GPS provider
 * directly and detaches after its first answer.
 */
package com.velrivik.amaplib

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.velrivik.tsmart.utils.Languages

import java.io.IOException
import java.util.Locale

import kotlin.LazyThreadSafetyMode
import com.velrivik.tsmart.utils.AppLanguageUtils
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AMapManager {

    companion object {
        /**
         * The getter is renamed so the property's generated JVM getter does not clash with the
         * explicit getInstance() below.
         */
        @get:JvmName("instanceLazy")
        val instance: AMapManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AMapManager() }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Only getGPSLocation2 assigns this, and the client callback built in init reads it, so
     * getGPSLocation2 must run before the client reports a result.
     */
    private lateinit var mAAMapLocationListener2 : AAMapLocationListener
    private lateinit var mLocationClient : AMapLocationClient

    private lateinit var mContext: Context

    fun init(context: Context){
        mContext = context
        mLocationClient = AMapLocationClient(context.applicationContext)
        // Error code 0 is success, and a null location maps to -1 and goes to onFailure. On
        // success both onLocation forms are called, so a listener can implement either one.
        val aMapLocationListener = AMapLocationListener { aMapLocation ->
            if ((aMapLocation?.errorCode?:-1) == 0){
                //可在其中解析aMapLocation获取相应内容。
                mAAMapLocationListener2.onLocation(aMapLocation!!.latitude,aMapLocation.longitude)
                mAAMapLocationListener2.onLocation(aMapLocation)
            }else{
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                mAAMapLocationListener2.onFailure()
            }
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(aMapLocationListener)
//初始化定位参数
        val mLocationOption = AMapLocationClientOption()
//设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
//获取一次定位结果：
//该方法默认为false。
        mLocationOption.isOnceLocation = true
//设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
    }

    /**
     * 通过经纬度获取街道等信息
     */
    fun getPositionInfo(
        language: Locale,
        lng: Double,
        lat: Double,
        callback: AMapHttpCallback<RegeocodeResult>
    ) {
        val settings= ServiceSettings.getInstance()
        // Only a locale whose language code matches Languages.CHINESE gives "zh-CN", and every
        // other locale gives "en", so Locale.FRENCH requests English. The value is set on the
        // shared ServiceSettings, so later AMap searches use it too.
        val lang=  if (language.language == Languages.CHINESE.language){
            "zh-CN"
        }else{
            "en"
        }
        settings.setLanguage(lang)
        // LatLonPoint takes latitude first, while this method receives lng before lat.
        val latLonPoint = LatLonPoint(lat,lng)
        // The query searches within 100 meters of the point, and the coordinates are marked as
        // GeocodeSearch.GPS type.
        val query = RegeocodeQuery(latLonPoint,100f,GeocodeSearch.GPS)
        // Each call uses its own GeocodeSearch, so overlapping requests each reach their own
        // callback.
        val search = GeocodeSearch(mContext.applicationContext)
        search.setOnGeocodeSearchListener(object :
            GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
                // Only code 1000 with a non-null result counts as success. Any other code is
                // passed on with a fixed message.
                if (code == 1000 && result != null) {
                    callback.onSuccess(result)
                } else
                    callback.onFailure(code,"No information found")
            }

            // This class never requests forward geocoding, so this callback stays empty.
            override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {

            }
        })
        search.getFromLocationAsyn(query)

    }


    /** Reverse geocoding by AMap in the app's language (callers that hold an AMap location). */
    fun getAddress(lat: Double, lng: Double, callback: AMapHttpCallback<RegeocodeResult>) {
        // This overload takes lat before lng, and it swaps them to match getPositionInfo's
        // parameter order.
        getPositionInfo(AppLanguageUtils.getAppLanguage(), lng, lat, callback)
    }

    fun getAddress(
        language: Locale,
        lnt: Double,
        lat: Double,
        callback: AMapHttpCallback<Address>
    ) {
        // Before init this returns without calling the callback.
        if (::mContext.isInitialized) {
            // Geocoder lookups block, so they run on the IO dispatcher. Callbacks therefore arrive
            // off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // At most one address is requested, so only the first match is ever used.
                    val addressList = Geocoder(mContext, language).getFromLocation(lat, lnt, 1)
                    if (addressList.isNotEmpty()) {
                        callback.onSuccess(addressList[0])
                    } else {
                        // When the platform Geocoder returns an empty list, AMap's reverse
                        // geocoding is tried and its result is converted to an Address.
                        getPositionInfo(language,lnt,lat,object : AMapHttpCallback<RegeocodeResult>{
                            override fun onSuccess(t: RegeocodeResult?) {
                                if (t != null){
                                    // Latitude and longitude come from the query point, not from
                                    // the matched address. Province maps to adminArea, city to
                                    // locality, district to subLocality and township to
                                    // thoroughfare.
                                    val address = Address(language)
                                    address.latitude = t.regeocodeQuery.point.latitude
                                    address.longitude = t.regeocodeQuery.point.longitude
                                    address.countryName = t.regeocodeAddress.country
                                    address.adminArea = t.regeocodeAddress.province
                                    address.locality = t.regeocodeAddress.city
                                    address.subLocality = t.regeocodeAddress.district
                                    address.thoroughfare = t.regeocodeAddress.township
                                    callback.onSuccess(address)
                                }else
                                    callback.onFailure(-1, "No information found")
                            }

                            // AMap's error code is kept, but its message is replaced.
                            override fun onFailure(code: Int, msg: String) {
                                callback.onFailure(code,"No information found")
                            }
                        })
                    }
                } catch (e: IOException) {
                    // An IOException from Geocoder is reported as code -1, and AMap is not tried
                    // in that case.
                    e.printStackTrace()
                    callback.onFailure(-1, "No information found")
                }
            }
        }
    }

    fun getGPSLocation(listener: AAMapLocationListener){
        // Before init nothing happens. Without fine location permission the listener gets
        // onFailure.
        if (::mContext.isInitialized){
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                // If no LocationManager is available, the listener gets no callback at all.
                val locationManager = (mContext.getSystemService(Context.LOCATION_SERVICE)) as? LocationManager
                locationManager?.let{
                    // Updates come from GPS only, at most every 3000 ms and after 100 m of
                    // movement. The first fix or a disabled provider answers the caller and
                    // removes the listener.
                    it.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        3000,
                        100f,
                        object : LocationListener {
                            override fun onLocationChanged(location: Location?) {
                                // Removing the listener first makes the request one-shot, so later
                                // fixes never reach the caller.
                                it.removeUpdates(this)
                                // A null location is reported as 0.0, 0.0 rather than as a
                                // failure.
                                listener.onLocation(location?.latitude?:0.0,location?.longitude?:0.0)
                            }

                            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                            }

                            override fun onProviderEnabled(provider: String?) {
                            }

                            override fun onProviderDisabled(provider: String?) {
                                it.removeUpdates(this)
                                listener.onFailure()
                            }

                        })
                }
            }else
                listener.onFailure()
        }
    }

    fun getGPSLocation2(listener: AAMapLocationListener){
        // The listener is stored before the checks, so a new call replaces the listener of any
        // pending request. Only the latest caller hears the result.
        mAAMapLocationListener2 = listener
        if (::mContext.isInitialized){
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
               // Because init set isOnceLocation, each start yields a single result through the
               // callback built in init.
               mLocationClient.startLocation()
            }else
                mAAMapLocationListener2.onFailure()
        }
    }

    /** BleThirdActivity's form of getGPSLocation2. */
    fun startLocation(context: Context, listener: AAMapLocationListener) = getGPSLocation2(listener)

    /** Each form is optional: listeners take the coordinates or AMap's whole location. */
    interface AAMapLocationListener{
        // The empty default bodies let a listener override only the forms it needs. getGPSLocation
        // calls only the coordinate form.
        fun onLocation(latitude : Double,longitude : Double) {}
        fun onLocation(location: AMapLocation) {}
        fun onFailure() {}
    }
}
