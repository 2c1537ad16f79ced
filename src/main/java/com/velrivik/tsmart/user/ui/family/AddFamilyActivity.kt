/*
 * Collects a new family's name and room list and submits them through the view model.
 * vm.loadListData fills the initial rooms, which the getListData observer copies into listData,
 * the list shared with FamilyRoomAdapter; rooms typed into the input dialog are appended to the
 * same list. The name field's watcher keeps mFamilyName current, caps it at 30 characters and
 * shows the clear icon. Saving, from the title bar button or the back prompt, passes the name and
 * vm.getRoomNames(listData) to addFamily, and a non-null result posts a list-change event, sets
 * RESULT_OK and closes the screen.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyRoomAdapter
import com.velrivik.tsmart.user.entity.LocalRoomEntity
import com.velrivik.tsmart.user.vm.family.AddFamilyActivityVM

import org.greenrobot.eventbus.EventBus

/**
 * @des 创建家庭
 */
class AddFamilyActivity : BaseActivity<AddFamilyActivityVM>(), TextWatcher,
    View.OnFocusChangeListener {
    /**
     * Last accepted text of the name field, set only in afterTextChanged; it stays null until the
     * first edit, and onSave and onBackPressed treat null like blank text.
     */
    private var mFamilyName: String? = null
    /**
     * The adapter holds this same list, so it is only changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private val listData = ArrayList<LocalRoomEntity>()
    private lateinit var mFamilyRoomAdapter: FamilyRoomAdapter

    /**
     * Built in initData, while initLiveData attaches their click handlers, so initData must run
     * first or the lateinit access throws.
     */
    private lateinit var mBackPromptEntity: DialogCommonEntity
    private lateinit var mEditRoomNameEntity: DialogCommonEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_add_family
    }

    override fun initData() {
        mEditRoomNameEntity = DialogCommonEntity()
        mEditRoomNameEntity.cancelable = false
        mEditRoomNameEntity.canceledOnTouchOutside = false
        mEditRoomNameEntity.title = getString(R.string.user_custom_room_name)
        mEditRoomNameEntity.inputHint = getString(R.string.user_custom_room_name_hint)
        mEditRoomNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditRoomNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditRoomNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditRoomNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mBackPromptEntity = DialogCommonEntity()
        mBackPromptEntity.title = getString(R.string.common_prompt)
        mBackPromptEntity.msg = getString(R.string.user_whether_save_edit)
        mBackPromptEntity.msgGravity = Gravity.CENTER
        mBackPromptEntity.leftBtnText = getString(R.string.common_not_save)
        mBackPromptEntity.rightBtnText = getString(R.string.common_save)

        // The loaded rooms arrive later through the getListData observer registered in
        // initLiveData.
        vm.loadListData(this)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_add_family))
        /*完成新增*/
        mTitleBar.setRight2Text(getString(R.string.common_complete))
        mTitleBar.tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, it, 0, 0, 0, 0)
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.selector_common_small_btn)
            // Clicks go to onClick, which matches the view id against tv_right2's id.
            it.setOnClickListener(this)
        }

        mFamilyRoomAdapter = FamilyRoomAdapter(this, listData, true)
        findViewById<RecyclerView>(R.id.rv_family).adapter = mFamilyRoomAdapter
        findViewById<RecyclerView>(R.id.rv_family).layoutManager = LinearLayoutManager(this)
    }

    override fun initLiveData() {
        findViewById<AppCompatEditText>(R.id.et_family_name).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.et_family_name).onFocusChangeListener = this
        findViewById<ImageView>(R.id.image_delete).setOnClickListener(this)
        mBackPromptEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }
        mBackPromptEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            onSave()
        }
        mEditRoomNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(any: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(any: Any?) {
                // Whitespace-only input returns without dismissing, so the dialog stays open; a
                // non-blank name is stored untrimmed.
                if ("$any".trim().isEmpty()) {
                    return
                }
                DialogUtil.dismissDialog()
                val localRoomEntity = LocalRoomEntity()
                localRoomEntity.setMRoomName("$any")
                localRoomEntity.setMSelector(true)
                listData.add(localRoomEntity)
                mFamilyRoomAdapter.notifyDataSetChanged()
            }
        }
        mFamilyRoomAdapter.setOnClickAddRoomListener(object :
            FamilyRoomAdapter.OnClickAddRoomListener {
            override fun onAddRoom() {
                /*常用房间之外添加房间*/
                DialogUtil.showCommonInputDialog(this@AddFamilyActivity, mEditRoomNameEntity)
            }

        })
        vm.getListData().observe(this, Observer {
            // Replaces the whole list, so any room added through the dialog before this emission
            // is discarded.
            listData.clear()
            listData.addAll(it)
            mFamilyRoomAdapter.notifyDataSetChanged()
        })
        vm.addFamilyLiveData.observe(this, Observer {
            // Only a non-null result counts as success; a null value leaves the screen open with
            // no message.
            if (it != null) {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)
                playToast(getString(R.string.common_save_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        // tv_right2 is nullable, and a null id never equals v.id, so this branch is skipped when
        // the view is missing.
        if (id == mTitleBar.tv_right2?.id) {
            onSave()
        } else if (id == R.id.image_delete) {
            findViewById<AppCompatEditText>(R.id.et_family_name).setText("")
        }
    }

    private fun onSave() {
        // The trim is only for this check; addFamily receives the untrimmed name, for example "
        // Home " stays as it is.
        if (mFamilyName?.trim().isNullOrEmpty()) {
            playToast(getString(R.string.user_family_name_hint))
            return
        }
        mFamilyName?.let {
            vm.addFamily(it, vm.getRoomNames(listData))
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Pasting 35 characters calls setText with the first 30, which runs this method again with
        // length 30 and stores the name there; the return stops the outer call from storing the
        // 35-character text. setSelection(30) moves the cursor to the end.
        if (findViewById<AppCompatEditText>(R.id.et_family_name).editableText.length > 30) {
            findViewById<AppCompatEditText>(R.id.et_family_name).setText(
                s.toString().substring(0, 30)
            )
            findViewById<AppCompatEditText>(R.id.et_family_name).setSelection(30)
            playToast(getString(R.string.common_input_up_limit))
            return
        }
        mFamilyName = s.toString()
        findViewById<ImageView>(R.id.image_delete).visibility =
            if (s.isNotEmpty() && findViewById<AppCompatEditText>(R.id.et_family_name).hasFocus()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The view argument is unused; the icon shows only when the field has text and focus.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        findViewById<AppCompatEditText>(R.id.et_family_name).text?.apply {
            findViewById<ImageView>(R.id.image_delete).visibility =
                if (isNotEmpty() && hasFocus) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onBackPressed() {
        // The screen closes directly only when the name is blank and there are no room names.
        // Otherwise the prompt opens: "not save" finishes, and "save" runs onSave, which shows a
        // toast and stays open if the name is blank.
        if (mFamilyName?.trim().isNullOrEmpty() && vm.getRoomNames(listData).isNullOrEmpty()) {
            super.onBackPressed()
        } else {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any dialog DialogUtil is still showing when the activity is destroyed.
        DialogUtil.dismissDialog()
    }
}
