package com.velrivik.tsmart.user.ui.personalcenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.PersonalCenterVM

import org.greenrobot.eventbus.EventBus

import java.io.File

/**
 * 个人信息 (from the mine tab's header): the avatar (a photo, or an album picture cropped by the
 * system cropper, saved as a JPEG and uploaded), the nickname and logging out. A change is posted
 * as TAG_FOR_UPDATE_USER_INFO for the mine tab.
 */
class ActivityPersonalCenter : BaseActivity<PersonalCenterVM>() {

    companion object {
        /**
         * Distinct codes let onActivityResult tell the camera, album and crop answers apart.
         */
        const val REQUEST_CODE_CAMERA = 1
        const val REQUEST_CODE_ALBUM = 2
        const val REQUEST_CODE_CROP = 3
    }

    /**
     * One fixed cache file; each new avatar overwrites the last before upload.
     */
    private val avatarPath by lazy { File(cacheDir, "avatar.jpg").path }

    override fun getCenterLayoutId(): Int = R.layout.user_activity_personal_center

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_info)
        findViewById<View>(R.id.iv_head).setOnClickListener(this)
        findViewById<View>(R.id.ll_nickname).setOnClickListener(this)
        findViewById<View>(R.id.tv_logout).setOnClickListener(this)
    }

    override fun initData() {
        vm.getSelfInfo()
    }

    override fun initLiveData() {
        vm.refreshSelfInfoLiveData.observe(this) { it?.let { show(it) } }
        vm.modifyNicknameResult.observe(this) {
            if (it != null) changed()
        }
        vm.saveFileResult.observe(this) {
            // The avatar is uploaded only after the bitmap was saved to avatarPath.
            if (it == true) vm.modifyAvatar(avatarPath)
        }
        vm.modifyAvatarResult.observe(this) {
            if (it != null) changed()
        }
        vm.logoutResult.observe(this) {
            if (it != null) {
                // Closes all screens before starting the login so the login is not closed with
                // them.
                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance().startLoginActivity(this, null)
            }
        }
    }

    private fun show(user: TBUser) {
        findViewById<TextView>(R.id.tv_nickname).text = user.userName
        Glide.with(this).load(user.appUserInfo?.headImgUrl)
            .apply(RequestOptions.placeholderOf(R.drawable.personal_headdefault_image1))
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.iv_head))
    }

    private fun changed() {
        playToast(R.string.common_modify_success)
        // Reloads the shown info and tells the mine tab to refresh its header.
        vm.getSelfInfo()
        val event = XgEvent()
        event.action = Constant.TAG_FOR_UPDATE_USER_INFO
        EventBus.getDefault().post(event)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_head -> {
                val sheet = DialogCommonBottomEntity()
                sheet.setContentText1(getString(R.string.user_personal_take_photo))
                sheet.setContentClick1 {
                    DialogUtil.dismissDialog()
                    // The camera opens only after the permission is granted, in
                    // onPermissionsSuccess; a refusal opens the app settings.
                    permissionsManager?.requestPermissions(REQUEST_CODE_CAMERA, this, Manifest.permission.CAMERA)
                }
                sheet.setContentText2(getString(R.string.user_personal_album))
                sheet.setContentClick2 {
                    DialogUtil.dismissDialog()
                    // The album picker is opened without asking for a permission first.
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_ALBUM)
                }
                DialogUtil.showCommonBottomDialog(this, sheet)
            }
            R.id.ll_nickname -> {
                val input = DialogCommonEntity()
                input.title = getString(R.string.user_personal_nickname)
                input.input = findViewById<TextView>(R.id.tv_nickname).text.toString()
                input.leftBtnText = getString(R.string.common_string_cancel)
                input.rightBtnText = getString(R.string.common_text_confirm)
                input.inputClick = object : DialogCommonEntity.OnInputClickListener {
                    override fun onLeft(obj: Any?) {
                        DialogUtil.dismissDialog()
                    }

                    override fun onRight(obj: Any?) {
                        DialogUtil.dismissDialog()
                        // Leading and trailing spaces are removed before the nickname is sent.
                        vm.modifyNikeName(obj.toString().trim())
                    }
                }
                DialogUtil.showCommonInputDialog(this, input)
            }
            R.id.tv_logout -> vm.logOut()
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        // Only the camera asks for a permission on this screen, so requestCode is not checked.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA)
    }

    override fun onPermissionsFailure(requestCode: Int) {
        vm.starAppSetting(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera, album or crop leaves the avatar unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Without an output file the camera returns just a thumbnail bitmap under "data"; a
            // missing one is passed on as null.
            REQUEST_CODE_CAMERA -> vm.saveFile(avatarPath, data?.extras?.get("data") as? Bitmap)
            REQUEST_CODE_ALBUM -> vm.crop(this, data?.data)
            // The cropped picture is read back from vm.mUriTempFile and saved to avatarPath.
            REQUEST_CODE_CROP -> vm.saveFile(avatarPath, BitmapFactory.decodeFile(vm.mUriTempFile?.path))
        }
    }
}
