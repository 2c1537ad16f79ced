package com.velrivik.tsmart.user.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity

/**
 * 关于: the agreement and privacy-policy pages that ActivityAbout observes (it opens the bundled
 * PDFs on a tap).
 */
class AboutViewModel : BaseViewModel() {

    /**
     * Both are private and handed out as read-only LiveData, so only this view model can change
     * what observers see.
     */
    private val userProtocol = MutableLiveData<List<ProtocolDetailEntity>?>()

    private val privacyPolicy = MutableLiveData<List<ProtocolDetailEntity>?>()

    fun getUserProtocolLiveData(): LiveData<List<ProtocolDetailEntity>?> = userProtocol

    fun getPrivacyPolicyLiveData(): LiveData<List<ProtocolDetailEntity>?> = privacyPolicy
}
