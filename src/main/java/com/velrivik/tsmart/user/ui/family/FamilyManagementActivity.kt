/*
 * Shows the user's families in a list with an add-family footer. Tapping a joined family opens its
 * settings, while tapping a pending invitation opens an accept/refuse dialog. The list reloads
 * through refreshList at startup, after an invitation is answered, when a
 * TAG_FOR_FAMILY_LIST_CHANGE event arrives on EventBus, and when a child screen started with
 * request code 100 returns RESULT_OK. The activity registers with EventBus in initData and
 * unregisters in onDestroy. initUi must create mFooterView before initListener wires its button.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyManagementAdapter
import com.velrivik.tsmart.user.vm.family.FamilyManagementActivityVM
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/user/FamilyManagementActivity")
class FamilyManagementActivity : BaseListActivity<FamilyManagementActivityVM, FamilyEntity>() {

    /**
     * Inflated in initUi and given its click listener in initListener.
     */
    private lateinit var mFooterView: View

    override fun initData() {
        // Needed for refreshFamilys to receive events. It is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this)

        refreshList()
    }

    override fun initUi() {
        super.initUi()

        val titleText = getString(R.string.user_family_management)
        setTitle(titleText)

        mFooterView = layoutInflater.inflate(R.layout.user_family_list_footer_view, null)
        addContentFooter(mFooterView)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return FamilyManagementAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()

        mFooterView.findViewById<TextView>(R.id.tv_add_family).setOnClickListener(this)

        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                // Flag 2 marks an invitation still waiting for an answer
                if (listData[pos].flag != 2) {
                    val intent = Intent(this@FamilyManagementActivity,
                        FamilySettingActivity::class.java)
                    intent.putExtra("family", listData[pos])
                    // Request code 100 is also used for AddFamilyActivity, so onActivityResult
                    // reloads after either screen returns RESULT_OK.
                    startActivityForResult(intent, 100)
                }else {
                    waitJoin(listData[pos])
                }
            }
        })

        vm.familyInviteAcceptLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(data: JsonObject?) {
                // A null reply is ignored. Otherwise the change is broadcast and the list reloads.
                // Because this activity is itself subscribed, the broadcast also reaches
                // refreshFamilys here.
                data?.let {
                    val event = XgEvent()
                    event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                    EventBus.getDefault().post(event)

                    refreshList()
                }
            }
        })
    }

    private fun waitJoin(familyEntity: FamilyEntity) {

        val dialogCommonEntity = DialogCommonEntity()
        dialogCommonEntity.title = getString(R.string.user_invite_to_family)
        dialogCommonEntity.titleSize = 18
        dialogCommonEntity.titleColor = ContextCompat.getColor(
            this@FamilyManagementActivity, R.color.color_text_normal
        )
        // userType 1 selects the first hint text and any other value selects the second. Both are
        // formatted with the sender first and the family name second.
        val hintText = if (familyEntity.userType == 1) {
            String.format(getString(R.string.user_invite_to_family_hint),
                *arrayOf(familyEntity.sender,familyEntity.familyName))
        }else {
            String.format(getString(R.string.user_invite_to_family_hint2),
                *arrayOf(familyEntity.sender,familyEntity.familyName))
        }
        dialogCommonEntity.msg = hintText
        dialogCommonEntity.msgColor = ContextCompat.getColor(
            this@FamilyManagementActivity, R.color.color_text_hint
        )
        dialogCommonEntity.msgGravity = Gravity.START
        dialogCommonEntity.msgSize = 14
        dialogCommonEntity.leftBtnText = getString(R.string.user_refused_join)
        dialogCommonEntity.leftTextColorRes = R.color.color_text_hint
        dialogCommonEntity.leftClick = object : View.OnClickListener {
            override fun onClick(v: View) {
                // The refuse button sends answer code 2 and the accept button below sends 1, both
                // for this invitation's inviteId.
                vm.familyInviteAccept(familyEntity.inviteId, 2)
                DialogUtil.dismissDialog()
            }
        }
        dialogCommonEntity.rightBtnText = getString(R.string.user_accept_invite)
        dialogCommonEntity.rightTextColorRes = R.color.color_text_garnet
        dialogCommonEntity.rightClick = object : View.OnClickListener {
            override fun onClick(v: View) {
                vm.familyInviteAccept(familyEntity.inviteId, 1)
                DialogUtil.dismissDialog()
            }
        }

        DialogUtil.showCommonTipDialog(this@FamilyManagementActivity, dialogCommonEntity)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view has no id and matches no branch, so nothing happens.
        when (v?.id) {
            R.id.tv_add_family -> {
                startActivityForResult(Intent(this, AddFamilyActivity::class.java), 100)
            }
        }
    }

    /**
     * Runs on the main thread and reloads only for the family-list-change action. Other XgEvent
     * actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFamilys(event: XgEvent) {
        if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE" == event.action) {
            refreshList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the list unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery so refreshFamilys is not called after the activity is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
