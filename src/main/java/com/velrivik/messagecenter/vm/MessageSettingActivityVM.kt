/*
 * Reads and sets message notification switches. The switch map goes to
 * getMessageSwitchStatusLiveData. familySwitch sends switch 2, and its reply goes to
 * familySwitchLiveData.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.interfaces.TSmartApi

class MessageSettingActivityVM : BaseViewModel() {
    val getMessageSwitchStatusLiveData = MutableLiveData<Map<String, Int>>()
    val familySwitchLiveData = MutableLiveData<JsonObject>()

    fun getMessageSwitchStatus() {
        TSmartApi.TSmartMessage().getMessageSwitch(object : HttpUICallback<Map<String, Int>>(getMessageSwitchStatusLiveData) {})
    }

    fun familySwitch(status: Boolean) {
        showLoading(true)
        // The Boolean is inverted on the wire: true sends 0 and false sends 1.
        TSmartApi.TSmartMessage()
            .setMessageSwitch(2, if (status) 0 else 1, object : HttpUICallback<JsonObject>(familySwitchLiveData) {})
    }
}
