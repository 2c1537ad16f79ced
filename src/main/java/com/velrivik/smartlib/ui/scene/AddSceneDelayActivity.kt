/*
 * Lets the user pick a delay in minutes and seconds on two wheel pickers, then saves it as a scene
 * action or a linkage action depending on the "addType" extra. initData reads the action entities
 * from the intent, turns a negative delay into 60 seconds and positions the wheels. initUi fills
 * the wheels from the view model's lists. initLiveData copies wheel selections into minute and
 * second and observes the view model's results. onSave sends an add or an edit request depending
 * on whether the entity has an id, and a non-null result returns that entity with RESULT_OK.
 */
package com.velrivik.smartlib.ui.scene

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.AddSceneDelayActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

import org.json.JSONObject

/**
 *Description:添加延迟
 */
class AddSceneDelayActivity : BaseActivity<AddSceneDelayActivityVM>() {
    private lateinit var mBackPromptEntity: DialogCommonEntity
    /**
     * Current wheel picks; the delay in seconds is always computed as minute * 60 + second.
     */
    private var minute = 0
    private var second = 0
    private lateinit var mSceneActionEntity: SceneActionEntity
    private lateinit var mLinkageActionEntity: LinkageActionEntity
    /**
     * Only the value 1 selects the scene branch; every other value is treated as linkage
     * throughout the class.
     */
    private var mAddType = 1//添加类型1:情景 2:联动
    override fun getCenterLayoutId(): Int = R.layout.smart_activity_add_scenedelay

    override fun initData() {
        mBackPromptEntity = DialogCommonEntity().apply {
            title = getString(R.string.common_prompt)
            msg = getString(R.string.user_whether_save_edit)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.common_not_save)
            rightBtnText = getString(R.string.common_save)
        }
        // The "delay" extra is used when present, otherwise a new entity; its id later decides
        // between adding and editing.
        mSceneActionEntity = if (null == intent.getParcelableExtra<SceneActionEntity>("delay")) {
            SceneActionEntity()
        } else {
            intent.getParcelableExtra("delay")!!
        }
        mLinkageActionEntity =
            if (null == intent.getParcelableExtra<LinkageActionEntity>("linkage_delay")) {
                LinkageActionEntity()
            } else {
                intent.getParcelableExtra("linkage_delay")!!
            }
        mAddType = intent.getIntExtra("addType", 1)
        // A negative delay becomes 60 seconds, so the wheels then open at 1 minute 0 seconds.
        mSceneActionEntity.delay = if (mSceneActionEntity.delay < 0) {
            60
        } else {
            mSceneActionEntity.delay
        }
        mLinkageActionEntity.delay = if (mLinkageActionEntity.delay < 0) {
            60
        } else {
            mLinkageActionEntity.delay
        }
        // Set on the linkage entity even when this screen is editing a scene action.
        mLinkageActionEntity.actionType = 2
        val time = if (mAddType == 1) mSceneActionEntity.delay else mLinkageActionEntity.delay
        // Splits the stored seconds for the wheels, e.g. 125 gives minute 2 and second 5.
        minute = time.div(60)
        second = time.mod(60)
        findViewById<WheelPicker>(R.id.wp_minute)?.setSelectedItemPosition(minute)
        findViewById<WheelPicker>(R.id.wp_second)?.setSelectedItemPosition(second)
        val family = intent.getParcelableExtra<FamilyEntity>("family")
        vm.init(family)
    }

    @SuppressLint("WrongConstant")
    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_setting_delay))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.run {
            setTextColor(ContextCompat.getColor(this@AddSceneDelayActivity, R.color.white))
            TextViewUtils.setTextViewDrawable(this@AddSceneDelayActivity, this, 0, 0, 0, 0)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            setOnClickListener(this@AddSceneDelayActivity)
        }
        findViewById<WheelPicker>(R.id.wp_minute)?.run {
            data = vm.minutes
        }
        findViewById<WheelPicker>(R.id.wp_second)?.run {
            data = vm.seconds
        }
        val appLanguage = AppLanguageUtils.getAppLanguage()
        if (appLanguage == Languages.ARABIC) {

        }
    }


    override fun initLiveData() {
        // "Not save" closes the dialog and leaves without setting a result.
        mBackPromptEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }
        // "Save" only sends the request; the activity finishes later, when an observer receives a
        // non-null result.
        mBackPromptEntity.rightClick = View.OnClickListener {
            onSave()
            DialogUtil.dismissDialog()
        }
        findViewById<WheelPicker>(R.id.wp_minute)?.run {
            onItemSelectedListener = object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                    // The selected item's text is parsed as an Int; toInt throws if it is not
                    // numeric.
                    minute = data.toString().toInt()
                }

            }
        }
        findViewById<WheelPicker>(R.id.wp_second)?.run {
            onItemSelectedListener = object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                    second = data.toString().toInt()
                }

            }
        }
        vm.addSceneActionLiveData.observe(this, Observer {
            if (null != it) {
                // The response is parsed as JSON and its "id" field is stored, so the returned
                // entity carries the new id.
                mSceneActionEntity.id = JSONObject(it).optString("id")
                onSaveSuccess()
            }
        })
        vm.editSceneActionLiveData.observe(this, Observer {
            if (null != it) {
                onSaveSuccess()
            }
        })
        vm.addLinkageActionLiveData.observe(this, Observer {
            if (null != it) {
                mLinkageActionEntity.id = JSONObject(it).optString("id")
                onSaveSuccess()
            }
        })
        vm.editLinkageActionLiveData.observe(this, Observer {
            if (null != it) {
                onSaveSuccess()
            }
        })
        // A true value finishes the screen without setting a result.
        vm.deletedLiveData.observe(this, Observer {
            if (null != it) {
                if (it) {
                    finish()
                }
            }
        })
    }

    private fun onSaveSuccess() {
        val intent = Intent()
        // Puts whichever entity matches mAddType under the "action" key.
        if (mAddType == 1)
            intent.putExtra("action", mSceneActionEntity)
        else
            intent.putExtra("action", mLinkageActionEntity)
        setResult(Activity.RESULT_OK, intent)
        playToast(getString(R.string.common_save_success))
        finish()
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The branch is taken only when tv_right2 exists and its id matches the clicked view.
            mTitleBar.tv_right2?.id -> {
                onSave()
            }
        }
    }

    /**
     *保存
     */
    private fun onSave() {
        if (mAddType != 1) {
            // Written into the entity before the request, e.g. 2 minutes and 5 seconds give 125.
            mLinkageActionEntity.delay = minute.times(60).plus(second)
            // A null or empty id means the action is new and is added; otherwise the existing id
            // is edited.
            if (TextUtils.isEmpty(mLinkageActionEntity.id)) {
                vm.addLinkageAction(
                    mLinkageActionEntity.delay
                )
            } else {
                vm.editLinkageAction(
                    mLinkageActionEntity.id!!,
                    mLinkageActionEntity.delay
                )
            }
        } else {
            mSceneActionEntity.delay = minute.times(60).plus(second)
            if (TextUtils.isEmpty(mSceneActionEntity.id)) {
                vm.addSceneAction(
                    mSceneActionEntity.delay
                )
            } else {
                vm.editSceneAction(
                    mSceneActionEntity.id!!,
                    mSceneActionEntity.delay
                )
            }
        }
    }

    override fun onBackPressed() {
        val time = if (mAddType == 1) mSceneActionEntity.delay else mLinkageActionEntity.delay
        // Prompts only when the picked total differs from the stored delay; onSave updates the
        // stored delay, so after a save attempt back leaves directly.
        if (minute.times(60).plus(second) != time) {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still showing when the activity is destroyed.
        DialogUtil.dismissDialog()
    }
}
