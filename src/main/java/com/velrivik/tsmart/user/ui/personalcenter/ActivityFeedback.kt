/*
 * Runs the feedback form, where the user picks a problem type, gives a contact and text of up to
 * 200 characters, and submits it through FeedBackVM. Submitting takes two steps through the view
 * model. The submit click sends the trimmed inputs to checkButtonClickable. Only when
 * canButtonClick then emits true is the feedback sent with feedBack. A non-null feedbackResult
 * shows a toast and closes the screen. The launch extras decide whether the device row and its
 * radio button are shown.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.text.Editable
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.CommonTextWatcher
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.FeedBackVM
import kotlinx.android.synthetic.main.user_activity_feedback.*

/**
 * 意见反馈
 */
@Route(path = "/user/ActivityFeedback")
class ActivityFeedback : BaseActivity<FeedBackVM>() {

    /** 设备ID */
    private var mDeviceId: String = ""

    /** 是否是设备问题反馈 */
    private var isDevice: Boolean = false

    override fun getCenterLayoutId(): Int = R.layout.user_activity_feedback

    override fun initUi() {
        mTitleBar.setRight1Drawable(0)
        mTitleBar.setRight2Drawable(0)
        mTitleBar.setTitleText(getString(R.string.user_personal_feedback))
        mTitleBar.tv_right1?.run {
            setPadding(0, 0, 0, 0)
            // TextView filters also apply to text set in code, so a submit label longer than six
            // characters is cut down when it is assigned below.
            filters = arrayOf(InputFilter.LengthFilter(6))
            setBackgroundResource(R.drawable.selector_common_small_btn)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(this@ActivityFeedback, R.color.selector_text_button_white))
            setOnClickListener(this@ActivityFeedback)
            text = getString(R.string.user_personal_feedback_commit)
        }
        tv_contact_way.setOnClickListener(this)
        edt_feedback.addTextChangedListener(object : CommonTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                s?.let {
                    // Text over the limit is cut to its first 200 characters and the cursor moves
                    // to the end. The setText call runs this watcher again with exactly 200
                    // characters, so the branch does not repeat and the counter is refreshed. For
                    // example, pasting 250 characters leaves 200 and shows "200/200".
                    if (edt_feedback.editableText.length > 200) {
                        edt_feedback.setText(s.toString().substring(0, 200))
                        edt_feedback.setSelection(200)
                        playToast(getString(R.string.common_input_up_limit))
                    }
                    tv_num.text = edt_feedback.text.length.toString().plus("/").plus("200")
                }
            }
        })
        //联系方式
        val loginUser = TSmartApi.TSmartUser()?.loginUser()
        // The phone is used first, and the email only when the phone is null or empty. With no
        // logged-in user the field gets null.
        et_contact_way.setText(if (loginUser?.phone.isNullOrEmpty()) loginUser?.email else loginUser?.phone)
    }

    override fun initData() {
        intent.extras?.run {
            // A missing isDevice extra reads as false, so the device row stays hidden.
            isDevice = getBoolean("isDevice")
            mDeviceId = getString("deviceId", "")
        }
        // The lookup runs even for general feedback. An unknown device or a null result gives an
        // empty name.
        val deviceName = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(mDeviceId)?.deviceName ?: ""
        if (isDevice) {
            tv_device_type_bg.visibility = View.VISIBLE
            tv_device_type.visibility = View.VISIBLE
            tv_device_type.text = deviceName
            btn_device_problem.visibility = View.VISIBLE
            // Pre-checking this button makes device feedback submit type 1 unless the user picks
            // another option.
            btn_device_problem.isChecked = true
        } else {
            tv_device_type_bg.visibility = View.GONE
            tv_device_type.visibility = View.GONE
            btn_device_problem.visibility = View.GONE
        }
    }

    override fun initLiveData() {
        vm.feedbackResult.observe(this, Observer {
            // Only a non-null result counts as success. A null emission leaves the screen open.
            if (it != null) {
                playToast(R.string.common_commit_success)
                finish()
            }
        })
        vm.canButtonClick.observe(this, Observer {
            if (it == true) {
                // The app sends 1 for device problems and 2 for app problems. Every other case,
                // including no checked button (-1), sends 3.
                val type = when (radioGroup.checkedRadioButtonId) {
                    R.id.btn_device_problem -> 1
                    R.id.btn_app_problem -> 2
                    else -> 3
                }
                vm.feedBack(type, mDeviceId, et_contact_way.text.toString().trim(), edt_feedback.text.toString().trim())
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right1 -> {
                // This only asks the view model to validate. The actual send happens later in the
                // canButtonClick observer.
                vm.checkButtonClickable(et_contact_way.text.toString().trim(), edt_feedback.text.toString().trim())
            }
            R.id.tv_contact_way -> {
                et_contact_way.requestFocus()
            }
        }
    }
}
