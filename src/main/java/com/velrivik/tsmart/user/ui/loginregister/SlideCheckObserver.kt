package com.velrivik.tsmart.user.ui.loginregister

import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.user.R

/**
 * Result of the slide captcha of the code login: a pass closes the captcha and checks the account
 * (quickLoginCheck); a failure shows it on the captcha, which moves back for another try.
 */
class SlideCheckObserver(private val activity: ActivityVerCodeLoginFist) : Observer<JsonObject?> {
    override fun onChanged(value: JsonObject?) {
        // The captcha is told the outcome first; a null result counts as a failure.
        activity.mSwipeCaptchaDialog.verification(value != null)
        if (value != null) {
            activity.mSwipeCaptchaDialog.dismiss()
            // The account check only runs after a passed captcha.
            activity.vm.quickLoginCheck(activity.findViewById<InputLayoutView>(R.id.input_layout_account).text)
        }
    }
}
