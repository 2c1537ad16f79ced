/*
 * Moves the devices named in the "deviceIds" extra, within the family passed as "family", either
 * into an existing room picked from the list or into a new room named in an input dialog. The
 * dialog is opened from the list footer. initUi creates the footer view and the dialog settings,
 * and initListener attaches clicks to both, so initUi has to run first or the lateinit fields
 * throw. initData checks the extras and initialises the view model before loading the list. A
 * non-null moveToRoomLiveData value broadcasts two XgEvents and closes the screen.
 */
package com.velrivik.tsmart.user.ui.family

import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.MoveToRoomAdapter
import com.velrivik.tsmart.user.vm.family.MoveToRoomActivityVM

import org.greenrobot.eventbus.EventBus

@Route(path = "/user/MoveToRoomActivity")
class MoveToRoomActivity :
    BaseListActivity<MoveToRoomActivityVM, FamilyRoomEntity>() {
    override fun initUi() {
        super.initUi()
        // The footer is inflated with a null parent, so layout params on its XML root are not
        // applied.
        mFooterView = layoutInflater.inflate(R.layout.user_move_to_room_footer_view, null)
        addContentFooter(mFooterView)
        mEditRoomNameEntity = DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.user_custom_room_name)
            inputHint = getString(R.string.user_custom_room_name_hint)
            inputColor = ContextCompat.getColor(this@MoveToRoomActivity, R.color.color_text_normal)
            inputHintColor =
                ContextCompat.getColor(this@MoveToRoomActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
        }
    }

    override fun initData() {
        // Inside apply, this is the possibly null FamilyEntity. The return below is non-local and
        // leaves initData, so refreshList is skipped.
        intent.getParcelableExtra<FamilyEntity>("family").apply {
            val deviceIds: String? = intent.getStringExtra("deviceIds")
            // A missing family or a null or empty deviceIds closes the screen, because the view
            // model needs both.
            if (this == null || TextUtils.isEmpty(deviceIds)) {
                finish()
                return
            }
            // Both values are non-null here because of the check above.
            vm.init(this!!, deviceIds!!)
            setTitle(this.familyName)
        }
        refreshList()
    }

    override fun getListAdapter(): BaseRvAdapter<out Any> {
        return MoveToRoomAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()
        mFooterView.findViewById<View>(R.id.v_move_to_room).setOnClickListener(this)
        mEditRoomNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // An empty or whitespace-only name leaves the dialog open and does nothing. A
                // non-blank name is passed on untrimmed, so " Den " stays " Den ".
                val name: String = "$obj"
                if (name.trim().isNotEmpty()) {
                    vm.moveToNewRoom("$obj")
                    DialogUtil.dismissDialog()
                }
            }
        }
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Tapping an existing room starts the move immediately, without asking for
                // confirmation.
                vm.moveToRoom(listData[position])
            }
        })
        vm.moveToRoomLiveData.observe(this, Observer {
            it?.let {
                // Any subscribers to these two actions on the default EventBus are told that the
                // room list changed and get the delete-operation-hide action before this screen
                // finishes.
                val refreshEvent = XgEvent()
                refreshEvent.action = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE"
                EventBus.getDefault().post(refreshEvent)

                val refreshHomeEvent = XgEvent()
                refreshHomeEvent.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(refreshHomeEvent)

                finish()
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.v_move_to_room -> {
                DialogUtil.showCommonInputDialog(this, mEditRoomNameEntity)
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog that DialogUtil still has open, so it does not outlive this activity's
        // window.
        DialogUtil.dismissDialog()
    }

    /**
     * Set in initUi and read by initListener and onClick. Reading it before initUi runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFooterView: View
    private lateinit var mEditRoomNameEntity: DialogCommonEntity
}
