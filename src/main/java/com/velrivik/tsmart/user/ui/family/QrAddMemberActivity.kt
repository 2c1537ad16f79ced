/*
 * Shows a QR code that invites someone into a family. initData reads the member and family
 * entities from intent extras and asks the view model for an invite id. Each id that reaches
 * familyQrCodeGetLiveData is packed with the company id, the inviter's display name and the family
 * name into a share bean. That bean is serialized to JSON, Base64-encoded and drawn as a QR bitmap
 * off the main thread. The refresh button only requests a new id, and the new code arrives through
 * the same observer.
 */
package com.velrivik.tsmart.user.ui.family

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.QRShareCommon
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.QrCodeUtils
import com.velrivik.lib.itv.Base64Util
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.QrAddMemberActivityVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QrAddMemberActivity : BaseActivity<QrAddMemberActivityVM>() {

    private lateinit var mSelfEntity: FamilyMemberEntity
    private lateinit var mFamilyEntity: FamilyEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_qr_add_member
    }

    override fun initData() {
        // The caller must supply the "self" and "family" extras, because onQrCode reads both
        // lateinit fields when an invite id arrives.
        mSelfEntity = intent.getParcelableExtra("self")
        mFamilyEntity = intent.getParcelableExtra("family")
        vm.init(mFamilyEntity)
        vm.familyQrCodeGet()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_qr_add_member))
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)
        // A null invite id is ignored, so the previously shown code stays on screen.
        vm.familyQrCodeGetLiveData.observe(this, Observer { inviteId ->
            if (null != inviteId) {
                onQrCode(inviteId)
            }
        })
    }

    /**
     * Called on the main thread by the observer; only the encoding and bitmap work is moved to a
     * background dispatcher.
     */
    private fun onQrCode(inviteId: String) {
        val qrShareBean = QRShareBean()
        val qrShareCommon = QRShareCommon()
        qrShareCommon.companyId = TSmartEnvironment.getCompanyId()
        qrShareCommon.type = 3
        qrShareBean.common = qrShareCommon
        val qrSharePayload = QRSharePayload()
        qrSharePayload.inviteId = inviteId
        // Prefer the family nickname, then the account's user name, phone or e-mail
        qrSharePayload.inviteName =
            if (!TextUtils.isEmpty(mSelfEntity.nickNameInFamily)) mSelfEntity.nickNameInFamily
            else if (!TextUtils.isEmpty(TSmartApi.TSmartUser()?.loginUser()?.userName)) TSmartApi.TSmartUser()
                ?.loginUser()?.userName
            else if (!TextUtils.isEmpty(TSmartApi.TSmartUser()?.loginUser()?.phone)) TSmartApi.TSmartUser()
                ?.loginUser()?.phone
            else if (TextUtils.isEmpty(TSmartApi.TSmartUser()?.loginUser()?.email)) ""
            else TSmartApi.TSmartUser()?.loginUser()?.email
        // The payload carries both the inviter name and the family name, so the scanner can see
        // who invites them and where.
        qrSharePayload.familyName = mFamilyEntity.familyName
        qrShareBean.payload = qrSharePayload
        // Gson serialization, Base64 encoding and QR generation run on the IO dispatcher so the UI
        // thread is not blocked.
        GlobalScope.launch(Dispatchers.IO) {
            val json = Gson().toJson(qrShareBean)
            val base64QrCode = Base64Util.encodeToString(json.toByteArray())
            // The bitmap is requested at 450 and drawn in the theme's normal text colour, read
            // from this activity's context.
            val bitmapQr = QrCodeUtils.createQRCode(
                base64QrCode,
                450,
                ContextCompat.getColor(this@QrAddMemberActivity, R.color.color_text_normal), 0
            )
            withContext(Dispatchers.Main) {
                // A null bitmap means QR creation failed, so the user gets a toast and the
                // previous image is kept.
                if (null != bitmapQr) {
                    findViewById<ImageView>(R.id.image_qr).setImageBitmap(bitmapQr)
                } else {
                    playToast(getString(R.string.device_text_for_create_share_failure))
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Only fetches a new id; the image is redrawn later by the LiveData observer, not
            // here.
            R.id.tv_refresh -> vm.familyQrCodeGet()
        }
    }
}
