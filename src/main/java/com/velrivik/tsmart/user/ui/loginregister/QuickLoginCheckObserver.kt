package com.velrivik.tsmart.user.ui.loginregister

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R

/**
 * Result of the account check of the code login: 0 (registered) sends the code at once; 200110
 * (not registered) asks the user to accept the agreement and privacy policy first, whose sure
 * button sends the code.
 */
class QuickLoginCheckObserver(val activity: ActivityVerCodeLoginFist) : Observer<Int?> {
    override fun onChanged(value: Int?) {
        // quickLoginCheck leaves the loading dialog on after a pass.
        DialogUtil.dismissLoading()
        // Other codes only close the loading dialog.
        when (value) {
            // Uses the account in the field at the moment the check answers.
            0 -> activity.vm.getSmsCode(activity.findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.createQuickLoginType())
            200110 -> {
                val protocol = activity.getString(R.string.user_login_top_title_hint_protocol)
                val privacy = activity.getString(R.string.user_login_top_title_hint_privacy)
                // The agreement and privacy phrases in the text are coloured garnet and made
                // clickable, each span holding this observer.
                activity.mPopForCommonRemind.initPopShow(activity.mOnPopClickListener,
                    activity.getString(R.string.user_login_unregistered_title),
                    TextViewUtils.matcherSearchTitle(ContextCompat.getColor(activity, R.color.color_text_garnet),
                        activity.getString(R.string.user_login_unregistered_content), true, arrayOf(protocol, privacy),
                        arrayOf<NoUnderLineSpan>(UserProtocolSpan(protocol, false, this), PrivacyPolicySpan(privacy, false, this))))
            }
        }
    }
}
