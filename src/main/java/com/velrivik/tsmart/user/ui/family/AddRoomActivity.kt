/*
 * Lets the user choose and name rooms for the family passed in the launching intent, then saves
 * them. initData builds the custom-name dialog settings, reads the family, and asks the view model
 * to load rooms. Those rooms arrive through vm.listData into the shared listData that the adapter
 * renders. Custom rooms typed into the dialog are appended to the same list. Tapping the title-bar
 * save button sends the selected names through vm.addRoom, and a non-null reply broadcasts a
 * room-list change and closes with RESULT_OK. initLiveData uses mEditRoomNameEntity and
 * mFamilyRoomAdapter, so initData and initUi must have run before it.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyRoomAdapter
import com.velrivik.tsmart.user.entity.LocalRoomEntity
import com.velrivik.tsmart.user.vm.family.AddRoomActivityVM
import kotlinx.android.synthetic.main.user_acivity_add_room.*
import org.greenrobot.eventbus.EventBus

class AddRoomActivity : BaseActivity<AddRoomActivityVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.user_acivity_add_room
    }

    /**
     * Must be present in the intent under "family"; a missing extra makes the cast in initData
     * fail.
     */
    private lateinit var mFamilyEntity: FamilyEntity

    /**
     * Built once in initData and reused every time the add-room dialog opens, so its listener is
     * set only once in initLiveData.
     */
    private lateinit var mEditRoomNameEntity: DialogCommonEntity

    /**
     * The adapter keeps this list, so it shows changes only after notifyDataSetChanged.
     * getRoomNames reads it at save time.
     */
    private val listData = ArrayList<LocalRoomEntity>()

    private lateinit var mFamilyRoomAdapter: FamilyRoomAdapter

    override fun initData() {

        mEditRoomNameEntity = DialogCommonEntity()
        // The dialog can only be closed through its two buttons.
        mEditRoomNameEntity.cancelable = false
        mEditRoomNameEntity.canceledOnTouchOutside = false
        mEditRoomNameEntity.title = getString(R.string.user_custom_room_name)
        mEditRoomNameEntity.inputHint = getString(R.string.user_custom_room_name_hint)
        mEditRoomNameEntity.inputColor = ContextCompat.getColor(
            this, R.color.color_text_normal
        )
        mEditRoomNameEntity.inputHintColor = ContextCompat.getColor(
            this, R.color.color_text_hint
        )
        mEditRoomNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditRoomNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mFamilyEntity = intent.getParcelableExtra<Parcelable>("family") as FamilyEntity
        vm.init(mFamilyEntity)

        // Results come back asynchronously through the vm.listData observer, not as a return
        // value.
        vm.loadListData(this)
    }

    override fun initUi() {
        val titleText = getString(R.string.user_add_room)
        mTitleBar.setTitleText(titleText)
        mTitleBar.setRight2Text(getString(R.string.common_save))
        // The save button may be absent. Styling and the click listener are applied only when it
        // exists, and its clicks reach onClick.
        mTitleBar.tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, it, 0, 0, 0, 0)
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.selector_common_small_btn)
            it.setOnClickListener(this)
        }

        mFamilyRoomAdapter = FamilyRoomAdapter(this, listData, true)
        rv_room.adapter = mFamilyRoomAdapter
        rv_room.layoutManager = LinearLayoutManager(this)
    }

    override fun initLiveData() {

        mEditRoomNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(input: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(input: Any?) {
                // Blank input such as "  " trims to empty, so the dialog stays open and nothing is
                // added. A non-blank name is stored untrimmed.
                if (input.toString().trim().isNotEmpty()) {
                    DialogUtil.dismissDialog()
                    val localRoomEntity = LocalRoomEntity()
                    localRoomEntity.mRoomName = input.toString()
                    // A new custom room starts selected, so it is included when saving unless the
                    // user deselects it.
                    localRoomEntity.mSelector = true
                    listData.add(localRoomEntity)
                    mFamilyRoomAdapter.notifyDataSetChanged()
                }
            }
        }

        mFamilyRoomAdapter.setOnClickAddRoomListener(object: FamilyRoomAdapter.OnClickAddRoomListener {
            override fun onAddRoom() {
                DialogUtil.showCommonInputDialog(this@AddRoomActivity, mEditRoomNameEntity)
            }
        })

        vm.listData.observe(this, object : Observer<List<LocalRoomEntity>> {
            override fun onChanged(data: List<LocalRoomEntity>) {
                // The loaded list replaces everything, so any custom rooms added before loading
                // finishes are dropped.
                listData.clear()
                listData.addAll(data)
                mFamilyRoomAdapter.notifyDataSetChanged()
            }
        })

        vm.addRoomLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(data: JsonObject?) {
                data?.let {
                    val event = XgEvent()
                    event.action = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE"
                    // Carries the family id so subscribers know which family's rooms changed.
                    event.strArg = mFamilyEntity.id
                    EventBus.getDefault().post(event)

                    playToast(getString(R.string.common_save_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val viewId = v.id
        mTitleBar.tv_right2?.let {
            if (viewId == it.id) {
                val roomNames = vm.getRoomNames(listData)
                // If no room names come back, a toast is shown and no request is sent.
                if (roomNames.isNotEmpty()) {
                    vm.addRoom(roomNames)
                }else {
                    playToast(getString(R.string.user_unselected_room))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still shown through DialogUtil, such as the name input, when the
        // activity goes away.
        DialogUtil.dismissDialog()
    }
}
