package com.velrivik.messagecenter.entity

import java.io.Serializable

/**
 * A push as the app reads it: the extra fields of a notification (id, msgType, time, productId,
 * url) with its summary as text. msgType stays -1 when the push has none.
 */
class TBPushMessageBodyEntity : Serializable {
    /**
     * Serializable so it can travel as the intent extra "PUSH_MESSAGE".
     */
    var id: String? = null
    var msgType: Int = -1
    var time: String? = null
    var text: String? = null
    var productId: String? = null
    var url: String? = null
}
