package com.velrivik.tsmart.user.ui.personalcenter

import android.view.View
import com.velrivik.base.utils.DialogUtil

/**
 * Cancel of the "bind anyway" tip: closes it and leaves the account unbound.
 */
object ThirdAccountCancelClick : View.OnClickListener {
    override fun onClick(v: View?) {
        // A single shared listener; it only dismisses the dialog DialogUtil holds.
        DialogUtil.dismissDialog()
    }
}
