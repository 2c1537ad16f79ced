/*
 * Lets a user create or edit a linkage: a name, an icon number, a condition type (0 = any, 1 =
 * all), a list of conditions (linkageInputs) and a list of actions (linkageActions). All edits go
 * into the working copy mTempLinkageEntity, whose lists both adapters display. mLinkageEntity
 * keeps the loaded detail for deleting and for the unsaved-change check. The family arrives only
 * through the sticky FamilyEvent in onFamilyChange, which inits the VM, requests the detail and
 * applies manager-only controls. Child screens are started with request code 100 for actions and
 * 200 for conditions, and onActivityResult merges what they return. Added and removed items are
 * tracked in separate lists so that onSave or the "not save" button can tell the VM which ids to
 * remove.
 */
package com.velrivik.smartlib.ui.linkage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.LinkageActionAdapter
import com.velrivik.smartlib.adapter.LinkageConditionAdapter
import com.velrivik.smartlib.dialog.SmartActionSelectorDialog
import com.velrivik.smartlib.dialog.SmartPicSelectorDialog
import com.velrivik.smartlib.ui.scene.AddSceneDelayActivity
import com.velrivik.smartlib.ui.scene.SelectDeviceActionActivity
import com.velrivik.smartlib.ui.scene.SelectDeviceActivity
import com.velrivik.smartlib.vm.AddLinkageVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class LinkageActivity : BaseActivity<AddLinkageVM>() {
    /**
     * Bottom dialog that confirms deleting the whole linkage; its second option calls
     * vm.deleteLinkage.
     */
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity
    /**
     * Set only in onFamilyChange; the click handlers check isInitialized before using it, because
     * the sticky event may not have arrived yet.
     */
    lateinit var mFamilyEntity: FamilyEntity
    /**
     * Input dialog used to edit the linkage name, from the name row and from onSave when no name
     * is set.
     */
    private lateinit var mEditFamilyNameEntity: DialogCommonEntity
    /**
     * Bottom dialog for the condition type: its first option sets conditionType 0 ("any") and its
     * second sets 1 ("all").
     */
    private lateinit var mDialogConditionTypeEntity: DialogCommonBottomEntity
    /**
     * Shown by onBackPressed when vm.isChange reports edits; left discards the edits and right
     * saves them.
     */
    private lateinit var mBackPromptEntity: DialogCommonEntity

    private lateinit var mSmartPicSelectorDialog: SmartPicSelectorDialog
    private lateinit var mSmartActionSelectorDialog: SmartActionSelectorDialog
    /**
     * Reuses SmartActionSelectorDialog with two titles, so the onAction type it reports is 0 for
     * device and 1 for timing.
     */
    private lateinit var mSmartConditionSelectorDialog: SmartActionSelectorDialog
    /**
     * Detail as delivered by linkageDetailLiveData; stays null until that arrives, and then delete
     * does nothing.
     */
    private var mLinkageEntity: LinkageEntity? = null
    /**
     * Working copy shown and edited on screen; its lists are handed to the adapters in initUi and
     * refilled in place with clear and addAll.
     */
    private val mTempLinkageEntity = LinkageEntity()
    private lateinit var mLinkageActionAdapter: LinkageActionAdapter
    private lateinit var mLinkageConditionAdapter: LinkageConditionAdapter
    /**
     * Actions added during this visit; if the user leaves without saving, their ids go to
     * vm.removeAction.
     */
    private val mAddLinkageActions = ArrayList<LinkageActionEntity>()
    /**
     * Actions removed from the working list; their ids are sent to vm.removeAction only when
     * onSave passes validation.
     */
    private val mDeleteLinkageActions = ArrayList<LinkageActionEntity>()
    /**
     * Conditions added during this visit, discarded through vm.removeCondition when leaving
     * without saving.
     */
    private val mAddLinkageConditions = ArrayList<LinkageConditionEntity>()
    /**
     * Conditions removed from the working list, sent to vm.removeCondition only from onSave.
     */
    private val mDeleteLinkageConditions = ArrayList<LinkageConditionEntity>()

    /**
     * Creates the working lists when the object is built, so they exist before initUi passes them
     * to the adapters; the default condition type is 0 ("any").
     */
    init {
        mTempLinkageEntity.linkageActions = ArrayList()
        mTempLinkageEntity.linkageInputs = ArrayList()
        mTempLinkageEntity.conditionType = 0
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.smart_activity_linkage
    }

    /**
     * Configures every dialog and selector and then subscribes to EventBus. A sticky FamilyEvent
     * that was already posted is delivered to onFamilyChange as soon as the subscription is made.
     */
    override fun initData() {
        mEditFamilyNameEntity = DialogCommonEntity()
        mEditFamilyNameEntity.cancelable = false
        mEditFamilyNameEntity.canceledOnTouchOutside = false
        mEditFamilyNameEntity.title = getString(R.string.smart_edit_linkage_name)
        mEditFamilyNameEntity.inputHint = getString(R.string.smart_edit_linkage_name_hint)
        mEditFamilyNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditFamilyNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditFamilyNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditFamilyNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.setContentText1(getString(R.string.smart_delete_linkage_hint))
        mDialogCommonBottomEntity.setContentText2(getString(R.string.user_confirm_delete))
        mDialogCommonBottomEntity.setContentColor2(ContextCompat.getColor(this, R.color.color_text_red))
        // Deletes only a linkage whose detail was loaded; the result comes back through
        // deleteLinkageLiveData, which finishes the screen.
        mDialogCommonBottomEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(v: View) {
                DialogUtil.dismissDialog()
                mLinkageEntity?.let {
                    vm.deleteLinkage(it)
                }
            }
        })
        mDialogCommonBottomEntity.setCancelClick(View.OnClickListener { DialogUtil.dismissDialog() })

        mDialogConditionTypeEntity = DialogCommonBottomEntity()
        mDialogConditionTypeEntity.setTitle(getString(R.string.smart_condition_dialog_title))
        mDialogConditionTypeEntity.setCanceledOnTouchOutside(false)
        mDialogConditionTypeEntity.setContentText1(getString(R.string.smart_condition_dialog_option_any))
        mDialogConditionTypeEntity.setContentText2(getString(R.string.smart_condition_dialog_option_all))
        mDialogConditionTypeEntity.setContentColor1(ContextCompat.getColor(this, R.color.color_text_normal))
        mDialogConditionTypeEntity.setContentColor2(ContextCompat.getColor(this, R.color.color_text_normal))
        // "Any" option: stores 0 and turns back the arrow that onClick rotated to 180 degrees when
        // it opened the dialog.
        mDialogConditionTypeEntity.setContentClick1(object : View.OnClickListener {
            override fun onClick(v: View) {
                DialogUtil.dismissDialog()
                mTempLinkageEntity.conditionType = 0
                rotateArrow(0f)
                updateUI(mTempLinkageEntity)
            }
        })
        // "All" option: stores 1; the timing-condition limit in onAction and onSave applies only
        // to this type.
        mDialogConditionTypeEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(v: View) {
                DialogUtil.dismissDialog()
                rotateArrow(0f)
                mTempLinkageEntity.conditionType = 1
                updateUI(mTempLinkageEntity)
            }
        })
        // Cancelling also resets the arrow, so it never stays at 180 degrees after the dialog
        // closes.
        mDialogConditionTypeEntity.setCancelClick(View.OnClickListener {
            rotateArrow(0f)
            DialogUtil.dismissDialog()
        })

        mBackPromptEntity = DialogCommonEntity()
        mBackPromptEntity.title = getString(R.string.common_prompt)
        mBackPromptEntity.msg = getString(R.string.user_whether_save_edit)
        mBackPromptEntity.msgGravity = Gravity.CENTER
        mBackPromptEntity.leftBtnText = getString(R.string.common_not_save)
        mBackPromptEntity.rightBtnText = getString(R.string.common_save)

        mSmartPicSelectorDialog = SmartPicSelectorDialog(this)
        mSmartPicSelectorDialog.setTitle(R.string.smart_linkage_icon)

        // The order of these titles fixes the type numbers seen in onAction: 0 device, 1 delay, 2
        // scene.
        val titles = ArrayList<String>()
        titles.add(getString(R.string.smart_device))
        titles.add(getString(R.string.smart_delay))
        titles.add(getString(R.string.smart_scene))
        mSmartActionSelectorDialog = SmartActionSelectorDialog(this, titles)

        val titles2 = ArrayList<String>()
        titles2.add(getString(R.string.smart_device))
        titles2.add(getString(R.string.smart_timing))
        mSmartConditionSelectorDialog = SmartActionSelectorDialog(this, titles2)
        mSmartConditionSelectorDialog.setTitle(R.string.smart_selector_condition)
        // Registered last; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    /**
     * Animates to an absolute angle, not by a step, so calling it twice with 0 leaves the arrow at
     * 0.
     */
    private fun rotateArrow(degree: Float) {
        val arrow = findViewById<ImageView>(R.id.iv_condition_type_arrow)
        arrow.animate().rotation(degree)
    }

    /**
     * Sets up the save button in the title bar and binds both lists to vertical RecyclerViews
     * backed by the working copy's lists.
     */
    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_add_linkage))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        val tv_right2 = mTitleBar.tv_right2
        tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(
                this,
                it, 0, 0, 0, 0
            )
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.selector_common_small_btn)
            // Clicks reach onClick, which tells the save button apart by comparing its view id.
            it.setOnClickListener(this)
        }
        mLinkageConditionAdapter = LinkageConditionAdapter(this, mTempLinkageEntity.linkageInputs)
        mLinkageActionAdapter = LinkageActionAdapter(this, mTempLinkageEntity.linkageActions)
        findViewById<RecyclerView>(R.id.rv_linkage_condition).adapter = mLinkageConditionAdapter
        findViewById<RecyclerView>(R.id.rv_linkage_condition).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_linkage_action).adapter = mLinkageActionAdapter
        findViewById<RecyclerView>(R.id.rv_linkage_action).layoutManager = LinearLayoutManager(this)
    }

    /**
     * Redraws the screen from a linkage entity. The title reads "edit" when the entity has an id
     * and "add" otherwise. Controls that depend on the user being a family manager are set only
     * after mFamilyEntity exists.
     */
    private fun updateUI(linkageEntity: LinkageEntity) {
        mTitleBar.setTitleText(if (!TextUtils.isEmpty(linkageEntity.id)) getString(R.string.smart_edit_linkage) else getString(R.string.smart_add_linkage))

        findViewById<TextView>(R.id.tv_linkage_name_value).text = linkageEntity.linkName
        if (linkageEntity.conditionType == 0) {
            findViewById<TextView>(R.id.tv_linkage_condition_type).text = getString(R.string.smart_condition_type_any)
        } else {
            findViewById<TextView>(R.id.tv_linkage_condition_type).text = getString(R.string.smart_condition_type_all)
        }
        // Builds a drawable name from the icon number padded to two digits; for example pic "7"
        // gives scene_images_b07 and "12" gives scene_images_b12.
        var res: Int = resources.getIdentifier("scene_images_b" + String.format(Locale.ENGLISH, "%02d", linkageEntity.pic?.toInt()), "drawable", packageName)
        // getIdentifier returns 0 when no drawable has that name, so such icons fall back to
        // scene_images_b01.
        if (res <= 0) {
            res = R.drawable.scene_images_b01
        }
        Glide
            .with(this)
            .load(res)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.image_linkage_icon_value))

        // Until the family arrives, only the name, type and icon are drawn; onFamilyChange calls
        // this method again to apply the rest.
        if (!this::mFamilyEntity.isInitialized) return

        // Managers get the add footers, delete buttons, save button, type arrow and clickable name
        // and icon rows; the other branch hides or disables each of them.
        if (vm.isManager(mFamilyEntity)) {
            mLinkageActionAdapter.isFooter = true
            mLinkageActionAdapter.isDelete = true
            mLinkageConditionAdapter.isFooter = true
            mLinkageConditionAdapter.isDelete = true
            // Deleting is offered only for a linkage that already has an id.
            findViewById<TextView>(R.id.tv_delete_linkage).visibility =
                if (!TextUtils.isEmpty(linkageEntity.id)) View.VISIBLE else View.GONE
            mTitleBar.tv_right2?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_condition_type_arrow).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_linkage_name).isEnabled = true
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_linkage_name_value), 0, 0, R.drawable.personal_right_icon, 0
            )

            findViewById<TextView>(R.id.tv_linkage_icon).isEnabled = true
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_linkage_right), 0, 0, R.drawable.personal_right_icon, 0
            )
        } else {
            mLinkageActionAdapter.isFooter = false
            mLinkageActionAdapter.isDelete = false
            mLinkageConditionAdapter.isFooter = false
            mLinkageConditionAdapter.isDelete = false
            findViewById<TextView>(R.id.tv_delete_linkage).visibility = View.GONE
            mTitleBar.tv_right2?.let {
                it.visibility = View.GONE
            }
            findViewById<ImageView>(R.id.iv_condition_type_arrow).visibility = View.GONE

            findViewById<TextView>(R.id.tv_linkage_name).isEnabled = false
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_linkage_name_value), 0, 0, 0, 0
            )

            findViewById<TextView>(R.id.tv_linkage_icon).isEnabled = false
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_linkage_right), 0, 0, 0, 0
            )
        }
        // The adapters' footer and delete flags set above are shown only after these notify calls.
        mLinkageConditionAdapter.notifyDataSetChanged()
        mLinkageActionAdapter.notifyDataSetChanged()
    }

    /**
     * Wires the click listeners, the dialog callbacks and the three VM observers.
     */
    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_linkage_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_linkage_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete_linkage).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_linkage_condition_type).setOnClickListener(this)
        // "Not save": asks the VM to remove every action and condition added during this visit,
        // then closes without saving.
        mBackPromptEntity.leftClick = object : View.OnClickListener {
            override fun onClick(v: View) {
                vm.removeAction(vm.getLinkageActionIds(mAddLinkageActions))
                vm.removeCondition(vm.getLinkageConditionIds(mAddLinkageConditions))
                DialogUtil.dismissDialog()
                finish()
            }
        }
        // Saving from the back prompt may stop in onSave's validation, which shows a toast and
        // keeps the screen open.
        mBackPromptEntity.rightClick = object : View.OnClickListener {
            override fun onClick(v: View) {
                DialogUtil.dismissDialog()
                onSave()
            }
        }
        mEditFamilyNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(any: Any?) {
                DialogUtil.dismissDialog()
            }

            // A blank or whitespace-only name keeps the dialog open; a valid name is stored
            // without trimming.
            override fun onRight(any: Any?) {
                if (any.toString().trim().isNotEmpty()) {
                    mTempLinkageEntity.linkName = any.toString()
                    DialogUtil.dismissDialog()
                    updateUI(mTempLinkageEntity)
                }
            }
        }
        mLinkageActionAdapter.onClickActionOperationListener = (object : LinkageActionAdapter.OnClickActionOperationListener {
            override fun onItem(v: View, position: Int) {
                if (!this@LinkageActivity::mFamilyEntity.isInitialized) return
                // actionType 1 edits a scene action and 2 a delay; any other value is handled as a
                // device action. All three return with request code 100.
                when (mTempLinkageEntity.linkageActions[position].actionType) {
                    1 -> {
                        val intent = Intent(this@LinkageActivity, ActivityAddScene::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("scene", mTempLinkageEntity.linkageActions[position])
                        // The edited scene is already counted, so one slot is added back; with 4
                        // scene actions the limit passed is 10 - 4 + 1 = 7.
                        intent.putExtra("upLimit", 10 - vm.getLinkageSceneActionSize(mTempLinkageEntity.linkageActions) + 1)
                        startActivityForResult(intent, 100)
                    }
                    2 -> {
                        val intent = Intent(this@LinkageActivity, AddSceneDelayActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("addType", 2)
                        intent.putExtra("linkage_delay", mTempLinkageEntity.linkageActions[position])
                        startActivityForResult(intent, 100)
                    }
                    else -> {
                        val intent = Intent(this@LinkageActivity, SelectDeviceActionActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("uid", mTempLinkageEntity.linkageActions[position].uid)
                        intent.putExtra("addType", SelectDeviceActivity.ADD_LINKAGE_ACTION)
                        intent.putExtra("linkage_action", mTempLinkageEntity.linkageActions[position])
                        startActivityForResult(intent, 100)
                    }
                }
            }

            // A removed item is put in the delete list, which is only sent to the server in onSave.
            // One added in this session stays in the added list, so leaving without saving removes
            // it too.
            override fun onRemoveAction(v: View, position: Int) {
                val action = mTempLinkageEntity.linkageActions.removeAt(position)
                mDeleteLinkageActions.add(action)
                mLinkageActionAdapter.notifyDataSetChanged()
            }

            override fun onAddAction() {
                mSmartActionSelectorDialog.show()
            }
        })
        mLinkageConditionAdapter.onClickConditionOperationListener = (object : LinkageConditionAdapter.OnClickConditionOperationListener {
            override fun onItem(v: View, position: Int) {
                if (!this@LinkageActivity::mFamilyEntity.isInitialized) return
                // inputType 0 is a device condition; any other value opens the timing screen
                // through the router. Both return with request code 200.
                if (mTempLinkageEntity.linkageInputs[position].inputType == 0) {
                    val intent = Intent(this@LinkageActivity, SelectDeviceActionActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("uid", mTempLinkageEntity.linkageInputs[position].uid)
                    intent.putExtra("addType", SelectDeviceActivity.ADD_LINKAGE_CONDITION)
                    intent.putExtra("linkage_condition", mTempLinkageEntity.linkageInputs[position])
                    startActivityForResult(intent, 200)
                } else {
                    val bundle = Bundle()
                    bundle.putBoolean("isLinkage", true)
                    bundle.putString("familyId", mFamilyEntity.id)
                    bundle.putParcelable("linkage_condition", mTempLinkageEntity.linkageInputs[position])
                    RouterRuler.getInstance().startTimingActivity(this@LinkageActivity, 200, bundle)
                }
            }

            override fun onAddCondition() {
                mSmartConditionSelectorDialog.show()
            }

            // Same bookkeeping as onRemoveAction, applied to conditions.
            override fun onRemoveCondition(v: View, position: Int) {
                val condition = mTempLinkageEntity.linkageInputs.removeAt(position)
                mDeleteLinkageConditions.add(condition)
                mLinkageConditionAdapter.notifyDataSetChanged()
            }
        })
        mSmartPicSelectorDialog.setOnItemPicListener(object : SmartPicSelectorDialog.OnItemPicListener {
            override fun onPic(pic: Int) {
                // The icon number is stored as a string; onClick converts it back with toInt when
                // reopening the picker.
                mTempLinkageEntity.pic = pic.toString()
                updateUI(mTempLinkageEntity)
            }
        })
        mSmartActionSelectorDialog.setOnItemActionListener(object : SmartActionSelectorDialog.OnItemActionListener {
            override fun onAction(type: Int) {
                if (!this@LinkageActivity::mFamilyEntity.isInitialized) return
                // type follows the title order given in initData: 0 device, 1 delay, 2 scene.
                when (type) {
                    0 -> {
                        val intent = Intent(this@LinkageActivity, SelectDeviceActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("addType", SelectDeviceActivity.ADD_LINKAGE_ACTION)
                        startActivityForResult(intent, 100)
                    }
                    1 -> {
                        val intent = Intent(this@LinkageActivity, AddSceneDelayActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("addType", 2)
                        startActivityForResult(intent, 100)
                    }
                    2 -> {
                        // A linkage holds at most 10 scene actions; with 7 already present the
                        // scene screen gets upLimit 3, and with 10 it is not opened.
                        if (vm.getLinkageSceneActionSize(mTempLinkageEntity.linkageActions) >= 10) {
                            playToast(R.string.smart_linkage_scene_ten_at_most)
                        } else {
                            val intent = Intent(this@LinkageActivity, ActivityAddScene::class.java)
                            intent.putExtra("family", mFamilyEntity)
                            intent.putExtra("upLimit", 10 - vm.getLinkageSceneActionSize(mTempLinkageEntity.linkageActions))
                            startActivityForResult(intent, 100)
                        }
                    }
                }
            }

        })
        mSmartConditionSelectorDialog.setOnItemActionListener(object : SmartActionSelectorDialog.OnItemActionListener {
            override fun onAction(type: Int) {
                if (!this@LinkageActivity::mFamilyEntity.isInitialized) return
                when (type) {
                    0 -> {
                        val intent = Intent(this@LinkageActivity, SelectDeviceActivity::class.java)
                        intent.putExtra("family", mFamilyEntity)
                        intent.putExtra("addType", SelectDeviceActivity.ADD_LINKAGE_CONDITION)
                        startActivityForResult(intent, 200)
                    }
                    1 -> {
                        // Under "all" (1) only one timing condition is allowed; under "any" (0)
                        // the timing screen always opens.
                        if (mTempLinkageEntity.conditionType == 1) {
                            if (vm.getLinkageTimeConditionSize(mTempLinkageEntity.linkageInputs) >= 1) {
                                playToast(R.string.smart_linkage_timing_at_most_one)
                            } else {
                                val bundle = Bundle()
                                bundle.putBoolean("isLinkage", true)
                                bundle.putString("familyId", mFamilyEntity.id)
                                RouterRuler.getInstance().startTimingActivity(this@LinkageActivity, 200, bundle)
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putBoolean("isLinkage", true)
                            bundle.putString("familyId", mFamilyEntity.id)
                            RouterRuler.getInstance().startTimingActivity(this@LinkageActivity, 200, bundle)
                        }
                    }
                }

            }
        })
        // Copies the loaded fields into the working copy instead of replacing it, so the adapters
        // keep the same list objects, then redraws.
        vm.linkageDetailLiveData.observe(this, Observer { linkageEntity: LinkageEntity? ->
            if (linkageEntity != null) {
                mLinkageEntity = linkageEntity
                mTempLinkageEntity.id = linkageEntity.id
                mTempLinkageEntity.linkName = linkageEntity.linkName
                mTempLinkageEntity.pic = linkageEntity.pic
                mTempLinkageEntity.conditionType = linkageEntity.conditionType
                // Clearing first keeps a repeated delivery from duplicating items.
                mTempLinkageEntity.linkageActions.clear()
                mTempLinkageEntity.linkageInputs.clear()
                mTempLinkageEntity.linkageActions.addAll(linkageEntity.linkageActions)
                mTempLinkageEntity.linkageInputs.addAll(linkageEntity.linkageInputs)
                updateUI(mTempLinkageEntity)
            }
        })
        // On a successful save, posts an XgEvent carrying the linkage-list-change action and the
        // family id, then returns RESULT_OK and finishes.
        vm.addLinkageLiveData.observe(this, Observer<Boolean> {
            if (it != null && it) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE"
                xgEvent.strArg = mFamilyEntity.id
                EventBus.getDefault().post(xgEvent)
                playToast(getString(R.string.common_save_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // On a successful delete, posts the same list-change event as saving does, then finishes
        // with RESULT_OK.
        vm.deleteLinkageLiveData.observe(this, Observer<Boolean> {
            if (it != null && it) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE"
                xgEvent.strArg = mFamilyEntity.id
                EventBus.getDefault().post(xgEvent)
                playToast(getString(R.string.common_delete_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Dispatches clicks by view id: save button, name row, icon row, delete button and condition
     * type row.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        val tv_right2 = mTitleBar.tv_right2
        if (tv_right2 != null && id == tv_right2.id) {
            onSave()
        } else if (id == R.id.tv_linkage_name) {
            // Prefills the name dialog with the name currently shown.
            mEditFamilyNameEntity.input = findViewById<TextView>(R.id.tv_linkage_name_value).text.toString()
            DialogUtil.showCommonInputDialog(this, mEditFamilyNameEntity)
        } else if (id == R.id.tv_linkage_icon) {
            // Expects pic to hold a number, as written by onPic.
            mSmartPicSelectorDialog.show(mTempLinkageEntity.pic.toInt())
        } else if (id == R.id.tv_delete_linkage) {
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        } else if (id == R.id.tv_linkage_condition_type) {
            // Only managers can change the condition type; the arrow points up while the dialog is
            // open.
            if (!this::mFamilyEntity.isInitialized) return
            if (vm.isManager(mFamilyEntity)) {
                rotateArrow(180f)
                DialogUtil.showCommonBottomDialog(this, mDialogConditionTypeEntity)
            }
        }
    }

    /**
     * Validates in a fixed order, and each failed check returns early: name (opens the name
     * dialog), at least one action, at least one condition, not only delay actions, and under
     * "all" at most one timing condition. After that it applies the pending removals and then
     * submits the linkage.
     */
    private fun onSave() {
        if (TextUtils.isEmpty(mTempLinkageEntity.linkName)) {
            mEditFamilyNameEntity.input = findViewById<TextView>(R.id.tv_linkage_name_value).text.toString()
            DialogUtil.showCommonInputDialog(this, mEditFamilyNameEntity)
            return
        }
        // Actions and conditions are checked through the id strings the VM builds from each list;
        // an empty string blocks saving.
        if (TextUtils.isEmpty(vm.getLinkageActionIds(mTempLinkageEntity.linkageActions))) {
            playToast(getString(R.string.smart_please_setting_action))
            return
        }
        if (TextUtils.isEmpty(vm.getLinkageConditionIds(mTempLinkageEntity.linkageInputs))) {
            playToast(getString(R.string.smart_please_setting_contion))
            return
        }
        // Checked after the empty test, so it applies only to a non-empty action list.
        if (vm.isOnlyDelay(mTempLinkageEntity.linkageActions)) {
            playToast(getString(R.string.smart_please_setting_device_action))
            return
        }

        if (mTempLinkageEntity.conditionType == 1) {
            // Uses > 1, while the selector blocks at >= 1; both allow exactly one timing
            // condition, for example when switching to "all" with one already present.
            if (vm.getLinkageTimeConditionSize(mTempLinkageEntity.linkageInputs) > 1) {
                playToast(R.string.smart_linkage_timing_at_most_one)
                return
            }
        }

        // Removed items are sent only here, before addLinkage, so discarding the screen never
        // deletes them.
        vm.removeAction(vm.getLinkageActionIds(mDeleteLinkageActions))
        vm.removeCondition(vm.getLinkageConditionIds(mDeleteLinkageConditions))
        vm.addLinkage(mTempLinkageEntity)
    }

    /**
     * Merges results from child screens: code 100 carries actions and code 200 carries conditions.
     * Results with any other result code are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                // A single "action" extra holds an edited or single new item and is used ahead of
                // the "actions" list when both are present.
                val actions: ArrayList<LinkageActionEntity>? = data.getParcelableArrayListExtra("actions")
                val action: LinkageActionEntity? = data.getParcelableExtra("action")
                if (action != null) {
                    // Replaces the entry with the same id only when exactly one matches
                    val originAction: LinkageActionEntity? =
                        mTempLinkageEntity.linkageActions.singleOrNull { it.id == action.id }
                    // The new item is inserted in front of the old one and the old one is then
                    // removed, so it keeps the same position. When nothing matches, remove(null)
                    // changes nothing and the item is appended and recorded as new.
                    val index = mTempLinkageEntity.linkageActions.indexOf(originAction)
                    if (index > -1) {
                        mTempLinkageEntity.linkageActions.add(index, action)
                    } else {
                        mTempLinkageEntity.linkageActions.add(action)
                        mAddLinkageActions.add(action)
                    }
                    mTempLinkageEntity.linkageActions.remove(originAction)
                } else if (actions != null) {
                    // Bulk results are recorded as added so that leaving without saving removes
                    // them again.
                    mAddLinkageActions.addAll(actions)
                    mTempLinkageEntity.linkageActions.addAll(actions)
                }
                mLinkageActionAdapter.notifyDataSetChanged()
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data != null) {
                // Condition results use the same "actions" and "action" extra keys as action
                // results.
                val conditions: java.util.ArrayList<LinkageConditionEntity>? = data.getParcelableArrayListExtra("actions")
                val condition: LinkageConditionEntity? = data.getParcelableExtra("action")
                if (condition != null) {
                    // Replaces the entry with the same id only when exactly one matches
                    val originCondition: LinkageConditionEntity? =
                        mTempLinkageEntity.linkageInputs.singleOrNull { it.id == condition.id }
                    // Same insert-then-remove as the action branch, so an edited condition keeps
                    // its position.
                    val index = mTempLinkageEntity.linkageInputs.indexOf(originCondition)
                    if (index > -1) {
                        mTempLinkageEntity.linkageInputs.add(index, condition)
                    } else {
                        mTempLinkageEntity.linkageInputs.add(condition)
                        mAddLinkageConditions.add(condition)
                    }
                    mTempLinkageEntity.linkageInputs.remove(originCondition)
                } else if (conditions != null) {
                    // Bulk conditions are recorded as added, like bulk actions.
                    mAddLinkageConditions.addAll(conditions)
                    mTempLinkageEntity.linkageInputs.addAll(conditions)
                }
                mLinkageConditionAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Delivered on the main thread, and also on registration when the event is sticky. Each
     * delivery replaces the family, reinitialises the VM and requests the detail again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
        vm.init(mFamilyEntity)
        // The id comes from the starting intent; getStringExtra gives null when the extra is
        // absent.
        vm.linkageDetail(intent.getStringExtra("linkageId"))
        updateUI(mTempLinkageEntity)
    }

    /**
     * vm.isChange compares the loaded detail (null for a new linkage) with the working copy; a
     * change shows the save prompt instead of closing.
     */
    override fun onBackPressed() {
        if (vm.isChange(mLinkageEntity, mTempLinkageEntity)) {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Dismisses any open common dialog and the selectors, and unregisters so later FamilyEvents do
     * not reach this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
        EventBus.getDefault().unregister(this)
        if (mSmartPicSelectorDialog.isShowing) {
            mSmartPicSelectorDialog.dismiss()
        }
        if (mSmartActionSelectorDialog.isShowing) {
            mSmartActionSelectorDialog.dismiss()
        }
    }
}
