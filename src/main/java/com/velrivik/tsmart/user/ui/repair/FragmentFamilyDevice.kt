/*
 * Shows a family's devices as a list and works as a picker. The family arrives in the fragment
 * arguments and is handed to the view model in initData. The list reloads on every resume. Tapping
 * a row ends the host activity with that device's id and name as an OK result.
 */
package com.velrivik.tsmart.user.ui.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyDeviceAdapter
import com.velrivik.tsmart.user.vm.repair.FragmentFamilyDeviceVM

class FragmentFamilyDevice() : BaseListFragment<FragmentFamilyDeviceVM, TBDevice>() {

    /**
     * Stays null when the fragment was built without a "family" argument, and that null is still
     * passed to vm.init.
     */
    var mFamilyEntity: FamilyEntity? = null

    companion object {
        /**
         * Build the fragment through this factory so that initData finds the family under the
         * "family" key.
         */
        fun newInstance(family: FamilyEntity): Fragment {
            return FragmentFamilyDevice().apply {
                arguments = Bundle().apply {
                    putParcelable("family", family)
                }
            }
        }
    }

    override fun initData() {
        mFamilyEntity = arguments?.getParcelable("family")
        vm.init(mFamilyEntity)

    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return FamilyDeviceAdapter(context as Context, listData)
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        addEmptyView(R.layout.user_fragment_family_device_empty)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up device changes made while the fragment was hidden.
        refreshList()
    }
    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // A position outside the current list is ignored, such as a click delivered after
                // a refresh shrank the list.
                if (listData.size <= position || position < 0) return
                val device = listData[position]
                val intent = Intent()
                intent.putExtra("deviceId",device.deviceId)
                intent.putExtra("deviceName",device.deviceName)
                // Both calls do nothing once the fragment is detached and activity is null.
                activity?.setResult(Activity.RESULT_OK,intent)
                activity?.finish()
            }

        })
    }

}
