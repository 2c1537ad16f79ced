package com.velrivik.smartlib.ui.linkage

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.LinkageAdapter
import com.velrivik.smartlib.ui.OnChangeListener
import com.velrivik.smartlib.vm.FragmentLinkageVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Linkage list of the current family (page 1 of the smart tab): each row's switch turns the linkage
 * on or off, and is turned back when the cloud refuses. The family comes from a sticky FamilyEvent.
 */
class FragmentLinkage : BaseListFragment<FragmentLinkageVM, LinkageEntity>() {

    private var mFamilyEntity: FamilyEntity? = null

    var mOnChangeListener: OnChangeListener? = null

    /**
     * Left empty because the family and the first load come from the sticky FamilyEvent.
     */
    override fun initData() {
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        // The guard stops a repeated initUi from registering twice; registering also delivers the
        // sticky FamilyEvent.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun getListAdapter(): BaseRvAdapter<*> = LinkageAdapter(requireContext(), listData)

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addNoNetworkView(R.layout.smart_layout_not_work)
        addEmptyView(R.layout.smart_fragment_linkage_empty)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.tv_add_linkage).setOnClickListener(this)
        xrvListContentContainer.noNetworkView.setOnClickListener { refreshList() }
        listAdapter.setOnRvItemClickListener { _, position ->
            val intent = Intent(context, LinkageActivity::class.java)
            intent.putExtra("linkageId", listData[position].id)
            startActivity(intent)
        }
        (listAdapter as LinkageAdapter).setOnCheckedChangeListener(object : LinkageAdapter.OnSwitchLinkageListener {
            override fun onCheckedChanged(buttonView: View, isChecked: Boolean, position: Int) {
                val entity = listData[position]
                // The switch already shows the new state; the entity is passed along so a failure
                // can name which row to turn back.
                vm.sceneExecute(entity.id, entity)
            }
        })
        vm.linkageExecuteFailureLiveData.observe(this, Observer {
            if (it != null) {
                // A refused change flips enable back (0 to 1 or 1 to 0) and redraws, so the switch
                // matches the cloud again.
                it.enable = if (it.enable == 0) 1 else 0
                listAdapter.notifyDataSetChanged()
            }
        })
        vm.familyListLiveData.observe(this, Observer {
            // Only the current family's entry counts, and it refreshes the stored userType.
            it?.filter { family -> family.id == mFamilyEntity?.id }?.forEach { family ->
                mFamilyEntity?.userType = family.userType
                // Only userType 0 or 3 sees the add button and gets a true permission.
                val manager = family.userType == 0 || family.userType == 3
                requireView().findViewById<TextView>(R.id.tv_add_linkage)?.visibility = if (manager) View.VISIBLE else View.GONE
                mOnChangeListener?.onPermission(manager)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.tv_add_linkage) onAddLinkage()
    }

    private fun onAddLinkage() {
        startActivity(Intent(context, LinkageActivity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Any other action is ignored.
        if (event.action == "com.velrivik.tsmart.base.TAG_FOR_SMART_LINKAGE_ADD") {
            onAddLinkage()
        } else if (event.action == "com.velrivik.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE") {
            refreshList()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        // Each family change reloads the list for that family.
        mFamilyEntity = event.familyEntity
        vm.init(event.familyEntity)
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register done in initUi.
        EventBus.getDefault().unregister(this)
    }
}
