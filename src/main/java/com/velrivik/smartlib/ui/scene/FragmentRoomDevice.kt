package com.velrivik.smartlib.ui.scene

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.adapter.RoomDeviceAdapter
import com.velrivik.smartlib.vm.FragmentRoomDeviceVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice

/**
 * One room's devices in the device picker (a room without id: the whole family). A tap opens the
 * device's points through the activity, so that SelectDeviceActivity gets request 100 + addType.
 */
class FragmentRoomDevice : BaseListFragment<FragmentRoomDeviceVM, TBDevice>() {

    var mFamilyRoomEntity: FamilyRoomEntity? = null
    private var mFamilyEntity: FamilyEntity? = null
    private var mAddType = SelectDeviceActivity.ADD_SCENE_ACTION

    companion object {
        fun newInstance(family: FamilyEntity, room: FamilyRoomEntity, addType: Int): Fragment {
            val fragment = FragmentRoomDevice()
            // The room is also set right away, so getPageTitle has it before initData runs.
            fragment.mFamilyRoomEntity = room
            fragment.arguments = Bundle().apply {
                putParcelable("family", family)
                putParcelable("room", room)
                putInt("addType", addType)
            }
            return fragment
        }
    }

    /**
     * Arguments come back when the fragment is re-created, so the fields are restored from them
     * here.
     */
    override fun initData() {
        mFamilyEntity = requireArguments().getParcelable("family")
        mFamilyRoomEntity = requireArguments().getParcelable("room")
        mAddType = requireArguments().getInt("addType", SelectDeviceActivity.ADD_SCENE_ACTION)
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
    }

    override fun getListAdapter(): BaseRvAdapter<*> = RoomDeviceAdapter(requireContext(), listData)

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener { _, position ->
            val intent = Intent(requireActivity(), SelectDeviceActionActivity::class.java)
            intent.putExtra("family", mFamilyEntity)
            intent.putExtra("uid", listData[position].deviceUid)
            intent.putExtra("addType", mAddType)
            // This is started from the activity, so the activity's onActivityResult gets request
            // code 100 + addType (addType 2 gives 102).
            requireActivity().startActivityForResult(intent, 100 + mAddType)
        }
        // The list loads only after the click listener is set, for this family and room.
        vm.init(mFamilyEntity, mFamilyRoomEntity)
        refreshList()
    }
}
