package com.velrivik.messagecenter.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.messagecenter.adapter.MessageCenterAdapter
import com.velrivik.messagecenter.vm.MessageCenterActivityVM
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.messagecenter.R

/**
 * The message centre: a family-messages row and a row a device, each with a dot while it has unread
 * messages; a row opens its message list, "Settings" the push switches. Refreshed on each return.
 */
@Route(path = "/message_center/MessageCenterActivity")
class MessageCenterActivity : BaseListActivity<MessageCenterActivityVM, TBDevice>() {
    /**
     * Device id to unread flag, shared with the adapter and refilled in place so the adapter's
     * reference stays current.
     */
    private val unread = HashMap<String, Boolean>()
    private lateinit var familyRow: View

    override fun getListAdapter(): BaseRvAdapter<*> = MessageCenterAdapter(this, listData, unread)

    override fun initData() {
        setTitle(getString(R.string.message_center_title))
        setRight2Text(getString(R.string.message_center_setting))
        tvRight2.setOnClickListener { startActivity(Intent(this, MessageSettingActivity::class.java)) }
        setCanLoadMore(false)
        // Inflated without a parent, so the layout root's params are dropped; it reuses the device
        // row layout.
        familyRow = layoutInflater.inflate(R.layout.message_center_item_device, null)
        familyRow.findViewById<TextView>(R.id.tv_device_name).setText(R.string.message_center_family_message)
        familyRow.setOnClickListener {
            // 1001 is the family message type, as MessageBean defines it.
            startActivity(Intent(this, MessageListActivity::class.java).putExtra("message_type", 1001))
        }
        addContentHeader(familyRow)
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener { _, position ->
            val device = listData[position]
            startActivity(Intent(this, MessageListActivity::class.java).putExtra("message_type", 1002)
                .putExtra("deviceId", device.deviceId).putExtra("device_name", device.deviceName)
                .putExtra("productId", device.productId))
        }
        vm.isFamilyMessageUnReadLiveData.observe(this, Observer {
            // Null counts as no unread family messages.
            familyRow.findViewById<View>(R.id.v_unread_dot).visibility = if (it == true) View.VISIBLE else View.GONE
        })
        vm.isDeviceMessageUnReadLiveData.observe(this, Observer {
            unread.clear()
            unread.putAll(it)
            listAdapter.notifyDataSetChanged()
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return, so messages read in the list lose their dots here.
        refreshList()
    }
}
