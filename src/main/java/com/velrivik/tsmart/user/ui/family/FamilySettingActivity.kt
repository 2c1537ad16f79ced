/*
 * Shows and edits the settings of one family: a list header holds the name, room count, device
 * count and location, above a list of members. The family comes in as the "family" intent extra
 * and goes to the view model. Its LiveData results drive the header, the rename result and the
 * leave flow. The family's userType decides whether the header rows are clickable and whether the
 * QR row shows. Changes to the family list are posted as an EventBus action, and a location-change
 * event starts a new location fetch; EventBus registration happens in initData and ends in
 * onDestroy.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.gson.JsonObject
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyLocation
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyMemberAdapter
import com.velrivik.tsmart.user.vm.family.FamilySettingActivityVM

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the adapter's listener so the member list can call back into onAddMember and
 * onLeaveFamily.
 */
class FamilySettingActivity : BaseListActivity<FamilySettingActivityVM, FamilyMemberEntity>(),
    FamilyMemberAdapter.OnClickMemberOperationListener {

    /**
     * Inflated in initUi; every header lookup in initListener and updateUI goes through it, so it
     * must be set before either runs.
     */
    private lateinit var mHeaderView: View
    private lateinit var mTvFamilyNameValue: TextView
    private lateinit var mTvFamilyLocationValue: TextView
    private lateinit var mTvRoomManagementValue: TextView
    private lateinit var mFamilyMemberAdapter: FamilyMemberAdapter
    private lateinit var mEditFamilyNameEntity: DialogCommonEntity
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity
    /**
     * The current user's own membership, taken from selfLiveData; it stays null until that posts.
     * It is passed to the QR screen and picks the leave hint text.
     */
    private var mSelfEntity: FamilyMemberEntity? = null

    /**
     * Both dialog configs are built once here and reused each time their dialog opens, so later
     * changes such as the leave hint text persist between shows.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        // With cancelable and outside-touch both false, only the dialog's own buttons can close
        // the rename dialog.
        mEditFamilyNameEntity = DialogCommonEntity()
        mEditFamilyNameEntity.cancelable = false
        mEditFamilyNameEntity.canceledOnTouchOutside = false
        mEditFamilyNameEntity.title = getString(R.string.user_edit_family_name)
        mEditFamilyNameEntity.inputHint = getString(R.string.user_family_name_hint)
        mEditFamilyNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditFamilyNameEntity.inputHintColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        mEditFamilyNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditFamilyNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.contentText1 = getString(R.string.user_leave_family_hint)
        mDialogCommonBottomEntity.contentText2 = getString(R.string.user_confirm_leave_family)
        mDialogCommonBottomEntity.contentColor2 =
            ContextCompat.getColor(this, R.color.color_text_red)
        // The dialog is dismissed before the request; the outcome arrives later through
        // leaveFamilyLiveData, or unableLeaveFamilyLiveData when refused.
        mDialogCommonBottomEntity.contentClick2 = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.leaveFamily()
        }

        mDialogCommonBottomEntity.cancelClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        // The extra may be absent, in which case null is passed to vm.init unchanged.
        val familyEntity = intent.getParcelableExtra<FamilyEntity>("family")
        vm.init(this, familyEntity)
        // The member list and the location are both loaded at start; the location is fetched again
        // whenever onEvent sees a location-change action.
        refreshList()
        vm.getFamilyLocation_2()
    }

    override fun initUi() {
        super.initUi()
        tvTitle.text = getString(R.string.user_family_setting)
        // Inflated against the list container with attachToRoot false, so the layout params
        // resolve but addHeaderView does the actual attaching.
        mHeaderView = LayoutInflater.from(this)
            .inflate(R.layout.user_layout_family_setting_header, xrvListContentContainer, false)
        mTvFamilyNameValue = mHeaderView.findViewById<TextView>(R.id.tv_family_name_value)
        mTvRoomManagementValue = mHeaderView.findViewById<TextView>(R.id.tv_room_management_value)
        mTvFamilyLocationValue = mHeaderView.findViewById<TextView>(R.id.tv_family_location_value)
        xrvListContentContainer.addHeaderView(mHeaderView)
    }

    override fun initListener() {
        super.initListener()
        // Only room management is wired here; the name, location and QR click listeners are
        // attached in updateUI, and only for userType 0 or 3.
        mHeaderView.findViewById<TextView>(R.id.tv_room_management).setOnClickListener(this)

        // mFamilyMemberAdapter is lateinit and assigned in getListAdapter, which must have run
        // before this line or the access throws.
        mFamilyMemberAdapter.setOnClickAddMemberListener(this)
        // The position indexes listData directly; the member screen gets both the family and the
        // tapped member, and its RESULT_OK reloads the list.
        mFamilyMemberAdapter.setOnRvItemClickListener(BaseRvAdapter.OnRvItemClickListener { view, i ->
            val intent = Intent(this@FamilySettingActivity, FamilyMemberActivity::class.java)
            intent.putExtra("family", vm.familyEntity)
            intent.putExtra("member", listData[i])
            startActivityForResult(intent, REQUEST_CODE_MEMBER)
        })
        mEditFamilyNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(`object`: Any?) {
                DialogUtil.dismissDialog()
            }

            // Input that is blank after trimming leaves the dialog open and sends nothing;
            // otherwise the text goes to the view model and the dialog closes.
            override fun onRight(`object`: Any?) {
                val familyName = `object`.toString().trim()
                if (familyName.isNotEmpty()) {
                    vm.editFamilyName(`object`.toString())
                    DialogUtil.dismissDialog()
                }
            }
        }

        vm.familyLiveData.observe(this, Observer<FamilyEntity> { familyEntity ->
            if (familyEntity != null) {
                updateUI(familyEntity)
            }
        })
        vm.selfLiveData.observe(this, Observer<FamilyMemberEntity> { selfEntity ->
            mSelfEntity = selfEntity
        })
        // On rename success the local entity and header are updated without a refetch, RESULT_OK
        // tells the caller something changed, and the list-change action is broadcast.
        vm.editFamilyNameLiveData.observe(this, Observer<String> { string ->
            if (string != null) {
                vm.familyEntity.familyName = string
                mTvFamilyNameValue.text = string
                setResult(Activity.RESULT_OK)
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)
                playToast(getString(R.string.common_modify_success))
            }
        })
        vm.unableLeaveFamilyLiveData.observe(this, Observer<Boolean> { b ->
            onCantLeaveUI()
        })
        // After leaving, the same list-change action is broadcast and RESULT_OK is set before
        // finish, so the previous screen is told even though this one closes.
        vm.leaveFamilyLiveData.observe(this, Observer<JsonObject> { jsonObject ->
            if (jsonObject != null) {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)
                playToast(getString(R.string.user_leave_family_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Locale.ENGLISH keeps the formatted count in ASCII digits whatever the device locale.
        vm.deviceNumLiveData.observe(this, Observer<Int> { integer ->
            mHeaderView.findViewById<TextView>(R.id.tv_device_num_value).text =
                String.format(Locale.ENGLISH, getString(R.string.user_device_num), integer)
        })
        // This observer and the address observer both write the same TextView, so whichever posts
        // last decides what is shown.
        vm.getFamilyLocationLiveData.observe(this, Observer<FamilyLocation> { familyLocation ->
            if (familyLocation != null) {
                mTvFamilyLocationValue.text =
                    familyLocation.location
            }
        })
        vm.getFamilyAddressLiveData.observe(this, Observer<Address> { address ->
            if (address != null) {
                // Takes the first pair whose two parts are both non-empty: locality+subLocality,
                // then adminArea+locality, then countryName+adminArea; failing all three it shows
                // countryName alone, or "". For example, with locality "Lyon", an empty
                // subLocality and adminArea "Rhône", the text is "RhôneLyon", joined with no
                // separator.
                mTvFamilyLocationValue.text =
                    if (TextUtils.isEmpty(address.locality) || TextUtils.isEmpty(address.subLocality)) {
                        if (TextUtils.isEmpty(address.adminArea) || TextUtils.isEmpty(address.locality)) {
                            if (TextUtils.isEmpty(address.countryName) || TextUtils.isEmpty(
                                    address.adminArea
                                )
                            ) {
                                if (!TextUtils.isEmpty(address.countryName)) address.countryName else ""
                            } else {
                                address.countryName + address.adminArea
                            }
                        } else {
                            address.adminArea + address.locality
                        }
                    } else {
                        address.locality + address.subLocality
                    }
            }
        })
    }

    private fun updateUI(familyEntity: FamilyEntity) {
        var familyName = familyEntity.familyName
        // Only this fixed default name is swapped for the localized string; every other name is
        // shown as stored.
        if ("我的家庭" == familyName) {
            familyName = getString(R.string.user_family)
        }
        mTvFamilyNameValue.text = familyName
        mTvRoomManagementValue.text =
            String.format(Locale.ENGLISH, getString(R.string.user_room_num), familyEntity.roomNum)
        val drawableId: Int
        // user types 0 and 3 may edit the family settings
        when (familyEntity.userType) {
            // Users of type 0 or 3 get the arrow drawable, the QR row, the list footer and the
            // header click listeners; every other type gets drawable 0, a hidden QR row, a hidden
            // footer, and any open dialog dismissed.
            0, 3 -> {
                drawableId = R.drawable.personal_right_icon
                mHeaderView.findViewById<TextView>(R.id.tv_family_qr).visibility = View.VISIBLE
                mHeaderView.findViewById<ImageView>(R.id.image_family_qr_icon).visibility = View.VISIBLE
                mFamilyMemberAdapter.hideFooter(false)
                mFamilyMemberAdapter.hideLeaveFamily(false)
                mFamilyMemberAdapter.notifyDataSetChanged()
                mHeaderView.findViewById<TextView>(R.id.tv_family_name).setOnClickListener(this)
                mHeaderView.findViewById<TextView>(R.id.tv_family_location).setOnClickListener(this)
                mHeaderView.findViewById<TextView>(R.id.tv_family_qr).setOnClickListener(this)
            }
            else -> {
                drawableId = 0
                mHeaderView.findViewById<TextView>(R.id.tv_family_qr).visibility = View.GONE
                mHeaderView.findViewById<ImageView>(R.id.image_family_qr_icon).visibility = View.GONE
                mFamilyMemberAdapter.hideFooter(true)
                mFamilyMemberAdapter.hideLeaveFamily(false)
                mFamilyMemberAdapter.notifyDataSetChanged()
                DialogUtil.dismissDialog()
            }
        }
        // The same drawableId goes to both the name and the location value, so the two rows always
        // show or hide the indicator together.
        TextViewUtils.setTextViewDrawable(
            this,
            mTvFamilyNameValue,
            0,
            0,
            drawableId,
            0
        )
        TextViewUtils.setTextViewDrawable(
            this,
            mTvFamilyLocationValue,
            0,
            0,
            drawableId,
            0
        )
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        // The adapter shares the inherited listData, the same list the row-click handler indexes
        // by position; the two true flags are passed through as given.
        mFamilyMemberAdapter = FamilyMemberAdapter(this, listData, true, true)
        return mFamilyMemberAdapter
    }

    override fun onClick(v: View) {
        // super.onClick runs first so the views the base class handles keep working; the ids below
        // are only the header rows.
        super.onClick(v)
        val id = v.id
        if (id == R.id.tv_family_name) {
            // The dialog is pre-filled from the displayed text, so a family still on the fixed
            // default name is offered the localized string, not the stored one.
            mEditFamilyNameEntity.input = mTvFamilyNameValue.text.toString()
            DialogUtil.showCommonInputDialog(this, mEditFamilyNameEntity)
        } else if (id == R.id.tv_room_management) {
            val intent = Intent(this@FamilySettingActivity, RoomManagementActivity::class.java)
            intent.putExtra("family", vm.familyEntity)
            startActivityForResult(intent, REQUEST_CODE_ROOM)
        } else if (id == R.id.tv_family_qr) {
            // Started without a result, so nothing comes back through onActivityResult;
            // mSelfEntity may still be null here.
            val intent = Intent(this, QrAddMemberActivity::class.java)
            intent.putExtra("family", vm.familyEntity)
            intent.putExtra("self", mSelfEntity)
            startActivity(intent)
        } else if (id == R.id.tv_family_location) {
            RouterRuler.getInstance().startFamilyLocationActivity(this, vm.familyEntity)
        }

    }

    override fun onAddMember() {
        val intent = Intent(this, AccountAddMemberActivity::class.java)
        intent.putExtra("family", vm.familyEntity)
        startActivity(intent)
    }

    override fun onLeaveFamily() {
        // A family whose userType is 3 and whose flag is 0 cannot be left, and gets the tip dialog
        // instead. Otherwise contentText1 is overwritten on each call: when the user's own
        // membership has userType 3 it shows user_leave_family_hint, otherwise hint2.
        if (vm.familyEntity.userType == 3 && vm.familyEntity.flag == 0) {
            onCantLeaveUI()
        } else {
            mDialogCommonBottomEntity.contentText1 =
                if (mSelfEntity != null && mSelfEntity!!.userType == 3) {
                    getString(R.string.user_leave_family_hint)
                } else {
                    getString(R.string.user_leave_family_hint2)
                }
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        }
    }

    private fun onCantLeaveUI() {
        // A fresh tip entity is built on each call; its single button only dismisses, so nothing
        // else happens after the refusal.
        val entity = DialogCommonEntity()
        entity.title = getString(R.string.user_unable_leave_family)
        entity.titleSize = 18
        entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        entity.msg = getString(R.string.user_unable_leave_family_hint)
        entity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        entity.msgGravity = Gravity.CENTER
        entity.msgSize = 14
        entity.leftBtnText = getString(R.string.device_list_i_know)
        entity.leftTextColorRes = R.color.color_text_garnet

        entity.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        DialogUtil.showCommonTipDialog(this, entity)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the member or room screens reloads the list; any other result is
        // ignored, and the add-member and QR screens are started without a result, so they never
        // arrive here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_MEMBER || requestCode == REQUEST_CODE_ROOM) {
                refreshList()
            }
        }
    }


    /**
     * MAIN thread mode runs the view model call on the UI thread. This activity also receives its
     * own list-change posts but ignores them, since only the location-change action is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(xgEvent: XgEvent) {
        if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE" == xgEvent.action) {
            vm.getFamilyLocation_2()
        }
    }

    companion object {

        /**
         * These codes tell apart the two screens whose results trigger a list refresh.
         */
        private const val REQUEST_CODE_MEMBER = 100
        private const val REQUEST_CODE_ROOM = 200
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering matches the register call in initData; the dialog is dismissed so it does
        // not outlive the activity.
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
    }
}
