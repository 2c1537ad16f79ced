/*
 * Paged HTTP callback that posts the received list to the optional LiveData on success and null on
 * failure, so observers can tell the two apart. It dismisses the loading dialog in both cases, and
 * a failure also shows an error for the code and URL.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.DialogUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpPageDataCallback

open class HttpPageUICallback<T>(private val liveData: MutableLiveData<MutableList<T>>? = null) :
    HttpPageDataCallback<T>() {
    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, httpUrl: String) {
        liveData?.postValue(null)
        DialogUtil.dismissLoading()
        CloudErrorDes.showErrorDes(errorCode, httpUrl)
    }

    override fun onSuccess(
        iHttpBaseTask: IHttpBaseTask?,
        totalData: Int,
        data: MutableList<T>
    ) {
        liveData?.postValue(data)
        DialogUtil.dismissLoading()
    }
}
