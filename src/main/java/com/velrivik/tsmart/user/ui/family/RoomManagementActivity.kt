/*
 * Lists a family's rooms and reports the room count back to its caller. Tapping a row opens
 * RoomSettingActivity, and the footer opens AddRoomActivity, for members whose userType lets them
 * add rooms. initData hides or shows mFooterView, so it relies on initUi having inflated that view
 * first. Both child screens use request code 100, and a RESULT_OK reply reloads the list.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RoomManagementAdapter
import com.velrivik.tsmart.user.vm.family.RoomManagementActivityVM

@Route(path = "/user/RoomManagementActivity")
class RoomManagementActivity :
    BaseListActivity<RoomManagementActivityVM, FamilyRoomEntity>() {

    private lateinit var mFamilyEntity: FamilyEntity
    private lateinit var mFooterView: View

    override fun initData() {
        mFamilyEntity = intent.getParcelableExtra("family")
        vm.init(mFamilyEntity)
        // Only user types 0 and 3 may add rooms
        when (mFamilyEntity.userType) {
            0, 3 -> {
                mFooterView.visibility = View.VISIBLE
                refreshList()
            }
            else -> {
                mFooterView.visibility = View.GONE
                refreshList()
            }
        }
    }

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.user_room_management))
        addEmptyView(layoutInflater.inflate(R.layout.user_room_list_empty_view, null))
        // The footer is kept in a field so initData and initListener can reach it after it is
        // added below the list.
        mFooterView = layoutInflater.inflate(R.layout.user_room_list_footer_view, null)
        addContentFooter(mFooterView)
    }

    override fun getListAdapter(): BaseRvAdapter<*> =
        RoomManagementAdapter(this,listData)

    override fun initListener() {
        super.initListener()
        mFooterView.findViewById<View>(R.id.v_move_to_room).setOnClickListener(this)
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View?, pos: Int) {
                val intent = Intent(this@RoomManagementActivity, RoomSettingActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                // pos indexes listData, so the room passed on is the one shown at the tapped row.
                intent.putExtra("room", listData[pos])
                startActivityForResult(intent, 100)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.v_move_to_room -> {
                val intent = Intent(this, AddRoomActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                startActivityForResult(intent, 100)
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        // ROOM_NUM is the size of the list currently loaded, and RESULT_OK is set on every back
        // press, even when nothing changed.
        intent.putExtra("ROOM_NUM", listData.size)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or non-OK returns from either child screen leave the list as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }
}
