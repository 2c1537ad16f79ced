/*
 * Lets the user pick a device for a new scene action, linkage action or linkage condition, as
 * chosen by the "addType" extra. Once the family's rooms load, one FragmentRoomDevice page is
 * built per room, plus an all-devices page first, in a tabbed ViewPager. A missing network swaps
 * the tabs for a retry view. Results from the screens launched by the room pages are collected
 * into the list that matches the add type. onBackPressed sends that list back as "actions" with
 * RESULT_OK. initUi must set mFamilyEntity before initData reads it, since reading an unset
 * lateinit throws.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.MyFragmentPagerAdapter
import com.velrivik.smartlib.vm.SelectDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity

import kotlinx.android.synthetic.main.smart_activity_select_device.*

class SelectDeviceActivity : BaseActivity<SelectDeviceActivityVM>() {

    // Read from the "addType" extra; it is passed to every room page and decides which collected
    // list onBackPressed returns.
    private var mAddType: Int = ADD_SCENE_ACTION

    private lateinit var mFamilyEntity: FamilyEntity

    // The same list instance is handed to the pager adapter, so it is cleared and refilled in
    // place and then notifyDataSetChanged is called.
    private val fragments = arrayListOf<Fragment>()

    // Each of the three lists fills only from its own request code; only the list matching
    // mAddType is returned.
    private val sceneActions = arrayListOf<SceneActionEntity>()

    private val linkageActions = arrayListOf<LinkageActionEntity>()

    private val linkageConditions = arrayListOf<LinkageConditionEntity>()

    companion object {
        const val ADD_SCENE_ACTION = 1

        const val ADD_LINKAGE_ACTION = 2

        const val ADD_LINKAGE_CONDITION = 3

        const val REQUEST_ADD_SCENE_ACTION = 101

        const val REQUEST_ADD_LINKAGE_ACTION = 102

        const val REQUEST_ADD_LINKAGE_CONDITION = 103
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.smart_activity_select_device
    }

    override fun initData() {
        vm.init(mFamilyEntity)
        vm.getFamilyRoomList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_selector_device))
        mFamilyEntity = intent.getParcelableExtra("family")
        mAddType = intent.getIntExtra("addType", ADD_SCENE_ACTION)
        vp_content.adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)

        // fragments is still empty at this point; the limit is set again once the rooms have
        // loaded.
        vp_content.offscreenPageLimit = fragments.size


    }

    override fun initLiveData() {
        view_not_network.setOnClickListener(this)
        tab_layout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(vp_content))
        vm.getFamilyRoomListLiveData.observe(this, Observer {
            run {
                view_not_network.visibility = View.GONE
                tab_layout.visibility = View.VISIBLE
                vp_content.visibility = View.VISIBLE
                // A null room list is treated as empty, so the all-devices page is still built.
                val familyRoomEntities = (it?.toMutableList() ?: mutableListOf())
                val familyRoomEntity = FamilyRoomEntity()

                familyRoomEntity.roomName = getString(R.string.device_all_device)
                // The placeholder has only roomName set and goes to index 0; with three rooms the
                // pager shows four tabs, the all-devices tab first.
                familyRoomEntities.add(0, familyRoomEntity)
                fragments.clear()
                familyRoomEntities.forEach {
                    fragments.add(FragmentRoomDevice.newInstance(mFamilyEntity, it, mAddType))
                }
                vp_content.adapter?.notifyDataSetChanged()

                // A limit equal to the page count keeps every room page alive; with four pages the
                // limit is 4.
                vp_content.offscreenPageLimit = fragments.size
                tab_layout.setupWithViewPager(vp_content)
            }
        })

        vm.notNetWorkLiveData.observe(this, Observer {
            run {
                // The retry view's click calls getFamilyRoomList again, and a successful load
                // hides it in the observer above.
                view_not_network.visibility = View.VISIBLE
                tab_layout.visibility = View.GONE
                vp_content.visibility = View.GONE
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.view_not_network -> {//无网络
                vm.getFamilyRoomList()
            }
            else -> {

            }
        }
    }


    override fun onBackPressed() {
        val intent = Intent()
        // An addType other than 1, 2 or 3 matches no branch, and the result then carries no
        // "actions" extra.
        when (mAddType) {
            ADD_SCENE_ACTION -> intent.putParcelableArrayListExtra("actions", sceneActions)
            ADD_LINKAGE_ACTION -> intent.putParcelableArrayListExtra("actions", linkageActions)
            ADD_LINKAGE_CONDITION -> intent.putParcelableArrayListExtra("actions", linkageConditions)

        }
        // RESULT_OK is set even when nothing was picked, so callers may receive an empty list.
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is ignored for every request code.
        if (data == null) return
        if (requestCode == REQUEST_ADD_SCENE_ACTION && resultCode == Activity.RESULT_OK) {
            sceneActions.add(data.getParcelableExtra("action"))
            // Scene actions and linkage conditions return right after one pick, while linkage
            // actions keep the screen open and gather results until the user goes back.
            onBackPressed()
        } else if (requestCode == REQUEST_ADD_LINKAGE_ACTION && resultCode == Activity.RESULT_OK) {
            linkageActions.add(data.getParcelableExtra("action"))
        } else if (requestCode == REQUEST_ADD_LINKAGE_CONDITION && resultCode == Activity.RESULT_OK) {
            linkageConditions.add(data.getParcelableExtra("action"))
            onBackPressed()
        }
    }
}
