/*
 * Tracks whether there are unread messages for the family and for each device on the message
 * center screen. loadListData starts two independent request chains: the family check, and a
 * device list fetch. When the device list arrives, each device gets its own one-message query.
 * Replies from those queries collect in mUnReadMap under each device's deviceId. Once the map has
 * as many entries as the list had devices, it is posted to isDeviceMessageUnReadLiveData. The
 * family result goes alone to isFamilyMessageUnReadLiveData, with no wait on the devices.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.MessageEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class MessageCenterActivityVM : BaseListViewModel<TBDevice>() {
    val mUnReadMap = HashMap<String, Boolean>()
    val isFamilyMessageUnReadLiveData = MutableLiveData<Boolean>()
    val isDeviceMessageUnReadLiveData = MutableLiveData<HashMap<String, Boolean>>()
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // listData is handed to the callback's constructor, and super.onSuccess runs before any
        // per-device query starts.
        TSmartApi.TSmartDevice()?.deviceAll(object : HttpPageUICallback<TBDevice>(listData) {
            override fun onSuccess(
                iHttpBaseTask: IHttpBaseTask?,
                totalData: Int,
                data: MutableList<TBDevice>
            ) {
                super.onSuccess(iHttpBaseTask, totalData, data)
                // Clearing first keeps entries from an earlier load out of the count, so the map
                // cannot look complete too early. For example, three old entries plus a new list
                // of three would otherwise pass the size check on the first reply.
                mUnReadMap.clear()
                data.forEach { device ->
                    isDeviceMessageUnRead(data.size, device)
                }

            }
        })
        // This runs on every load, whatever the pageIndex. It does not wait for the device reply.
        isFamilyMessageUnRead()
    }

    private fun isFamilyMessageUnRead() {
        // Asks for page 1 with a page size of 1, passing 0 where the list screen passes null. One
        // item is enough to say whether any message exists.
        TSmartApi.TSmartMessage()?.familyMessageList(null, 1, 1, 0,
            object : HttpPageUICallback<MessageEntity>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<MessageEntity>
                ) {
                    super.onSuccess(iHttpBaseTask, totalData, data)
                    isFamilyMessageUnReadLiveData.postValue(data.isNotEmpty())
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errorCode: Int,
                    errorMessage: String
                ) {
                    super.onFailure(iHttpBaseTask, errorCode, errorMessage)
                    // Failure posts false, so the observer gets a value either way.
                    isFamilyMessageUnReadLiveData.postValue(false)
                }
            })
    }

    /**
     * size exists only so the callbacks can tell when every device has answered, to post the map.
     */
    private fun isDeviceMessageUnRead(size: Int, bean: TBDevice) {
        // The callback keeps its own bean, so each reply is stored under the right deviceId
        // whatever order the replies come back in.
        TSmartApi.TSmartMessage()?.deviceMessageList(bean.deviceId,
            1, 1, 0, object : HttpPageUICallback<MessageEntity>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<MessageEntity>
                ) {
                    super.onSuccess(iHttpBaseTask, totalData, data)
                    mUnReadMap[bean.deviceId] = data.isNotEmpty()
                    // The map is posted once every device has answered, in whatever order the
                    // replies arrive. If the list is empty, nothing is posted.
                    if (mUnReadMap.size == size) {
                        isDeviceMessageUnReadLiveData.postValue(mUnReadMap)
                    }
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errorCode: Int,
                    errorMessage: String
                ) {
                    super.onFailure(iHttpBaseTask, errorCode, errorMessage)
                    // A failed device counts as having nothing unread, but it still adds an entry.
                    // That way one failure does not stop the map being posted. With devices a, b
                    // and c where b fails, the map {a=true, b=false, c=false} is posted after the
                    // third reply.
                    mUnReadMap[bean.deviceId] = false
                    if (mUnReadMap.size == size) {
                        isDeviceMessageUnReadLiveData.postValue(mUnReadMap)
                    }
                }
            })
    }
}
