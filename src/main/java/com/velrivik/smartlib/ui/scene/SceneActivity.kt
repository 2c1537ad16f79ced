/*
 * Lets the user create or edit a smart scene: its name, picture and ordered list of device and
 * delay actions. Edits go into mTempSceneEntity, a working copy whose action list is the same list
 * the adapter shows. mSceneEntity keeps the loaded original, so vm.isChange can detect unsaved
 * edits when the user presses back. The family arrives through a sticky FamilyEvent, which sets up
 * the view model and requests the scene named by the "sceneId" extra. The loaded detail is copied
 * into the working copy and shown by updateUI, and a successful save or delete posts a
 * scene-list-change XgEvent and finishes with RESULT_OK.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SceneActionAdapter
import com.velrivik.smartlib.dialog.SmartActionSelectorDialog
import com.velrivik.smartlib.dialog.SmartPicSelectorDialog
import com.velrivik.smartlib.vm.SceneActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SceneActivity : BaseActivity<SceneActivityVM>() {
    /**
     * Set only by onFamilyChange. Code that needs it first checks isInitialized, because it is
     * unset until the sticky FamilyEvent arrives.
     */
    internal lateinit var mFamilyEntity: FamilyEntity
    /**
     * Working copy edited by the UI and passed to vm.addScene. Its action list object is never
     * replaced, only cleared and refilled, because the adapter holds a reference to it.
     */
    private val mTempSceneEntity = SceneEntity()

    /**
     * 原始场景实体
     */
    private var mSceneEntity: SceneEntity? = null
    private lateinit var mSceneActionAdapter: SceneActionAdapter
    private lateinit var mSmartPicSelectorDialog: SmartPicSelectorDialog
    private lateinit var mSmartActionSelectorDialog: SmartActionSelectorDialog
    private lateinit var mEditFamilyNameEntity: DialogCommonEntity
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity
    private lateinit var mBackPromptEntity: DialogCommonEntity

    /**
     * 新增场景动作
     */
    private val mAddSceneActions = mutableListOf<SceneActionEntity>()

    /**
     * 删除场景动作
     */
    private val mDeleteSceneActions = mutableListOf<SceneActionEntity>()

    init {
        // The list must exist before initUi, which hands it to the adapter with a non-null
        // assertion.
        mTempSceneEntity.sceneActions = mutableListOf()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.smart_activity_scene
    }

    /**
     * Builds the configuration for the rename, delete and unsaved-changes dialogs, creates the
     * picture and action selectors, and then registers for events. The listeners of the rename and
     * back dialogs are attached later in initLiveData.
     */
    override fun initData() {
        mEditFamilyNameEntity = DialogCommonEntity()
        mEditFamilyNameEntity.cancelable = false
        mEditFamilyNameEntity.canceledOnTouchOutside = false
        mEditFamilyNameEntity.title = getString(R.string.smart_edit_scene_name)
        mEditFamilyNameEntity.inputHint = getString(R.string.smart_edit_scene_name_hint)
        // Scene names longer than 30 characters cannot be typed into the rename dialog.
        mEditFamilyNameEntity.inputMaxLength = 30
        mEditFamilyNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditFamilyNameEntity.inputHintColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        mEditFamilyNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditFamilyNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.contentText1 = getString(R.string.smart_delete_scene_hint)
        mDialogCommonBottomEntity.contentText2 = getString(R.string.user_confirm_delete)
        mDialogCommonBottomEntity.contentColor2 = ContextCompat.getColor(this, R.color.color_text_red)
        mDialogCommonBottomEntity.contentClick2 = View.OnClickListener {
            // The confirm button deletes the loaded original, not the working copy. For a new
            // scene mSceneEntity is null, so nothing is sent; the delete button is hidden in that
            // case anyway.
            DialogUtil.dismissDialog()

            mSceneEntity?.run {
                vm.deleteScene(this)
            }
        }
        mDialogCommonBottomEntity.cancelClick = View.OnClickListener {
        }

        mBackPromptEntity = DialogCommonEntity()
        mBackPromptEntity.title = getString(R.string.common_prompt)
        mBackPromptEntity.msg = getString(R.string.user_whether_save_edit)
        mBackPromptEntity.msgGravity = Gravity.CENTER
        mBackPromptEntity.leftBtnText = getString(R.string.common_not_save)
        mBackPromptEntity.rightBtnText = getString(R.string.common_save)
        mSmartPicSelectorDialog = SmartPicSelectorDialog(this)

        // The order of this list fixes the indexes handled in onAction: 0 opens device selection
        // and 1 opens delay setup.
        val actions = arrayListOf<String>()
        actions.add(getString(R.string.smart_device))
        actions.add(getString(R.string.smart_delay))
        mSmartActionSelectorDialog =
            SmartActionSelectorDialog(this, actions)

        // Registering makes EventBus deliver the last sticky FamilyEvent to onFamilyChange, which
        // is what starts loading the scene.
        EventBus.getDefault().register(this)
    }

    override fun initUi() {
        // Turns the title bar's second right item into a styled Save button. The click is routed
        // to onClick, where it is matched by view id.
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.run {
            setTextColor(ContextCompat.getColor(this@SceneActivity, R.color.white))
            TextViewUtils.setTextViewDrawable(this@SceneActivity, this, 0, 0, 0, 0)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            setOnClickListener(this@SceneActivity)
        }
        // The adapter receives the working copy's own list. Later in-place changes to sceneActions
        // therefore appear after notifyDataSetChanged, with no need to build a new adapter.
        mSceneActionAdapter = SceneActionAdapter(this, mTempSceneEntity.sceneActions!!)
        findViewById<RecyclerView>(R.id.rv_scene).adapter = mSceneActionAdapter
        findViewById<RecyclerView>(R.id.rv_scene).layoutManager = LinearLayoutManager(this)
    }

    /**
     * Shows the entity's title, name and picture, and switches editing controls by the family
     * role. The role part runs only once mFamilyEntity is set.
     */
    private fun updateUI(sceneEntity: SceneEntity) {
        // An empty id means the scene has not been created yet, so the title reads "add" instead
        // of "edit".
        mTitleBar.setTitleText(getString(if (TextUtils.isEmpty(sceneEntity.id)) R.string.smart_add_scene else R.string.smart_edit_scene))

        findViewById<TextView>(R.id.tv_scene_name_value).text = sceneEntity.sceneName
        // The numeric pic string is zero-padded to two digits to build a drawable name. For
        // example, "7" becomes "07" and the lookup is scene_images_b07, while "12" stays "12".
        val resourceId = String.format(Locale.ENGLISH, "%02d", sceneEntity.pic?.let { Integer.parseInt(it) })
        resources.getIdentifier(
            "scene_images_b$resourceId", "drawable",
            packageName
        ).run {
            // getIdentifier returns 0 when no drawable has that name, so any unknown picture
            // number falls back to scene_images_b01.
            val id = if (this > 0) this else R.drawable.scene_images_b01
            Glide.with(this@SceneActivity)
                .load(id)
                .apply(RequestOptions.circleCropTransform())
                .into(findViewById<ImageView>(R.id.image_scene_icon_value))
        }

        if (::mFamilyEntity.isInitialized) {
            // user types 0 and 3 may edit the scene
            if (mFamilyEntity.userType == 0 || mFamilyEntity.userType == 3) {
                mSceneActionAdapter.isFooter = true
                mSceneActionAdapter.isDelete = true
                findViewById<TextView>(R.id.tv_delete_scene).visibility =
                    if (TextUtils.isEmpty(sceneEntity.id)) View.GONE else View.VISIBLE
                mTitleBar.tv_right2?.run {
                    visibility = View.VISIBLE
                }

                findViewById<TextView>(R.id.tv_scene_name).isEnabled = true
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById(R.id.tv_scene_name_value),
                    0,
                    0,
                    R.drawable.personal_right_icon,
                    0
                )

                findViewById<TextView>(R.id.tv_scene_icon).isEnabled = true
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById(R.id.tv_scene_right),
                    0,
                    0,
                    R.drawable.personal_right_icon,
                    0
                )
            } else {
                // Other user types get a read-only view: no add footer, no per-item delete, no
                // Save button, and disabled name and icon rows without arrow icons.
                mSceneActionAdapter.isFooter = false
                mSceneActionAdapter.isDelete = false
                findViewById<TextView>(R.id.tv_delete_scene).visibility = View.GONE
                mTitleBar.tv_right2?.run {
                    visibility = View.GONE
                }

                findViewById<TextView>(R.id.tv_scene_name).isEnabled = false
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById(R.id.tv_scene_name_value),
                    0,
                    0,
                    0,
                    0
                )

                findViewById<TextView>(R.id.tv_scene_icon).isEnabled = false
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById(R.id.tv_scene_right),
                    0,
                    0,
                    0,
                    0
                )
            }

            // Refreshes the list so the adapter redraws with its new footer and delete flags.
            mSceneActionAdapter.notifyDataSetChanged()
        }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_scene_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_scene_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete_scene).setOnClickListener(this)

        // "Not save" passes the ids of actions added this session to vm.removeAction before
        // closing, and queued deletions are dropped.
        mBackPromptEntity.leftClick = View.OnClickListener {
            vm.removeAction(vm.getSceneActionIds(mAddSceneActions))
            DialogUtil.dismissDialog()
            finish()
        }
        mBackPromptEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            // "Save" runs the same validation as the Save button. If validation fails, the screen
            // stays open.
            onSave()
        }
        mEditFamilyNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(input: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(input: Any?) {
                // The trimmed text only decides whether the name is blank, while the untrimmed
                // input is stored. A blank entry keeps the dialog open.
                val name = input.toString().trim()
                if (name.isNotEmpty()) {
                    mTempSceneEntity.sceneName = input.toString()
                    updateUI(mTempSceneEntity)
                    DialogUtil.dismissDialog()
                }
            }
        }
        mSceneActionAdapter.onClickActionOperationListener = (object : SceneActionAdapter.OnClickActionOperationListener {
            override fun onRemoveAction(id: View, position: Int) {
                // The removed action is queued in the delete list, which is sent only on save. One
                // added in this session stays in the added list, so discarding removes it too.
                val actionEntity = mTempSceneEntity.sceneActions!!.removeAt(position)
                mDeleteSceneActions.add(actionEntity)
                // The removed item is already out of the shared list, so only a redraw is needed.
                mSceneActionAdapter.notifyDataSetChanged()
            }

            override fun onAddAction() {
                mSmartActionSelectorDialog.show()
            }

            override fun onItem(id: View, position: Int) {
                if (::mFamilyEntity.isInitialized) {
                    // A delay of -1 marks a device action and any other value marks a delay
                    // action. For example, delay 0 still opens the delay editor. Both editors
                    // reply through onActivityResult with request code 100.
                    if (mTempSceneEntity.sceneActions!![position].delay > -1) {
                        val intent = Intent(this@SceneActivity, AddSceneDelayActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("delay", mTempSceneEntity.sceneActions[position])
                        startActivityForResult(intent, 100)
                    } else {
                        val intent =
                            Intent(this@SceneActivity, SelectDeviceActionActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("uid", mTempSceneEntity.sceneActions!![position].uid)
                        intent.putExtra("device_action", mTempSceneEntity.sceneActions[position])
                        startActivityForResult(intent, 100)
                    }
                }
            }

        })

        mSmartPicSelectorDialog.setOnItemPicListener(object : SmartPicSelectorDialog.OnItemPicListener {
            override fun onPic(pic: Int) {
                // The selected number is stored as a string, which is what updateUI and the icon
                // click parse back.
                mTempSceneEntity.pic = pic.toString()
                updateUI(mTempSceneEntity)
            }

        })

        mSmartActionSelectorDialog.setOnItemActionListener(object : SmartActionSelectorDialog.OnItemActionListener {
            override fun onAction(action: Int) {
                if (::mFamilyEntity.isInitialized) {
                    if (action == 0) {
                        val intent = Intent(this@SceneActivity, SelectDeviceActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("addType", SelectDeviceActivity.ADD_SCENE_ACTION)
                        startActivityForResult(intent, 100)
                    } else if (action == 1) {
                        val intent = Intent(this@SceneActivity, AddSceneDelayActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        startActivityForResult(intent, 100)
                    }
                }
            }

        })

        // Keeps the loaded entity as the original for change detection. It copies its fields into
        // the working copy and refills the shared action list in place so the adapter keeps
        // showing it.
        vm.sceneDetailLiveData.observe(this, {
            it?.run {
                mSceneEntity = it
                mTempSceneEntity.id = it.id
                mTempSceneEntity.sceneName = it.sceneName
                mTempSceneEntity.pic = it.pic
                mTempSceneEntity.sceneActions!!.clear()
                mTempSceneEntity.sceneActions!!.addAll(it.sceneActions!!)
                mTempSceneEntity.isLink = it.isLink
                updateUI(mTempSceneEntity)
            }
        })

        // A successful save tells other screens that the family's scene list changed, with the
        // family id as the argument, and then closes with RESULT_OK.
        vm.addSceneLiveData.observe(this, {
            it?.run {
                if (it) {
                    val xgEvent = XgEvent()
                    xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE"
                    xgEvent.strArg = mFamilyEntity.id
                    EventBus.getDefault().post(xgEvent)

                    playToast(getString(R.string.common_save_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })

        // Handled like a save, apart from the toast text, since both change the family's scene
        // list.
        vm.deleteSceneLiveData.observe(this, {
            it?.run {
                if (it) {
                    val xgEvent = XgEvent()
                    xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE"
                    xgEvent.strArg = mFamilyEntity.id
                    EventBus.getDefault().post(xgEvent)

                    playToast(getString(R.string.common_delete_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })

        vm.deletedLiveData.observe(this, {
            it?.run {
                if (it) {
                    finish()
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        // tv_right2 may be null; comparing the nullable id then fails and the click falls through
        // to the other branches.
        if (id == mTitleBar.tv_right2?.id) {
            onSave()
        } else if (id == R.id.tv_scene_name) {
            mEditFamilyNameEntity.input = findViewById<TextView>(R.id.tv_scene_name_value).text.toString()
            DialogUtil.showCommonInputDialog(this, mEditFamilyNameEntity)
        } else if (id == R.id.tv_scene_icon) {
            // The stored pic string is parsed and given to the picture selector when it opens.
            val pic = Integer.parseInt(mTempSceneEntity.pic)
            mSmartPicSelectorDialog.show(pic)
        } else if (id == R.id.tv_delete_scene) {
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        }
    }

    /**
     * Checks run in order: a missing name reopens the rename dialog, an empty id string from the
     * actions shows a prompt, and a scene that holds only delay actions shows another prompt. Only
     * when all three pass are queued deletions sent and the working copy passed to vm.addScene,
     * whose result arrives through addSceneLiveData.
     */
    private fun onSave() {
        if (TextUtils.isEmpty(mTempSceneEntity.sceneName)) {
            mEditFamilyNameEntity.input =
                findViewById<TextView>(R.id.tv_scene_name_value).text.toString()
            DialogUtil.showCommonInputDialog(this, mEditFamilyNameEntity)
        } else if (TextUtils.isEmpty(vm.getSceneActionIds(mTempSceneEntity.sceneActions!!))) {
            playToast(getString(R.string.smart_please_setting_action))
        } else if (vm.isOnlyDelay(mTempSceneEntity.sceneActions!!)) {
            playToast(getString(R.string.smart_please_setting_device_action))
        } else {
            vm.removeAction(vm.getSceneActionIds(mDeleteSceneActions))
            vm.addScene(mTempSceneEntity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All add and edit screens use request code 100. A reply carries either one "action" (a
        // single edited or new action) or an "actions" list of new ones.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val actions =
                data.getParcelableArrayListExtra<SceneActionEntity>("actions")
            val action = data.getParcelableExtra<SceneActionEntity>("action")
            if (action != null) {
                val sceneActions = mTempSceneEntity.sceneActions!!
                // Replaces an edited action in place. singleOrNull gives null when no action or
                // more than one action has this id. In that case indexOf(null) is -1, the action
                // is appended and recorded as new, and remove(null) removes nothing.
                val actionTemp = sceneActions.singleOrNull { it.id == action.id }
                val index = sceneActions.indexOf(actionTemp)
                if (index > -1) {
                    // Inserting at the old position keeps the order. For example, with [A,B,C] and
                    // an edited B', the list becomes [A,B',B,C] before the old entry is removed.
                    sceneActions.add(index, action)
                } else {
                    sceneActions.add(action)
                    mAddSceneActions.add(action)
                }
                sceneActions.remove(actionTemp)
            } else {
                // New actions are appended to the shown list and recorded as added, so discarding
                // the edit also passes their ids to vm.removeAction.
                actions?.let {
                    mAddSceneActions.addAll(it)
                    mTempSceneEntity.sceneActions!!.addAll(actions)
                }
            }
            mSceneActionAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs on the main thread, and because it is sticky it also receives an event posted before
     * registration. It stores the family, sets up the view model, requests the scene detail, and
     * shows the working copy right away with the role-based controls.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(familyEvent: FamilyEvent) {
        this.mFamilyEntity = familyEvent.familyEntity
        vm.init(mFamilyEntity)
        vm.sceneDetail(intent.getStringExtra("sceneId"))
        updateUI(mTempSceneEntity)
    }

    override fun onBackPressed() {
        // Only a difference between the original and the working copy, as judged by vm.isChange,
        // triggers the save-or-discard prompt.
        if (vm.isChange(mSceneEntity, mTempSceneEntity)) {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops sticky or later FamilyEvents from reaching this destroyed screen.
        // Dismissing the dialogs keeps them from outliving the activity's window.
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
        if (mSmartPicSelectorDialog.isShowing) {
            mSmartPicSelectorDialog.dismiss()
        }
        if (mSmartActionSelectorDialog.isShowing) {
            mSmartActionSelectorDialog.dismiss()
        }
    }

}
