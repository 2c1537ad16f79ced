/*
 * Shows one family room and lets permitted users rename it, move devices into or out of it, or
 * delete it. initData reads the family and room from the intent, builds the dialog configurations,
 * and asks the view model to load the device lists. The view model's LiveData fills two working
 * lists and two snapshot copies of them. Adapter callbacks move devices between the working lists,
 * and save or back compares the working lists with the snapshots so that only the differences
 * reach vm.onSave. Observers of successful operations post an XgEvent on EventBus and set
 * RESULT_OK; all except rename then finish.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RoomDeviceAdapter
import com.velrivik.tsmart.user.vm.family.RoomSettingActivityVM
import kotlinx.android.synthetic.main.user_activity_room_setting.*
import org.greenrobot.eventbus.EventBus

/**
 * Implements the adapter listener so that both adapters call back into onAddDevice and
 * onRemoveDevice with a row position.
 */
class RoomSettingActivity : BaseActivity<RoomSettingActivityVM>(),
    RoomDeviceAdapter.OnRoomDeviceOperationListener {

    /**
     * Its userType decides the permissions: 0 and 3 may manage the room, and every other value
     * gets a read-only screen.
     */
    private lateinit var mFamilyEntity: FamilyEntity

    /**
     * roomName is overwritten in place after a successful rename, so the rename dialog later
     * prefills the new name.
     */
    private lateinit var mFamilyRoomEntity: FamilyRoomEntity

    //房间中的设备
    @Suppress("JoinDeclarationAndAssignment")
    private val mInRoomList: MutableList<TBDevice>

    //未添加房间的设备
    @Suppress("JoinDeclarationAndAssignment")
    private val mNotInRoomList: MutableList<TBDevice>

    //临时房间设备列表
    @Suppress("JoinDeclarationAndAssignment")
    private val mTempInRoomList: MutableList<TBDevice>

    //临时未添加设备列表
    @Suppress("JoinDeclarationAndAssignment")
    private val mTempNotInRoomList: MutableList<TBDevice>

    //房间设备列表
    private var mInRoomAdapter: RoomDeviceAdapter

    //未添加房间的设备列表
    private var mNotInRoomAdapter: RoomDeviceAdapter

    //编辑房间名
    private lateinit var mEditRoomNameEntity: DialogCommonEntity

    //删除房间确认
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity

    //退出编辑提示
    private lateinit var mBackPromptEntity: DialogCommonEntity

    /**
     * The lists are created before the adapters because each adapter is built around the same list
     * instance. Later in-place changes to these lists therefore reach the adapters, which only
     * need notifyDataSetChanged.
     */
    init {
        mInRoomList = ArrayList()
        mNotInRoomList = ArrayList()
        mTempInRoomList = ArrayList()
        mTempNotInRoomList = ArrayList()
        mInRoomAdapter = RoomDeviceAdapter(this, mInRoomList, 0)
        mNotInRoomAdapter =
            RoomDeviceAdapter(this, mNotInRoomList, 1)
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_room_setting
    }

    /**
     * The dialog entities must exist before initLiveData attaches their click handlers. The family
     * and room must be read before updateUI and vm.init use them.
     */
    override fun initData() {

        //编辑房间名称
        mEditRoomNameEntity = DialogCommonEntity()
        mEditRoomNameEntity.cancelable = false
        mEditRoomNameEntity.canceledOnTouchOutside = false
        mEditRoomNameEntity.title = getString(R.string.user_edit_room_name)
        mEditRoomNameEntity.inputHint = getString(R.string.user_custom_room_name_hint)
        mEditRoomNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditRoomNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditRoomNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditRoomNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        //编辑房间，删除房间
        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.setContentText1(getString(R.string.user_delete_room_hint))
        mDialogCommonBottomEntity.setContentText2(getString(R.string.user_confirm_delete))
        mDialogCommonBottomEntity.setContentColor2(
            ContextCompat.getColor(
                this, R.color.color_text_red
            )
        )
        mDialogCommonBottomEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogUtil.dismissDialog()
                vm.deleteRoom()
            }
        })
        mDialogCommonBottomEntity.setCancelClick(View.OnClickListener {
            DialogUtil.dismissDialog()
        })

        //编辑房间退出提示
        mBackPromptEntity = DialogCommonEntity()
        mBackPromptEntity.title = getString(R.string.common_prompt)
        mBackPromptEntity.msg = getString(R.string.user_whether_save_edit)
        mBackPromptEntity.msgGravity = Gravity.CENTER
        mBackPromptEntity.leftBtnText = getString(R.string.common_not_save)
        mBackPromptEntity.rightBtnText = getString(R.string.common_save)

        // Both extras are required: the !! throws if "family" or "room" is missing from the
        // intent.
        mFamilyEntity = intent.getParcelableExtra("family")!!
        //房间信息
        mFamilyRoomEntity = intent.getParcelableExtra("room")!!

        // At this point both device lists are still empty, so updateUI hides both device sections
        // until the LiveData observers fill them and call it again.
        updateUI()

        vm.init(mFamilyEntity, mFamilyRoomEntity)
        vm.loadListData()
    }

    /**
     * Applies the permission rules and the list-dependent visibility. It runs again after every
     * list load, so section visibility follows the current list sizes.
     */
    private fun updateUI() {
        tv_room_name_value.text = mFamilyRoomEntity.roomName
        //管理员显示，成员不显示
        if (mFamilyEntity.userType != 0 && mFamilyEntity.userType != 3) {
            tv_room_name.isEnabled = false
            mTitleBar.tv_right2?.visibility = View.GONE
            tv_delete_room.visibility = View.GONE
            ll_not_in_room_device.visibility = View.GONE
        } else {
            tv_room_name.isEnabled = true
            mTitleBar.tv_right2?.visibility = View.VISIBLE
            tv_delete_room.visibility = View.VISIBLE
            ll_not_in_room_device.visibility = if (mNotInRoomList.isEmpty()) View.GONE else View.VISIBLE
        }
        // The trailing arrow icon is shown only to users who can open the rename dialog, that is,
        // userType 0 or 3.
        TextViewUtils.setTextViewDrawable(
            this, tv_room_name_value, 0, 0,
            if (mFamilyEntity.userType == 0 || mFamilyEntity.userType == 3)
                R.drawable.personal_right_icon else 0, 0
        )
        ll_in_room_device.visibility = if (mInRoomList.isEmpty()) View.GONE else View.VISIBLE

        mInRoomAdapter.setFamilyEntity(mFamilyEntity)
        mNotInRoomAdapter.setFamilyEntity(mFamilyEntity)

    }


    /**
     * Styles the title bar's second right button as the save button. Clicks on it, and on the
     * views registered in initLiveData, all go to onClick.
     */
    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_room_setting))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.let { tv ->
            tv.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, tv, 0, 0, 0, 0)
            tv.gravity = Gravity.CENTER
            tv.setBackgroundResource(R.drawable.selector_common_small_btn)
            tv.setOnClickListener(this)
        }
        //房间内设备列表
        mInRoomAdapter.setOnRoomDeviceOperationListener(this)
        rv_in_room_device.adapter = mInRoomAdapter
        rv_in_room_device.layoutManager = LinearLayoutManager(this)
        //未添加房间设备列表
        mNotInRoomAdapter.setOnRoomDeviceOperationListener(this)
        rv_not_in_room_device.adapter = mNotInRoomAdapter
        rv_not_in_room_device.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Wires the remaining click targets, the callbacks of the prompt and input dialogs, and the
     * view-model observers.
     */
    override fun initLiveData() {

        tv_room_name.setOnClickListener(this)
        tv_delete_room.setOnClickListener(this)

        // "Not save" closes the screen and discards the working lists without any call to the view
        // model.
        mBackPromptEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }

        // "Save" goes through onSave, which finishes at once if the lists turn out unchanged.
        mBackPromptEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            onSave()
        }

        mEditRoomNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(value: Any?) {
                DialogUtil.dismissDialog()
            }

            // A blank or whitespace-only name is ignored and the dialog stays open. A non-blank
            // value is sent as typed, without trimming.
            override fun onRight(value: Any?) {
                if (value.toString().trim().isNotEmpty()) {
                    vm.editRoomName(value.toString())
                    DialogUtil.dismissDialog()
                }
            }

        }

        //房间内的设备列表
        vm.inRoomLiveData.observe(this, Observer { list ->
            list?.let {
                // The working list and its snapshot are replaced together. Each load therefore
                // resets the baseline for change detection and drops any unsaved moves.
                mInRoomList.clear()
                mInRoomList.addAll(it)
                mTempInRoomList.clear()
                mTempInRoomList.addAll(it)
                mInRoomAdapter.notifyDataSetChanged()
                updateUI()
            }
        })

        //未加入房间的设备列表
        vm.notInRoomLiveData.observe(this, Observer { list ->
            list?.let {
                mNotInRoomList.clear()
                mNotInRoomList.addAll(it)
                mTempNotInRoomList.clear()
                mTempNotInRoomList.addAll(it)
                mNotInRoomAdapter.notifyDataSetChanged()
                updateUI()
            }
        })

        // A rename updates the shown name and the cached entity but keeps the screen open, unlike
        // save and delete.
        vm.editRoomNameLiveData.observe(this, Observer {
            it?.let {
                mFamilyRoomEntity.roomName = it
                tv_room_name_value.text = it
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(event)
                setResult(Activity.RESULT_OK)
                playToast(getString(R.string.common_modify_success))
            }
        })

        // Save succeeded: other screens are told the device lists changed, and the screen closes
        // with RESULT_OK.
        vm.familyRoomDeviceChangeLiveData.observe(this, Observer {
            //房间设备列表保存成功
            it?.let {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(event)

                playToast(getString(R.string.common_save_success))

                setResult(Activity.RESULT_OK)

                finish()
            }

        })

        // Delete succeeded: the event carries the family id in strArg, so receivers know which
        // family's room list to refresh.
        vm.deleteRoomLiveData.observe(this, Observer {
            it?.let {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE"
                event.strArg = mFamilyEntity.id
                EventBus.getDefault().post(event)

                playToast(getString(R.string.user_delete_room_success))

                setResult(Activity.RESULT_OK)

                finish()
            }
        })

    }

    /**
     * A when with conditions is used because the save button's id is read at run time from the
     * title bar rather than from R.id.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        when {
            //保存
            id == mTitleBar.tv_right2?.id -> {
                onSave()
            }
            //编辑房间名称
            id == R.id.tv_room_name -> {
                mEditRoomNameEntity.input = mFamilyRoomEntity.roomName
                DialogUtil.showCommonInputDialog(this, mEditRoomNameEntity)
            }
            //删除房间
            id == R.id.tv_delete_room -> {
                DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
            }
        }
    }

    /**
     * Each diff keeps the working-list devices that were not in the snapshot. For example, with
     * snapshot in-room [A,B], working [B,C], snapshot not-in-room [C] and working [A]: list1 =
     * {A,B,C} minus {A,B} = [C], the newly added devices, and list2 = [A], the newly removed ones.
     */
    private fun onSave() {
        //房间设备列表是否有改变
        val list1 =
            (mInRoomList.union(mTempInRoomList)).minus(mTempInRoomList).toList()
        //未加入房间列表是否有改变
        val list2 =
            (mNotInRoomList.union(mTempNotInRoomList)).minus(mTempNotInRoomList).toList()

        // Moving a device out and back again leaves both lists empty, so the screen just closes
        // without a server call.
        if (list1.isEmpty() && list2.isEmpty()) {
            finish()
            return
        }
        vm.onSave(list1, list2)

    }

    /**
     * The position indexes mNotInRoomList. Both lists change and both adapters refresh before the
     * permission check.
     */
    override fun onAddDevice(position: Int) {
        val device = mNotInRoomList.removeAt(position)
        mInRoomList.add(device)
        mInRoomAdapter.notifyDataSetChanged()
        mNotInRoomAdapter.notifyDataSetChanged()
        //只有用户类型 0、3 可以管理房间设备
        if (mFamilyEntity.userType != 0 && mFamilyEntity.userType != 3)
            return
        ll_in_room_device.visibility = if (mInRoomList.isEmpty()) View.GONE else View.VISIBLE
        ll_not_in_room_device.visibility = if (mNotInRoomList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The mirror of onAddDevice: the position indexes mInRoomList, and the device is appended to
     * the not-in-room list.
     */
    override fun onRemoveDevice(position: Int) {
        val device = mInRoomList.removeAt(position)
        mNotInRoomList.add(device)
        mInRoomAdapter.notifyDataSetChanged()
        mNotInRoomAdapter.notifyDataSetChanged()
        if (mFamilyEntity.userType != 0 && mFamilyEntity.userType != 3)
            return
        ll_in_room_device.visibility = if (mInRoomList.isEmpty()) View.GONE else View.VISIBLE
        ll_not_in_room_device.visibility = if (mNotInRoomList.isEmpty()) View.GONE else View.VISIBLE

    }

    /**
     * Uses the same diff as onSave. Any pending move shows the save/discard prompt; otherwise back
     * proceeds normally.
     */
    override fun onBackPressed() {
        //房间设备列表是否有改变
        val list1 =
            (mInRoomList.union(mTempInRoomList)).minus(mTempInRoomList).toList()
        //未加入房间列表是否有改变
        val list2 =
            (mNotInRoomList.union(mTempNotInRoomList)).minus(mTempNotInRoomList).toList()

        if (list1.isNotEmpty() || list2.isNotEmpty()) {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Closes any dialog DialogUtil still shows, so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }

}
