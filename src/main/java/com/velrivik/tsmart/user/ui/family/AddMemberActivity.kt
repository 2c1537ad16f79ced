/*
 * Lists family members under a header with two ways to add someone, and turns a tapped member into
 * an invitation sent through the view model. initData reads the "self" and "family" extras and
 * passes the family to vm.init. It also builds one bottom dialog whose two options call
 * vm.accountAddMember on the member stored in the dialog entity, differing only in the boolean
 * flag. The header taps open the QR or account screens and forward the extras. The list is
 * refreshed on every onResume, and a non-null accountAddMemberLiveData value shows a sent toast.
 */
package com.velrivik.tsmart.user.ui.family

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.gson.JsonObject
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyMemberAdapter
import com.velrivik.tsmart.user.vm.family.AddMemberActivityVM

/**
 * 添加家庭成员页面
 */
class AddMemberActivity : BaseListActivity<AddMemberActivityVM, FamilyMemberEntity>() {

    /**
     * A single dialog entity is shared by all rows: the row tapped last is stored in its any
     * field, and both option handlers read it back.
     */
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity
    private lateinit var mFamilyEntity: FamilyEntity
    private lateinit var mHeaderView: View
    private lateinit var mSelfEntity: FamilyMemberEntity

    override fun initData() {
        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.title = getString(R.string.user_select_member_permissions)
        mDialogCommonBottomEntity.contentText1 = getString(R.string.user_family_administrator)
        mDialogCommonBottomEntity.contentColor1 = ContextCompat.getColor(this, R.color.color_text_normal)
        mDialogCommonBottomEntity.contentClick1 = object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogUtil.dismissDialog()
                // The cast relies on the row click having stored a FamilyMemberEntity before the
                // dialog was shown; the first option passes true and the second passes false.
                vm.accountAddMember(mDialogCommonBottomEntity.any as FamilyMemberEntity, true)
            }

        }
        mDialogCommonBottomEntity.contentText2 = getString(R.string.user_ordinary_members)
        mDialogCommonBottomEntity.contentColor2 = ContextCompat.getColor(this, R.color.color_text_normal)
        mDialogCommonBottomEntity.contentClick2 = object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogUtil.dismissDialog()
                vm.accountAddMember(mDialogCommonBottomEntity.any as FamilyMemberEntity, false)
            }

        }
        mDialogCommonBottomEntity.cancelClick = View.OnClickListener { DialogUtil.dismissDialog() }
        // The !! throws if an extra is missing, so callers must supply both "self" and "family".
        mSelfEntity = intent.getParcelableExtra("self")!!
        mFamilyEntity = intent.getParcelableExtra("family")!!
        vm.init(mFamilyEntity)
    }

    override fun initUi() {
        super.initUi()
        tvTitle.text = getString(R.string.user_add_member)
        // The header is inflated against the list container with attachToRoot false, so the parent
        // supplies its layout params while addHeaderView attaches it.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.user_layout_add_member_header, xrvListContentContainer, false)
        xrvListContentContainer.addHeaderView(mHeaderView)
    }

    override fun initListener() {
        super.initListener()
        // Both header texts route to this activity's onClick, which tells them apart by view id.
        mHeaderView.findViewById<TextView>(R.id.tv_qr_add).setOnClickListener(this)
        mHeaderView.findViewById<TextView>(R.id.tv_account_add).setOnClickListener(this)
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                mDialogCommonBottomEntity.any = listData[position]
                DialogUtil.showCommonBottomDialog(this@AddMemberActivity, mDialogCommonBottomEntity)
            }
        })

        vm.accountAddMemberLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(t: JsonObject?) {
                // Null emissions are ignored, so only a non-null result shows the toast.
                if (t != null) {
                    playToast(getString(R.string.user_invitation_sent))
                }
            }
        })


    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return FamilyMemberAdapter(this, listData)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tv_qr_add -> {
                val intent = Intent(this, QrAddMemberActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                // The QR screen gets both family and self, while the account screen below gets
                // only family.
                intent.putExtra("self", mSelfEntity)
                startActivity(intent)
            }
            R.id.tv_account_add -> {
                val intent = Intent(this, AccountAddMemberActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // refreshList runs on first display and again on every return from the launched screens.
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any dialog still open through DialogUtil so it does not outlive this activity.
        DialogUtil.dismissDialog()
    }

}
