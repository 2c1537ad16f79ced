package com.velrivik.messagecenter.views

import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity

/** Hears a click on a push the app shows. */
interface ITopPushClickListener {
    /**
     * Called with the body of the push the user tapped.
     */
    fun onNotificationClick(message: TBPushMessageBodyEntity)
}
