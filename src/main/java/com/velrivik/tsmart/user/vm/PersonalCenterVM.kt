/*
 * Backs the personal-center screen. Reading the cached login user, changing the avatar or
 * nickname, refreshing the profile and logging out each call the TSmartUser API with an
 * HttpUICallback built around one of the LiveData fields, which the screen observes for results.
 * crop starts the system cropper and keeps its output location in mUriTempFile for the activity's
 * REQUEST_CODE_CROP result. saveFile writes a bitmap through FileUtil.
 */
package com.velrivik.tsmart.user.vm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter
import com.velrivik.tsmart.user.utils.FileUtil

/**
 * @Description 个人中心业务类
 */
class PersonalCenterVM : BaseViewModel() {

    val modifyAvatarResult = MutableLiveData<String>()

    val modifyNicknameResult = MutableLiveData<JsonObject>()

    val refreshSelfInfoLiveData = MutableLiveData<TBUser>()

    var saveFileResult = MutableLiveData<Boolean>()

    var logoutResult = MutableLiveData<JsonObject>()

    /**
     * Set by crop to the file the cropper writes into; it stays null until crop has run.
     */
    var mUriTempFile:Uri? = null

    private val loginDataMutable = MutableLiveData<TBUser>()

    /**
     * 获取登录信息
     */
    fun getLoginData() {
        // Assigns with value rather than postValue, so this must be called on the main thread.
        loginDataMutable.value = TSmartApi.TSmartUser()?.loginUser() as TBUser
    }

    /**
     * 获取登录缓存信息结果回调接口
     */
    val loginDataResult: LiveData<TBUser>
        get() = loginDataMutable



    /**
     * 修改头像
     */
    fun modifyAvatar(imgPath: String){
        showLoading(true)
        // If TSmartUser() returns null, no request is made, though loading has already been shown.
        TSmartApi.TSmartUser()?.modifyAvatar(imgPath,object : HttpUICallback<String>(modifyAvatarResult) {

        })
    }

    /**
     * 修改昵称
     */
    fun modifyNikeName(nickname:String){
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyNickname(nickname,object : HttpUICallback<JsonObject>(modifyNicknameResult) {

        })
    }

    fun getSelfInfo(){
        // Unlike the other calls, this refresh shows no loading indicator.
        TSmartApi.TSmartUser()?.refreshUserInfo(object : HttpUICallback<TBUser>(refreshSelfInfoLiveData){

        })
    }

    fun logOut()
    {
        showLoading(true)
        TSmartApi.TSmartUser()?.userLogout(object : HttpUICallback<JsonObject>(logoutResult) {

        })
    }


    fun crop(activity: Activity,uri:Uri?) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        // 授权应用读写 Uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("crop", "true")
        // 设置宽高比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        // 设置裁剪图片宽高
        intent.putExtra("outputX", 250)
        intent.putExtra("outputY", 250)

        intent.putExtra("outputFormat", "JPEG")
        intent.putExtra("noFaceDetection", true)
        // The file name is fixed, so each crop overwrites the last one. The URI is stored before
        // the activity starts so the result handler can read it.
        mUriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/small.jpg")
        //将剪切的图片保存到目标Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTempFile)
        // Replaces the "JPEG" string set above with the enum's name, which is also "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())

        activity.startActivityForResult(intent, ActivityPersonalCenter.REQUEST_CODE_CROP)
    }

    fun saveFile(fileName:String,mBitmap: Bitmap?){
        // A null bitmap is skipped, and saveFileResult then receives no value.
        if (mBitmap != null){
            FileUtil.save(fileName, mBitmap,saveFileResult)
        }
    }

    fun starAppSetting(activity: Activity){
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" URI selects this app's own details page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }
}
