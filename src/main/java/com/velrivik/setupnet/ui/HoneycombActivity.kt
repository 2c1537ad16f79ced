/*
 * This is the entry page for adding a lite device: a button leads to QR scanning, gated by the
 * camera permission. If the permission is denied, a bottom dialog built in initData explains it
 * first, and its agree button makes the permission request. Both paths use
 * PERMISSION_REQUEST_CODE_CAMERA, so a success opens the scanner with the product and closes this
 * page, while a failure shows a toast. The product must arrive in the "product" extra.
 */
package com.velrivik.setupnet.ui

import android.Manifest
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.setupnet.R

/**
 * 给lite设备配网的页面
 *
 */
@Route(path = "/setupnet/HoneycombActivity")
class HoneycombActivity : BaseActivity<BaseViewModel>() {

    /**
     * Read from the required "product" extra and handed to the QR scanner on success.
     */
    private lateinit var mTBProduct: TBProduct

    companion object {
        /**
         * Each permission callback compares against this code, so results for other requests are
         * ignored.
         */
        private const val PERMISSION_REQUEST_CODE_CAMERA = 100
    }

    /**
     * 相机权限申请entity
     */
    private lateinit var cameraPermissionEntity: DialogCommonEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_honeycomb
    }

    override fun initData() {
        // Throws if the "product" extra is missing.
        mTBProduct = intent.getParcelableExtra("product")!!

        cameraPermissionEntity = DialogCommonEntity()
        cameraPermissionEntity.title = getString(R.string.user_camera_permission)
        cameraPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        cameraPermissionEntity.msg = getString(R.string.user_camera_permission_tip)
        cameraPermissionEntity.msgGravity = Gravity.CENTER
        cameraPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        cameraPermissionEntity.leftBtnText = getString(R.string.user_agree)
        cameraPermissionEntity.leftTextColorRes = R.color.color_text_garnet
        // Agreeing in the dialog starts the real permission request and closes the dialog. The
        // result comes back through onPermissionsSuccess or onPermissionsFailure.
        cameraPermissionEntity.leftClick = View.OnClickListener {
            permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_CAMERA, this, Manifest.permission.CAMERA)
            DialogUtil.dismissDialog()
        }
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.tv_scan_qr).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_scan_qr -> {
                // PERMISSION_DENIED also covers a permission that was never asked for, so the
                // explanation dialog is shown before the first request.
                if (ContextCompat.checkSelfPermission(this@HoneycombActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                } else {
                    // This path uses the same request code as the dialog, so the same callbacks
                    // below handle its result.
                    permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_CAMERA, this, Manifest.permission.CAMERA)
                }
            }
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            RouterRuler.getInstance().startScanQRActivity(this, mTBProduct)
            // The page finishes after starting the scanner, so going back skips it.
            this.finish()
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            playToast(getString(R.string.net_not_permission_camera))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog that DialogUtil still shows, so it does not outlive the activity.
        DialogUtil.dismissDialog()
    }
}
