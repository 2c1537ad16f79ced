/*
 * Shows one family member's avatar, masked display name and account, and turns on renaming, an
 * administrator switch and removal depending on how the family's userType and the member's
 * userType compare. initData builds two reusable dialog configurations, reads the "family" and
 * "member" extras and passes the member to the view model, which then holds the member entity read
 * everywhere else. Rename, role change and removal go through the view model. Its three LiveData
 * results write back into that entity, redraw through updateUI, and set RESULT_OK so the caller
 * knows something changed. initLiveData attaches the input listener to the entity created in
 * initData, so initData has to run first.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.FamilyMemberActivityVM

import androidx.lifecycle.Observer

/**
 * Shows a family member and lets the current user rename, promote or remove them.
 */
class FamilyMemberActivity : BaseActivity<FamilyMemberActivityVM>() {

    /**
     * Family the member belongs to. updateUI compares its userType with the member's userType to
     * decide which controls are editable.
     */
    private lateinit var mFamilyEntity: FamilyEntity
    /**
     * Reused configuration for the rename input dialog. onClick refills its input with the current
     * display name before each show.
     */
    private lateinit var mEditMemberNameEntity: DialogCommonEntity
    /**
     * Reused removal confirmation sheet. Its second entry sends the actual remove request.
     */
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_family_menber
    }

    override fun initData() {
        mEditMemberNameEntity = DialogCommonEntity()
        // With both flags off, the rename dialog closes only through its buttons, where onLeft or
        // onRight dismisses it.
        mEditMemberNameEntity.cancelable = false
        mEditMemberNameEntity.canceledOnTouchOutside = false
        mEditMemberNameEntity.title = getString(R.string.user_edit_member_name)
        mEditMemberNameEntity.inputHint = getString(R.string.user_edit_member_name_hint)
        mEditMemberNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditMemberNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditMemberNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditMemberNameEntity.rightBtnText = getString(R.string.common_text_confirm)
        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.setContentText1(getString(R.string.user_remove_menber_hint))
        mDialogCommonBottomEntity.setContentText2(getString(R.string.user_confirm_remove_menber))
        mDialogCommonBottomEntity.setContentColor2(ContextCompat.getColor(this, R.color.color_text_red))
        mDialogCommonBottomEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sheet is dismissed before the request starts. The activity closes only when
                // removeMemberLiveData delivers a non-null result.
                DialogUtil.dismissDialog()
                vm.removeMember()
            }
        })
        mDialogCommonBottomEntity.setCancelClick {
            DialogUtil.dismissDialog()
        }
        // The cast throws if the extra is missing or of another type, so callers must always pass
        // both "family" and "member".
        mFamilyEntity = intent.getParcelableExtra<Parcelable>("family") as FamilyEntity
        // From here on, the member is always read back through vm.mFamilyMemberEntity rather than
        // from the intent.
        vm.init(intent.getParcelableExtra("member") as FamilyMemberEntity)
        updateUI(vm.mFamilyMemberEntity)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_family_member))
    }

    private fun updateUI(familyMemberEntity: FamilyMemberEntity) {
        // The display name is the first non-empty value among nickname, userName, phone and email,
        // or empty if all of them are empty. For example, an empty nickname and userName with
        // phone "123" gives "123".
        var userName = ""
        if (!TextUtils.isEmpty(familyMemberEntity.nickNameInFamily)) {
            userName = familyMemberEntity.nickNameInFamily
        } else if (!TextUtils.isEmpty(familyMemberEntity.userName)) {
            userName = familyMemberEntity.userName
        } else if (!TextUtils.isEmpty(familyMemberEntity.phone)) {
            userName = familyMemberEntity.phone
        } else if (!TextUtils.isEmpty(familyMemberEntity.email)) {
            userName = familyMemberEntity.email
        }
        // The name is masked and forced left-to-right, so an account value such as a phone number
        // keeps its order in right-to-left locales.
        findViewById<TextView>(R.id.tv_user_name_value)
                .text = TranslateUtils.forceL2R(UserVerifyUtil.accountMask(userName))
        //Head portrait
        Glide.with(this).load(familyMemberEntity.headImgUrl)
                .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
                .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
                .apply(RequestOptions.circleCropTransform())
                .into(findViewById<ImageView>(R.id.image_head_portrait))
        //Phone or email
        findViewById<TextView>(R.id.tv_account_value)
                .text = TranslateUtils.forceL2R(UserVerifyUtil.accountMask(
                        familyMemberEntity.phone ?: familyMemberEntity.email))
        // Each part of the chain is null-safe, so with no logged-in user this is null and the
        // comparison below decides by the member's userId alone.
        val currentUserId = TSmartApi.TSmartUser()?.loginUser()?.userId
        val rightRes: Int
        // The user is viewing their own entry: the name is editable and shows an arrow, but the
        // administrator switch and removal are hidden.
        if (currentUserId == familyMemberEntity.userId) {
            rightRes = R.drawable.personal_right_icon
            findViewById<TextView>(R.id.tv_user_name).isEnabled = true
            findViewById<TextView>(R.id.tv_settting_administrator).visibility = View.GONE
            findViewById<Switch>(R.id.tv_settting_administrator_value).visibility = View.GONE
            findViewById<TextView>(R.id.tv_remove_menber).visibility = View.GONE
        } else {
            // A member with userType 0 or 3 is read-only when the family userType is 0. Here is an
            // example: family type 0 with member type 1 fails this test and the next one, so it
            // reaches the full-control branch with the switch unchecked.
            if ((mFamilyEntity.userType == 0) &&
                    (familyMemberEntity.userType == 0 ||
                            familyMemberEntity.userType == 3)) {
                rightRes = 0
                findViewById<TextView>(R.id.tv_user_name).isEnabled = false
                findViewById<TextView>(R.id.tv_settting_administrator).visibility = View.GONE
                findViewById<Switch>(R.id.tv_settting_administrator_value).visibility = View.GONE
                findViewById<TextView>(R.id.tv_remove_menber).visibility = View.GONE
            } else if (mFamilyEntity.userType == 1 || familyMemberEntity.userType == 2) {
                rightRes = 0
                findViewById<TextView>(R.id.tv_user_name).isEnabled = false
                findViewById<TextView>(R.id.tv_settting_administrator).visibility = View.GONE
                findViewById<Switch>(R.id.tv_settting_administrator_value).visibility = View.GONE
                findViewById<TextView>(R.id.tv_remove_menber).visibility = View.GONE
            } else {
                // Full control: the name is editable, and the switch and removal are visible. The
                // switch is checked exactly when the member's userType is 0.
                rightRes = R.drawable.personal_right_icon
                findViewById<TextView>(R.id.tv_user_name).isEnabled = true
                findViewById<TextView>(R.id.tv_settting_administrator).visibility = View.VISIBLE
                findViewById<Switch>(R.id.tv_settting_administrator_value).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_remove_menber).visibility = View.VISIBLE
                (findViewById<Switch>(R.id.tv_settting_administrator_value))
                        .isChecked = familyMemberEntity.userType == 0
            }
        }
        // rightRes decides whether the name row shows the arrow. A value of 0 clears the drawable.
        TextViewUtils.setTextViewDrawable(this, findViewById(R.id.tv_user_name_value),
                0, 0, rightRes, 0)
    }

    override fun initLiveData() {
        // Both clicks reach this activity's onClick, which dispatches on the view id.
        findViewById<TextView>(R.id.tv_user_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_remove_menber).setOnClickListener(this)
        mEditMemberNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(data: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(data: Any?) {
                // A blank or whitespace-only name keeps the dialog open and sends nothing. The
                // untrimmed text is what gets sent.
                if (("$data").trim().isNotEmpty()) {
                    vm.editMemberName("$data")
                    DialogUtil.dismissDialog()
                }
            }
        }
        findViewById<Switch>(R.id.tv_settting_administrator_value)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Only presses count, so the programmatic isChecked changes made in
                        // updateUI and in the failure reset below do not send a new request.
                        if (buttonView!!.isPressed) {
                            vm.setUserType(isChecked)
                        }
                    }
                })
        //Edit nick name
        vm.editMemberNameLiveData.observe(this, Observer<String> {
            if (null != it) {
                // The local entity is updated before redrawing, so the name shown and the prefill
                // for the next rename both use the new nickname.
                vm.mFamilyMemberEntity.nickNameInFamily = it
                updateUI(vm.mFamilyMemberEntity)
                playToast(getString(R.string.common_modify_success))
                setResult(Activity.RESULT_OK)
            }
        })
        //Set user type
        vm.setUserTypeLiveData.observe(this, Observer<Boolean> {
            if (null != it) {
                // A checked switch maps to 0 and an unchecked one to 1, which is the same rule
                // updateUI uses to check the switch.
                vm.mFamilyMemberEntity.userType = if (it) 0 else 1
                setResult(Activity.RESULT_OK)
            } else {
                // A null result means the request failed; the switch is reset to the type the
                // member still holds locally (checked when it is 0).
                findViewById<Switch>(R.id.tv_settting_administrator_value)
                        .isChecked = vm.mFamilyMemberEntity.userType == 0
            }
        })
        //Remove member
        vm.removeMemberLiveData.observe(this, Observer<JsonObject> {
            if (null != it) {
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                playToast(getString(R.string.user_remove_menber_success))
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_user_name -> {
                // The dialog is prefilled using the same fallback order as updateUI, but without
                // masking.
                mEditMemberNameEntity.input = if (!TextUtils.isEmpty(vm.mFamilyMemberEntity.nickNameInFamily)) {
                    vm.mFamilyMemberEntity.nickNameInFamily
                } else if (!TextUtils.isEmpty(vm.mFamilyMemberEntity.userName)) {
                    vm.mFamilyMemberEntity.userName
                } else if (!TextUtils.isEmpty(vm.mFamilyMemberEntity.phone)) {
                    vm.mFamilyMemberEntity.phone
                } else if (!TextUtils.isEmpty(vm.mFamilyMemberEntity.email)) {
                    vm.mFamilyMemberEntity.email
                } else {
                    ""
                }
                DialogUtil.showCommonInputDialog(this, mEditMemberNameEntity)
            }
            R.id.tv_remove_menber -> {
                DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any dialog DialogUtil is still showing is closed when the activity is destroyed.
        DialogUtil.dismissDialog()
    }
}
