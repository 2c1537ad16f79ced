/*
 * Shows a paged list of messages of one of two kinds, chosen by the launching intent, and lets the
 * user pick several and delete them. The base list class supplies listData, listAdapter, pageIndex
 * and the refreshing recycler. This activity passes the type and device id to vm, then observes
 * vm's list, read-all and delete results. A title-bar action toggles an edit mode that shows a
 * footer with select-all and delete. Selection lives on each MessageBean (canSelect, select) and
 * in selectCount, which must be kept in step with listData, and resetUI returns the title action,
 * footer and counts to their default state.
 */
package com.velrivik.messagecenter.ui

import android.text.InputFilter
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.view.xrecycler.XRecyclerView
import com.velrivik.messagecenter.adapter.MessageListAdapter
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.messagecenter.vm.MessageListActivityVM
import com.velrivik.tsmart.messagecenter.R
import java.util.Locale

class MessageListActivity : BaseListActivity<MessageListActivityVM, MessageBean>() {
    // 1001: family messages, 1002: device messages
    private var messageType: Int = 0
    /**
     * Count of items in listData with select set. It is recounted on each item tap, set directly
     * by select-all and zeroed by resetUI, and delete is refused while it is zero.
     */
    private var selectCount: Int = 0
    override fun initUi() {
        super.initUi()
        setRight2Text(this.getString(R.string.list_text_delete))
        setRight2Image(0)
        tvRight2.setPadding(0, 0, DensityUtil.dip2px(this, 17f), 0)
        // Caps the title action's text at six characters; the title below is capped at 20
        // characters and 200 dp wide.
        tvRight2.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(6)
        )
        tvRight2.visibility=View.GONE
        tvTitle.filters= arrayOf<InputFilter>(
            InputFilter.LengthFilter(20)
        )
        tvTitle.maxWidth = DensityUtil.dip2px(this, 200f)
        // The footer holding select-all and delete is added once and stays hidden until edit mode
        // is entered.
        addContentFooter(layoutInflater.inflate(R.layout.message_center_footer_for_delete_message,null))
        flContentFooter.visibility=View.GONE
        findViewById<TextView>(R.id.tv_delete_message_on_footer).text= String.format(
            Locale.ENGLISH,
            getString(R.string.list_text_delete_with_count), 0)
        addEmptyView(R.layout.message_center_list_empty_fragment)
    }

    override fun initData() {
        // The type falls back to 1001 when the extra is absent, and vm receives it together with a
        // device id that may be null.
        messageType = intent.getIntExtra("message_type",1001)
        vm.init(messageType,intent.getStringExtra("deviceId"))
        // Any type other than 1001 or 1002 leaves the title as it was.
        when(messageType){
            1001->{
                setTitle(getString(R.string.message_center_family_message))
            }
            1002->{
                setTitle(intent.getStringExtra("device_name")?:"")
            }
        }
        // Called after vm.init, so vm already has the type and device id when the list is
        // refreshed.
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        tvRight2.setOnClickListener(this)
        // Flips the tapped item's flag, then recounts every item from scratch. The label switches
        // to unselect-all only when all items are selected: with 3 items and 2 selected, it reads
        // select-all and delete shows 2.
        listAdapter.setOnRvViewInItemClickListener({ _, position ->
            listData[position].select=!listData[position].select
            listAdapter.updateList(listData)
            selectCount=0
            listData.forEach {
                if (it.select){
                    selectCount++
                }
            }
            if (selectCount<listData.size){
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text=getString(R.string.device_text_for_select_all)
            }else if (selectCount==listData.size){
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text=getString(R.string.device_text_for_unselect_all)
            }
            findViewById<TextView>(R.id.tv_delete_message_on_footer).text= String.format(
                Locale.ENGLISH,
                getString(R.string.list_text_delete_with_count), selectCount)
        },R.id.tv_message_select)
        findViewById<TextView>(R.id.tv_delete_message_on_footer).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select_all_message_on_footer).setOnClickListener(this)
        // An empty or null list resets the selection state and hides the title action, since there
        // is nothing to edit.
        vm.getListData().observe(this,{
            if (it == null || it.isEmpty()) {
                resetUI()
                tvRight2.visibility=View.GONE
            } else {
                tvRight2.visibility=View.VISIBLE
            }
        })
        // Observed with an empty body.
        vm.messageAllReadLiveData.observe(this, Observer { })
        // On success, every local item is cleared, not just the selected ones, and the screen
        // returns to its default state.
        vm.deleteResult.observe(this,{
            if (it!=null&&it){
                listData.clear()
                listAdapter.notifyDataSetChanged()
                resetUI()
                playToast(getString(R.string.message_center_delete_message_success))
            }
        })
        xrvListContentContainer.setLoadingListener(object : XRecyclerView.LoadingListener {

            // A refresh goes back to page 1 and leaves edit mode before loading.
            override fun onRefresh() {
                pageIndex = 1
                resetUI()
                vm.loadListData(pageIndex)
            }

            // Load-more only advances the page, so the current selection is kept.
            override fun onLoadMore() {
                pageIndex++
                vm.loadListData(pageIndex)
            }
        })
    }

    /**
     * Sets the empty-view text by type and restores the labels, the zero count and the hidden
     * footer. It does not clear the items' flags, so the cancel path clears them first.
     */
    private fun resetUI(){
        when(messageType){
            1001->{
                findViewById<TextView>(R.id.tv_not_message).text=getString(R.string.message_center_no_family_message)
            }
            1002->{
                findViewById<TextView>(R.id.tv_not_message).text=getString(R.string.message_center_no_device_message)
            }
        }
        findViewById<TextView>(R.id.tv_select_all_message_on_footer).text=getString(R.string.device_text_for_select_all)
        tvRight2.text=getString(R.string.list_text_delete)
        findViewById<TextView>(R.id.tv_delete_message_on_footer).text= String.format(Locale.ENGLISH,
                getString(R.string.list_text_delete_with_count), 0)
        selectCount=0
        flContentFooter.visibility=View.GONE
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        // The adapter also receives the productId extra from the intent.
        return MessageListAdapter(this, listData,intent.getStringExtra("productId"))
    }



    override fun onClick(v: View?) {
        super.onClick(v)
        // Edit mode is read from the footer's visibility. Entering it makes every item selectable,
        // and leaving it clears both flags before resetting.
        if (v==tvRight2){
            if (flContentFooter.visibility==View.GONE){
                flContentFooter.visibility=View.VISIBLE
                tvRight2.text=getString(R.string.common_string_cancel)
                listData.forEach {
                    it.canSelect=true
                }
            }else if (flContentFooter.visibility==View.VISIBLE){
                listData.forEach {
                    it.canSelect=false
                    it.select=false
                }
                resetUI()
            }
        }else if (v==findViewById<TextView>(R.id.tv_select_all_message_on_footer)){
            // The direction is chosen by comparing the label's current text with the string
            // resources, so the label itself holds the select-all state.
            if ( findViewById<TextView>(R.id.tv_select_all_message_on_footer).text==getString(R.string.device_text_for_select_all)){
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text=getString(R.string.device_text_for_unselect_all)
                listData.forEach {
                    it.select=true
                }
                selectCount=listData.size
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text= String.format(
                    Locale.ENGLISH,
                    getString(R.string.list_text_delete_with_count), listData.size)
            }else if ( findViewById<TextView>(R.id.tv_select_all_message_on_footer).text==getString(R.string.device_text_for_unselect_all)){
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text=getString(R.string.device_text_for_select_all)
                listData.forEach {
                    it.select=false
                }
                selectCount=0
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text= String.format(
                    Locale.ENGLISH,
                    getString(R.string.list_text_delete_with_count), 0)
            }
        }else if (v==findViewById<TextView>(R.id.tv_delete_message_on_footer)){
            // Selected ids are joined with commas; ids 5 and 9 give "5,9," and the trailing comma
            // is then removed, leaving "5,9".
            if (selectCount==0){
                playToast(getString(R.string.message_center_please_select_message))
            }else{
                when(messageType){
                    1001->{
                        val stringBuffer=StringBuffer()
                        listData.forEach {
                            if (it.select){
                                stringBuffer.append("${it.id},")
                            }
                        }
                        // Drops the comma after the last appended id.
                        stringBuffer.deleteCharAt(stringBuffer.lastIndex)
                        val deleteMessageIds=stringBuffer.toString()
                        vm.deleteFamilyMessage(deleteMessageIds)
                    }
                    1002->{
                        val stringBuffer=StringBuffer()
                        listData.forEach {
                            if (it.select){
                                stringBuffer.append("${it.id},")
                            }
                        }
                        stringBuffer.deleteCharAt(stringBuffer.lastIndex)
                        val deleteMessageIds=stringBuffer.toString()
                        vm.deleteDeviceMessage(deleteMessageIds)
                    }
                }
            }
        }
        // Redraws after every click so that flag changes made above become visible.
        listAdapter.notifyDataSetChanged()
    }

}
