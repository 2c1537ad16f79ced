/*
 * Serves one message list screen for either family or device messages, as picked in init. init
 * sets the page size to 20, stores the type and device id, and at once marks every message of that
 * kind as read. loadListData picks the device or family fetch by type. Both fetches feed
 * onSuccessGetMessages, which turns each MessageEntity into a MessageBean, puts the newest first
 * and posts the page to listData. Deletes show loading, post deleteResult, and then either reload
 * page 1 or show the error as a toast. init has to run before loading, because messageType starts
 * at 1001 and mDeviceId at null.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.tsmart.cloud.entity.MessageEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.comparisons.compareValues

class MessageListActivityVM : BaseListViewModel<MessageBean>() {
    private var mDeviceId: String? = null
    /**
     * The same pattern formats times that are missing and parses times for sorting, so every time
     * in the list must match it.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    // 1001: family messages, 1002: device messages
    private var messageType = 1001
    var deleteResult = MutableLiveData<Boolean>()
    var messageAllReadLiveData = MutableLiveData<JsonObject>()
    /**
     * A type other than 1001 or 1002 matches neither branch. In that case nothing is marked read,
     * and loadListData fetches nothing.
     */
    fun init(type: Int, deviceId: String?) {
        pageSize = 20
        messageType = type
        mDeviceId = deviceId
        when (messageType) {
            1002 -> deviceMessageAllRead()
            1001 -> familyMessageAllRead()
        }
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        when (messageType) {
            1002 -> getDeviceMessage(pageIndex)
            1001 -> getFamilyMessage(pageIndex)
        }
    }

    private fun getDeviceMessage(pageIndex: Int) {
        TSmartApi.TSmartMessage()?.deviceMessageList(
            mDeviceId,
            pageIndex, pageSize, null, object : HttpPageUICallback<MessageEntity>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<MessageEntity>
                ) {
                    super.onSuccess(iHttpBaseTask, totalData, data)
                    // total takes the server's overall count before the page is posted.
                    total = totalData
                    onSuccessGetMessages(data, pageIndex)
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errorCode: Int,
                    errorMessage: String
                ) {
                    super.onFailure(iHttpBaseTask, errorCode, errorMessage)
                    // Failure posts null, the same value an empty page gives in
                    // onSuccessGetMessages.
                    listData.postValue(null)
                }
            })
    }

    private fun getFamilyMessage(pageIndex: Int) {
        // The first argument is null here, where the device fetch passes mDeviceId.
        TSmartApi.TSmartMessage()?.familyMessageList(
            null,
            pageIndex, pageSize, null, object : HttpPageUICallback<MessageEntity>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<MessageEntity>
                ) {
                    super.onSuccess(iHttpBaseTask, totalData, data)
                    total = totalData
                    onSuccessGetMessages(data, pageIndex)
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errorCode: Int,
                    errorMessage: String
                ) {
                    super.onFailure(iHttpBaseTask, errorCode, errorMessage)
                    listData.postValue(null)
                }
            })
    }

    private fun onSuccessGetMessages(data: MutableList<MessageEntity>?, pageIndex: Int) {
        // A null or empty page posts null, not an empty list.
        if (data.isNullOrEmpty()) {
            listData.postValue(null)
            return
        }
        val messages = mutableListOf<MessageBean>()
        data.apply {
            for (ss in 0 until this.size) {
                val message = MessageBean()
                message.content = this[ss].content
                message.id = this[ss].id
                message.isRead = this[ss].isRead
                // A missing time is filled with the current moment in sdf's format, so the sort
                // below always has a string to parse.
                message.time = this[ss].time ?: sdf.format(Date())
                message.title = this[ss].title
                message.text = this[ss].text
                message.url = this[ss].url
                message.messageType = messageType
                // Loading page 1, including the reload after a delete, always turns selection off.
                if (pageIndex == 1) {
                    message.canSelect = false
                } else {
                    //优先获取当前页面第一条数据的能否选择状态
                    message.canSelect = listData.value?.get(0)?.canSelect ?: false
                }
                // Each new item starts unselected, whatever canSelect is.
                message.setSelect(false)
                messages.add(message)
            }
        }
        // The comparator puts o2 before o1, so later times come first: 12:00:00 sorts ahead of
        // 10:00:00. The sort only orders the items within this page.
        if (messages.size > 1) {
            messages.sortWith { o1, o2 ->
                compareValues(
                    sdf.parse(o2.time)!!.time,
                    sdf.parse(o1.time)!!.time
                )
            }
        }
        // Only the items of the current page are posted here.
        listData.postValue(messages)
    }

    fun deleteDeviceMessage(ids: String) {
        showLoading(true)
        // ids is passed through as one string, exactly as the caller built it.
        TSmartApi.TSmartMessage()?.deviceMessageDelete(ids, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(iHttpBaseTask, t)
                onSuccessDeleteMessage()
            }

            override fun onFailure(
                iHttpBaseTask: IHttpBaseTask?,
                errorCode: Int,
                errorMessage: String
            ) {
                super.onFailure(iHttpBaseTask, errorCode, errorMessage)
                onFailureDeleteMessage(errorMessage)
            }
        })
    }

    fun deleteFamilyMessage(ids: String) {
        showLoading(true)
        TSmartApi.TSmartMessage()?.familyMessageDelete(ids, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(iHttpBaseTask, t)
                onSuccessDeleteMessage()
            }

            override fun onFailure(
                iHttpBaseTask: IHttpBaseTask?,
                errorCode: Int,
                errorMessage: String
            ) {
                super.onFailure(iHttpBaseTask, errorCode, errorMessage)
                onFailureDeleteMessage(errorMessage)
            }
        })
    }

    /**
     * After a delete succeeds the list restarts from page 1, which also resets selection.
     */
    fun onSuccessDeleteMessage() {
        deleteResult.postValue(true)
        loadListData(1)
    }

    fun onFailureDeleteMessage(errorMessage: String?) {
        deleteResult.postValue(false)
        // The toast appears only when there is a message. deleteResult is posted either way.
        errorMessage?.let {
            showToast(it)
        }
    }

    private fun deviceMessageAllRead() {
        // The reply is routed into messageAllReadLiveData through the callback's constructor.
        // Nothing else is done with it here.
        TSmartApi.TSmartMessage()?.deviceMessageAllReaded(
            mDeviceId,
            object : HttpUICallback<JsonObject>(messageAllReadLiveData) {})
    }

    private fun familyMessageAllRead() {
        TSmartApi.TSmartMessage()?.familyMessageAllReaded(
            null,
            object : HttpUICallback<JsonObject>(messageAllReadLiveData) {})
    }
}
