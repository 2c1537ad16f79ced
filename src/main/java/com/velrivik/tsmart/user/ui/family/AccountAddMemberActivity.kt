/*
 * Screen that collects a nickname and an email account for a new family member and asks the view
 * model to send an invitation for the family passed in the intent. The activity is the text
 * watcher and focus listener for both input fields: each edit caches both values and updates each
 * field's clear icon, and each focus change updates the icons again. The title bar's right button
 * runs validation and then the view model call. When the view model's live data emits a non-null
 * value, a toast is shown and the screen closes.
 */
package com.velrivik.tsmart.user.ui.family

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Switch

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.AccountAddMemberActivityVM

class AccountAddMemberActivity : BaseActivity<AccountAddMemberActivityVM>(), TextWatcher, View.OnFocusChangeListener {
    /**
     * Copy of the name field, refreshed in afterTextChanged; null until the first edit, which
     * onComplete treats the same as empty.
     */
    private var mMemberName: String? = null
    private var mMemberAccount: String? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_account_add_member
    }

    override fun initData() {
        // The cast is to a non-null type, so it throws if the "family" extra is missing.
        vm.init(intent.getParcelableExtra("family") as FamilyEntity)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_add_member))
        mTitleBar.setRight2Text(getString(R.string.common_complete))
        mTitleBar.tv_right2?.apply {
            setTextColor(ContextCompat.getColor(this@AccountAddMemberActivity, R.color.white))
            TextViewUtils.setTextViewDrawable(this@AccountAddMemberActivity, this, 0, 0, 0, 0)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            // Sends the title button's clicks to onClick, which checks its id before the two
            // delete icons.
            setOnClickListener(this@AccountAddMemberActivity)
        }
    }

    override fun initLiveData() {
        findViewById<AppCompatEditText>(R.id.et_member_name).apply {
            addTextChangedListener(this@AccountAddMemberActivity)
            onFocusChangeListener = this@AccountAddMemberActivity
        }
        findViewById<ImageView>(R.id.image_delete_name).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_member_account).apply {
            addTextChangedListener(this@AccountAddMemberActivity)
            onFocusChangeListener = this@AccountAddMemberActivity
        }
        findViewById<ImageView>(R.id.image_delete_account).setOnClickListener(this)
        // Only a non-null emission counts as success; a null value leaves the screen open.
        vm.accountAddMemberLiveData.observe(this, { value: JsonObject? ->
            value?.let {
                playToast(getString(R.string.user_invitation_sent))
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        if (mTitleBar.tv_right2?.id == id) {
            onComplete()
        } else if (id == R.id.image_delete_name) {
            // setText fires afterTextChanged, which refreshes the cached value and hides this
            // icon.
            findViewById<AppCompatEditText>(R.id.et_member_name).setText("")
        } else if (id == R.id.image_delete_account) {
            findViewById<AppCompatEditText>(R.id.et_member_account).setText("")
        }
    }

    private fun onComplete() {
        // Checks run in this order: nickname, account, email format. Only the first failure is
        // shown.
        if (TextUtils.isEmpty(mMemberName)) {
            playToast(getString(R.string.user_setting_member_nickname))
        } else if (TextUtils.isEmpty(mMemberAccount)) {
            playToast(getString(R.string.user_setting_member_account))
        } else if (!UserVerifyUtil.isEmail(mMemberAccount)) {
            playToast(getString(R.string.user_login_account_format_error))
        } else {
            // The non-null assertions hold because both isEmpty checks returned false, and isEmpty
            // treats null as empty.
            vm.accountAddMember(mMemberName!!, mMemberAccount!!,
                    findViewById<Switch>(R.id.tv_settting_administrator_value).isChecked)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Both fields share this watcher, so it re-reads both fields instead of relying on which one
     * changed.
     */
    override fun afterTextChanged(s: Editable?) {
        findViewById<AppCompatEditText>(R.id.et_member_name).also {
            // The member name is limited to 30 characters
            if (it.editableText.length > 30) {
                // Pasting a 31-character name keeps its first 30 characters. setText runs this
                // method again, and that call takes the else branch.
                val newStr = s.toString()
                it.setText(newStr.substring(0, 30))
                // Puts the cursor at the end of the truncated text.
                findViewById<AppCompatEditText>(R.id.et_member_name).setSelection(30)
                playToast(getString(R.string.common_input_up_limit))
            } else {
                mMemberName = it.text.toString()
                mMemberAccount = findViewById<AppCompatEditText>(R.id.et_member_account).text.toString()
                showClearUI(it, findViewById<ImageView>(R.id.image_delete_name))
                showClearUI(findViewById<AppCompatEditText>(R.id.et_member_account),
                        findViewById(R.id.image_delete_account))
            }
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        showClearUI(findViewById<AppCompatEditText>(R.id.et_member_name),
                findViewById<ImageView>(R.id.image_delete_name))
        showClearUI(findViewById<AppCompatEditText>(R.id.et_member_account),
                findViewById<ImageView>(R.id.image_delete_account))
    }

    private fun showClearUI(et: AppCompatEditText, image: ImageView) {
        et.text?.let {
            // A field's icon shows only while that field has both text and focus. Typing in the
            // name field shows its icon, while the unfocused account field's icon stays hidden. If
            // text is null, the icon keeps its current visibility.
            image.visibility = if (it.isNotEmpty() && et.hasFocus()) View.VISIBLE else View.GONE
        }
    }
}
