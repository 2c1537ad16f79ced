/*
 * Shows a two-column grid of devices supplied by VirtualDeviceActivityVM, and opens a device's
 * detail screen when a matching asset folder exists. initUi builds the grid and its adapter, and
 * initData asks the view model to load. initLiveData wires item clicks and copies each posted list
 * into mListData, which the adapter reads directly.
 */
package com.velrivik.devicelist.ui.virtual

import android.graphics.Rect
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.adapter.DeviceListAdapter
import com.velrivik.devicelist.vm.virtual.VirtualDeviceActivityVM
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.devicelist.R

@Route(path = "/device_list/VirtualDeviceActivity")
class VirtualDeviceActivity:BaseActivity<VirtualDeviceActivityVM>() {

    /**
     * The adapter holds this same list instance, so refilling it here shows up after
     * notifyDataSetChanged without creating a new adapter.
     */
    private val mListData = ArrayList<TBDevice>()
    private val mMapData = HashMap<String,TBDevice>()
    private lateinit var mListAdapter: DeviceListAdapter

    override fun getCenterLayoutId(): Int {
        return R.layout.device_list_activity_virtual_device
    }

    override fun initUi() {
        val layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_device_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_device_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // Integer division gives the row, so only positions 0 and 1 (the first row) get
                // the extra top gap.
                if (position / 2 == 0) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
                // Even positions sit in the left column and odd positions in the right. The outer
                // edge gets 16dp and the inner edge 6dp, so position 3 gets left 6dp and right
                // 16dp.
                when (position % 2) {
                    0 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp6)
                    }
                    1 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp6)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                    }
                }
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp14)
            }
        })
        mListAdapter = DeviceListAdapter(this,mListData,mMapData)
        findViewById<RecyclerView>(R.id.rv_device_list).adapter = mListAdapter
    }

    override fun initData() {
        vm.loadListData()
    }

    override fun initLiveData() {
        // mListAdapter is lateinit and is only assigned in initUi, so this must run after initUi.
        mListAdapter.setOnRvItemClickListener(object :BaseRvAdapter.OnRvItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Lists the asset folder named after the product id. A non-empty folder opens the
                // detail screen; otherwise a toast is shown.
                val arr = assets?.list(mListData[position].productId)
                if (null != arr && arr.isNotEmpty()) {
                    // The bundle name and the name are both set to the product id before the route
                    // starts.
                    TBReactNative.setRnBundleName(mListData[position].productId)
                    TBReactNative.setRnName(mListData[position].productId)
                    RouterRuler.getInstance().startDeviceDetailActivity(this@VirtualDeviceActivity,mListData[position].productId,mListData[position].deviceId,true)
                } else {
                    playToast(getString(R.string.device_list_developing))
                }
            }
        })
        vm.listData.observe(this,Observer{
            it?.let { list ->
                mListData.clear()
                mListData.addAll(list)
                mListAdapter.notifyDataSetChanged()
            }
        })
    }
}
