/*
 * Lists repair points for a device, filtered by a three-level region picker that sits in the list
 * header. After the view model signals init, the picker starts loading, and provideData fetches
 * each level's regions by parent id. A region whose id matches a saved province, city or area is
 * preselected. Once a full selection arrives, paging resets, repair points are requested, and
 * refresh and load-more are switched on.
 */
package com.velrivik.devicelist.ui.more

import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.addressselector.DataProvider
import com.velrivik.base.view.addressselector.ISelectAble
import com.velrivik.base.view.addressselector.ReSelecteListener
import com.velrivik.base.view.addressselector.SelectedListener
import com.velrivik.base.view.addressselector.SelectorLayout
import com.velrivik.devicelist.adapter.MaintainAdapter
import com.velrivik.devicelist.vm.more.MaintainVM
import com.velrivik.tsmart.cloud.entity.MaintainEntity
import com.velrivik.tsmart.devicelist.R

class ActivityMaintain : BaseListActivity<MaintainVM, MaintainEntity>(), SelectedListener,
    DataProvider,
    ReSelecteListener {

    private lateinit var selector: SelectorLayout

    override fun getListAdapter(): BaseRvAdapter<*> {
        return MaintainAdapter(this, listData)
    }

    override fun initData() {
        // A missing extra becomes an empty id rather than null.
        vm.init(intent.getStringExtra("deviceId") ?: "")
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(R.layout.list_empty_fragment)
        findViewById<TextView>(R.id.text_not_device).text =
            getString(R.string.device_list_repair_no_data)
        // Three is the picker depth, which matches the three selections that onAddressSelected
        // reads.
        selector = SelectorLayout(this, 3)
        selector.setDataProvider(this)
        selector.setSelectedListener(this)
        selector.setReSelectListener(this)
        addContentHeader(selector.view)
        // Both stay off until onAddressSelected turns them on, because there is no region to query
        // before then.
        setCanRefresh(false)
        setCanLoadMore(false)
    }

    override fun initUi() {
        super.initUi()
        setTitle(R.string.more_device_repair)
    }

    override fun initListener() {
        super.initListener()
        vm.initLiveData.observe(this) {
            // The emitted value is ignored; any emission starts the picker at depth 0.
            selector.getNextData(0)
        }
        vm.getRegionInfoLiveData.observe(this) {
            // singleOrNull selects only when exactly one item matches a saved id. Zero matches, or
            // several, leave the level unselected.
            it?.let {
                //根据保存的ID获取默认值
                it.singleOrNull { item ->
                    item.id == vm.mSelectRegionEntity.province || item.id == vm.mSelectRegionEntity.city || item.id == vm.mSelectRegionEntity.area
                }?.let { defSelect ->
                    selector.select(defSelect)
                }
            } ?: run {
                // A null region list only hides the picker's progress indicator.
                selector.setVisibilityProgress(View.GONE)
            }
        }
    }

    override fun provideData(currentDeep: Int, preId: Int, receiver: DataProvider.DataReceiver?) {
        receiver?.let {
            // preId 0 marks the top level, which is fetched with parent id 1. A null receiver
            // skips the request entirely.
            if (preId == 0) {
                vm.getRegionInfo(1, it)
                selector.setListVisibility(true)
            } else {
                vm.getRegionInfo(preId, it)
            }
        }
    }

    override fun onAddressSelected(selectAbles: ArrayList<ISelectAble>?) {
        selector.setListVisibility(false)
        setCanRefresh(true)
        setCanLoadMore(true)
        // With fewer than three selections, no query is made, but refresh and load-more have
        // already been enabled above.
        if (selectAbles != null && selectAbles.size >= 3) {
            val defProvince = selectAbles[0]
            val defCity = selectAbles[1]
            val defArea = selectAbles[2]
            // Paging restarts at 1 so that results for the new region replace the old ones.
            pageIndex = 1
            vm.getRepairPoint(
                defProvince.id.toString(),
                defCity?.id?.toString(),
                defArea?.id?.toString()
            )
        }
    }

    override fun onReSelect() {
        selector.setListVisibility(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The picker list is hidden only after super has handled the back press.
        selector.setListVisibility(false)
    }
}
