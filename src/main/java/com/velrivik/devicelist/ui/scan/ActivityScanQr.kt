/*
 * Scans a QR code from the camera or from a gallery image, decodes it and opens the screen that
 * the code's type and fields call for. Camera results arrive through onResultCallback. Gallery
 * results take a longer path: the storage-permission dialogs, then selectPhoto, onActivityResult
 * and getRealFilePath, then parsePhoto on a worker thread, then handleQrCode. Both paths end in
 * handleResult, which takes the text after the first '?', Base64-decodes it, parses it into a
 * QRShareBean, checks the company id and dispatches on the bean's type. The family entity comes
 * from a sticky EventBus event, and the capture helper must be given every lifecycle and touch
 * call.
 */
package com.velrivik.devicelist.ui.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.king.zxing.CaptureHelper
import com.king.zxing.DecodeFormatManager
import com.king.zxing.OnCaptureCallback
import com.king.zxing.ViewfinderView
import com.king.zxing.util.CodeUtils
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Base64Util
import com.velrivik.tsmart.utils.Languages

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ARouter registers the activity under this path, so other modules open it by path rather than by
 * class.
 */
@Route(path = "/device_list/ActivityScanQr")
class ActivityScanQr : BaseActivity<BaseViewModel>(), OnCaptureCallback {

    /**
     * Built in initScan, which runs from initUi. onResume, onPause, onDestroy and onTouchEvent
     * dereference it, so initUi must run before them or the lateinit access throws.
     */
    private lateinit var mCaptureHelper: CaptureHelper

    /**
     * Set only by onFamilyChange. handleResult checks isInitialized before calling addDevice, so
     * the honeycomb branch there always has a family.
     */
    private lateinit var mFamilyEntity: FamilyEntity

    companion object {
        /**
         * 请求权限的code
         */
        private const val REQUEST_CODE_SELECT_PHOTO = 100
        /**
         * Request codes passed to permissionsManager and matched again in onPermissionsSuccess and
         * onPermissionsFailure.
         */
        private const val PERMISSION_REQUEST_STORAGE = 101
        private const val PERMISSION_REQUEST_CODE_CAMERA = 102
    }


    /**
     * Optional product from the "product" extra. When present, addDevice rejects codes whose
     * productId differs from its id.
     */
    private var mTBProduct: TBProduct? = null
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scan_qr
    }

    override fun initData() {
        // Registered here and unregistered in onDestroy. Because onFamilyChange is sticky, the
        // last FamilyEvent posted before this screen opened is delivered right away.
        EventBus.getDefault().register(this)
        mTBProduct = intent.getParcelableExtra<TBProduct?>("product")
        // Bottom dialog shown before storage is first requested. Its only button asks for the
        // permission and closes the dialog.
        storagePermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_file_permission)
            titleColor = ContextCompat.getColor(this@ActivityScanQr, R.color.color_text_normal)
            msg = getString(R.string.user_file_permission_tip)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityScanQr, R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_STORAGE, this@ActivityScanQr, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                DialogUtil.dismissDialog()
            }
        }
        // Dialog for an earlier refusal: cancel just closes it, confirm closes it and opens this
        // app's system settings page.
        permissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_file_permission2)
            titleColor = ContextCompat.getColor(this@ActivityScanQr, R.color.color_text_normal)
            msg = getString(R.string.user_file_permission_tip2)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityScanQr, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                starAppSetting(this@ActivityScanQr)
            }
        }

    }

    override fun initUi() {
        hintViewTop()
        // Pushes the title below the status bar. The cast assumes the title's parent is a
        // ConstraintLayout.
        findViewById<TextView>(R.id.text_title).layoutParams.apply {
            (this as ConstraintLayout.LayoutParams).topMargin = statusBarHeight.toInt()
        }
        initScan()
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        when (requestCode) {
            PERMISSION_REQUEST_STORAGE -> {
                selectPhoto()
                // The flag is set to false after any storage answer, so a later tap on the album
                // with the permission still denied shows the settings dialog instead of the
                // request dialog.
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
            }

            PERMISSION_REQUEST_CODE_CAMERA -> {
                // Records that the camera permission has been asked, under the same scheme as the
                // storage flag.
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            }
        }

    }

    override fun onPermissionsFailure(requestCode: Int) {
        when (requestCode) {
            PERMISSION_REQUEST_STORAGE -> {
                playToast(getString(R.string.net_permission_file))
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
            }
            PERMISSION_REQUEST_CODE_CAMERA -> {
                playToast(getString(R.string.net_not_permission_camera))
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            }
        }

    }

    private fun initScan() {
        // For Arabic the hint under the viewfinder is cleared; every other language shows the scan
        // hint.
        if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
            findViewById<ViewfinderView>(R.id.viewfinderView).setLabelText("")
        } else {
            findViewById<ViewfinderView>(R.id.viewfinderView).setLabelText(
                getString(R.string.net_scan_qr_hint)
            )
        }
        // Redraws the viewfinder so the new label text appears at once.
        findViewById<ViewfinderView>(R.id.viewfinderView).invalidate()
        mCaptureHelper = CaptureHelper(
            /* activity = */ this,
            /* previewView = */ findViewById<SurfaceView>(R.id.surfaceView),
            /* viewfinderView = */ findViewById<ViewfinderView>(R.id.viewfinderView),
            /* ivFlash = */ null
        ).apply {
            setOnCaptureCallback(this@ActivityScanQr)
            // onCreate is called on the helper before its options are set through the chained
            // builder calls.
            onCreate()
            // Vibrates and beeps on a hit, decodes QR formats only, and stops after one result
            // instead of scanning continuously.
            vibrate(true)
                .fullScreenScan(true)// 是否全屏扫码 默认为false  设为true则不会在屏幕中间画一个框，则识别区域为全屏
                .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
                .playBeep(true)
                .continuousScan(false)
        }
    }

    override fun initLiveData() {
        // Both views report to onClick below.
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_photo_album).setOnClickListener(this)
    }

    override fun onClick(clickView: View) {
        super.onClick(clickView)
        when (clickView.id) {
            R.id.image_back -> {
                onBackPressed()
            }
            R.id.tv_photo_album -> {
                // A denied permission with no rationale means it was either never asked or refused
                // for good. The stored flag, true by default, tells these apart: true shows the
                // request dialog, false shows the settings dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) && ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", true)) {
                        DialogUtil.showCommonTipBottomDialog(
                            this, storagePermissionEntity
                        )
                    } else {
                        DialogUtil.showCommonTipDialog(this, permissionEntity)
                    }
                    return
                }
                // A rationale means the user refused once, so the settings dialog is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    DialogUtil.showCommonTipDialog(
                        this, permissionEntity
                    )
                }else{
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        DialogUtil.showCommonTipBottomDialog(
                            this, storagePermissionEntity
                        )
                    }else{
                        // The permission is already granted here. Requesting it with the storage
                        // code leads onPermissionsSuccess to open the picker.
                        permissionsManager?.requestPermissions(
                            PERMISSION_REQUEST_STORAGE, this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                }


            }
        }
    }

    override fun onResume() {
        super.onResume()
        mCaptureHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        mCaptureHelper.onPause()
    }

    /**
     * Returning true tells CaptureHelper that the result was handled here.
     */
    override fun onResultCallback(result: String?): Boolean {
        handleResult(result)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        mCaptureHelper.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The touch is passed to CaptureHelper first, then to the default handling.
        mCaptureHelper.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    private fun selectPhoto() {
        // Image picking needs mounted external storage; otherwise a toast is shown and nothing
        // opens.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            playToast(getString(R.string.net_scan_sd_card_unavailable))
            return
        }
        val innerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        innerIntent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        startActivityForResult(innerIntent, REQUEST_CODE_SELECT_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            // Cancelling the picker closes the whole scanner. Any other result code, or OK with
            // null data, does nothing.
            if (resultCode == RESULT_CANCELED) { //cancle
                finish()
            } else if (resultCode == RESULT_OK && data != null) { //select picture success
                val path = getRealFilePath(this, data.data)
                if (path.isNullOrEmpty()) {
                    playToast(getString(R.string.net_scan_get_file_path_fail))
                } else {
                    parsePhoto(path)
                }

            }
        }
    }

    /**
     * Reads the file path from the DATA column of the picked content URI. If the resolver returns
     * no cursor it falls back to uri.path. An empty cursor or a missing column yields null, which
     * the caller reports with a toast.
     */
    private fun getRealFilePath(c: Context, uri: Uri?): String? {
        var data: String? = null
        if (null == uri) return null
        val cursor = c.contentResolver.query(
            uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null
        )
        if (null == cursor) data = uri.path
        else {
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            if (cursor.moveToFirst() && index >= 0) data = cursor.getString(index)
            cursor.close()
        }
        return data
    }

    private fun parsePhoto(path: String) {
        // Decoding a file runs on a new plain thread, one per call. The result is posted back to
        // the UI thread because handleQrCode starts activities.
        asyncThread(Runnable {
            val result = CodeUtils.parseQRCode(path)
            runOnUiThread { handleQrCode(result) }
        })
    }

    private fun asyncThread(runnable: Runnable) {
        val thread = Thread(runnable)
        thread.start()
    }

    internal fun handleQrCode(text: String?) {
        // A photo with no readable code reports the photo-format message rather than raw text.
        if (text.isNullOrEmpty()) {
            scanFail(getString(R.string.net_scan_photo_format_error))
        } else {
            handleResult(text)
        }
    }

    /**
     * The QR content is either a Base64 payload or a link whose query part carries it.
     */
    private fun handleResult(result: String?) {
        // Only the text after the first '?' is kept: "a?b?c" becomes "b?c", while text without '?'
        // is used whole. A null result goes to scanFail(null).
        var temp = result?.let {
            if (it.contains("?")) {
                val index = it.indexOf("?") + 1
                it.substring(index)
            } else {
                it
            }
        } ?: return scanFail(result)
        if (!Base64Util.isBase64(temp)) {
            return scanFail(result)
        }
        val decode = Base64Util.decode(temp)
        // The decoded bytes become a String in the platform default charset.
        temp = String(decode)
        // isJson only checks the outer braces; Gson does the real parsing.
        if (!isJson(temp)) {
            return scanFail(result)
        }
        val bean = Gson().fromJson(temp, QRShareBean::class.java)
        // Codes made for another company are treated as failures.
        if (bean == null || bean.common.companyId != TSmartEnvironment.getCompanyId()) {
            return scanFail(result)
        }
        // Type 1 shares a device and needs a family whose userType is 0 or 3. Any other userType,
        // or no family yet, posts the no-permission event and closes. Types 2 and 3 need an
        // inviteId and open ActivityScanSuccess, leaving this screen open. Type 4 closes and posts
        // the loading event with the product id.
        when (bean.common.type) {
            1 -> {
                if (::mFamilyEntity.isInitialized) {
                    if(mFamilyEntity.userType == 0 ){
                        addDevice(bean)
                    }else if (mFamilyEntity.userType == 3){
                        addDevice(bean)
                    }else{
                        val eventFamilyChange = XgEvent()
                        eventFamilyChange.action = "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS"
                        EventBus.getDefault().post(eventFamilyChange)
                        finish()
                    }
                }else{
                    val eventFamilyChange = XgEvent()
                    eventFamilyChange.action = "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS"
                    EventBus.getDefault().post(eventFamilyChange)
                    finish()
                }

            }
            2, 3 -> {
                if (bean.payload?.inviteId.isNullOrEmpty()) {
                    scanFail(result)
                } else {
                    val intent = Intent(this, ActivityScanSuccess::class.java).apply {
                        putExtra("qr", bean)
                    }
                    startActivity(intent)
                }
            }
            4 -> {
                finish()
                val event = XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
                event.objArg = bean.payload.productId
                EventBus.getDefault().post(event)
            }
            else -> scanFail(result)
        }
    }

    /**
     * If the screen was opened for a product, the code must be for that product. lineType then
     * picks the flow: 0 for net setup, 1 or 2 for honeycomb binding with the family and bean, 6
     * for BLE with id, code and MAC. Any other value just closes.
     */
    private fun addDevice(bean: QRShareBean) {
        mTBProduct?.let {
            if (bean.payload.productId != mTBProduct?.id) {
                scanFail(getString(R.string.net_scan_qr_type_failure))
                return
            }
        }
        when (bean.payload.lineType) {
            0 -> {
                RouterRuler.getInstance().startNetFirstActivity(this, bean.payload.productId)
                finish()
            }
            1, 2 -> {
                RouterRuler.getInstance().startHoneycombBindActivity(this, mFamilyEntity, bean)
                finish()
            }
            6 -> {
                RouterRuler.getInstance().startBleFirstActivity(
                    this, bean.payload.productId, bean.payload.productCode, bean.payload.mac
                )
                finish()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Opens the failure screen with the raw text or a message. This activity stays open behind it.
     */
    private fun scanFail(result: String? = null) {
        RouterRuler.getInstance().startScanFailActivity(this, result, null, null)
    }

    /**
     * Sticky and delivered on the main thread, so the field is written on the same thread that
     * reads it in handleResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
    }

    private fun isJson(str: String?): Boolean {
        if (str == null) {
            return false
        }
        val trimmedString = str.trim()
        // Example: "  {\"a\":1}  " trims to a string that starts with '{' and ends with '}', so it
        // returns true.
        if (trimmedString.substring(0, 1) == "{") {
            if (trimmedString.substring(trimmedString.length - 1) == "}") {
                return true
            }
        }
        return false
    }

    private fun starAppSetting(activity: Activity) {
        // Opens the system app-details page for this package, where the user can grant the
        // permission by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.parse("package:" + activity.packageName)
        intent.data = uri
        activity.startActivity(intent)
    }

    /**
     * Both dialogs are built in initData, which must run before any album tap reads them.
     */
    private lateinit var permissionEntity: DialogCommonEntity
    private lateinit var storagePermissionEntity: DialogCommonEntity
}
