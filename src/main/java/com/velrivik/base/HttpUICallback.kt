/*
 * HTTP callback that posts the parsed object to the optional LiveData on success, or null on
 * failure along with an error for the code and URL. It dismisses the loading dialog in both cases,
 * and postValue lets it run off the main thread.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.DialogUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback

open class HttpUICallback<T>(private val liveData: MutableLiveData<T>? = null) :
    HttpFormatCallback<T>() {

    override fun onSuccess(
        iHttpBaseTask: IHttpBaseTask,
        backObj: T
    ) {
        liveData?.postValue(backObj)
        DialogUtil.dismissLoading()
    }

    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, httpUrl: String) {
        liveData?.postValue(null)
        DialogUtil.dismissLoading()
        CloudErrorDes.showErrorDes(errorCode,httpUrl)
    }
}
