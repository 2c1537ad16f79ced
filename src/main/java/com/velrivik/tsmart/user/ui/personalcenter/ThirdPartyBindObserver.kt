package com.velrivik.tsmart.user.ui.personalcenter

import androidx.lifecycle.Observer
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

/**
 * Result of binding the third-party identity to an account: signed in, the login and binding
 * screens close and home opens.
 */
class ThirdPartyBindObserver(private val activity: ActivityBindThirdAccountSecond) : Observer<TBUser?> {
    override fun onChanged(value: TBUser?) {
        // A null user leaves every screen as it is.
        if (value != null) {
            // Login and the first bind step close before home opens, so back from home cannot
            // reach them.
            ActivityManager.getManager().CloseActivity(ActivityLogin::class.java)
            ActivityManager.getManager().CloseActivity(ActivityBindThirdAccountFirst::class.java)
            RouterRuler.getInstance().startHomeActivity(activity)
            activity.playToast(activity.getString(R.string.user_login_success))
        }
    }
}
