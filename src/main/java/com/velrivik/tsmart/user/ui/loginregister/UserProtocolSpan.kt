/*
 * A clickable text span that opens the user protocol PDF through the owning observer's activity.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.view.View
import com.velrivik.base.view.NoUnderLineSpan

internal class UserProtocolSpan(linkText: String?, isUnderlineText: Boolean, private val owner: QuickLoginCheckObserver) : NoUnderLineSpan(linkText, isUnderlineText) {
    override fun onClick(widget: View) {
        owner.activity.toUserProtocol()
    }

}
