/*
 * Shows the data points of one product and lets the user change them. initData reads the product
 * extras, starts the view model with productId and builds both dialogs. initUi attaches an
 * AttributeAdapter over listData. initLiveData relies on those lateinit fields already being set.
 * Tapping a row opens the wheel dialog for an enum point or the progress dialog for a ranged
 * point. Each dialog callback refreshes the rows and passes the entity to vm.control. Updates from
 * updateDataLiveData replace the list contents.
 */
package com.velrivik.devicelist.ui

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.ActionWheelDialog
import com.velrivik.devicelist.adapter.AttributeAdapter
import com.velrivik.devicelist.vm.DynamicDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.devicelist.R

/*
*动态设备页
* */
@Route(path = "/device_list/DynamicDeviceActivity")
class DynamicDeviceActivity : BaseActivity<DynamicDeviceActivityVM>() {
    private lateinit var mAttributeAdapter: AttributeAdapter
    /**
     * The same instance backs the adapter, so it is changed in place and never reassigned.
     */
    private val listData = mutableListOf<DataPointEntity>()
    private lateinit var mActionWheelDialog: ActionWheelDialog
    private lateinit var mActionProgressDialog: ActionProgressDialog

    override fun getCenterLayoutId(): Int {
        return R.layout.device_list_activity_dynamic_device
    }

    override fun initData() {
        val productId = intent.getStringExtra("productId")
        val productName = intent.getStringExtra("productName")
        if (TextUtils.isEmpty(productId)) {
            finish()
        }
        mTitleBar.setTitleText(productName ?: "")
        vm.init(productId)
        mActionWheelDialog = ActionWheelDialog(this)
        mActionProgressDialog = ActionProgressDialog(this)
    }


    override fun initUi() {
        mAttributeAdapter = AttributeAdapter(this, listData)
        findViewById<RecyclerView>(R.id.rv_dynamic).adapter = mAttributeAdapter
        findViewById<RecyclerView>(R.id.rv_dynamic).layoutManager = LinearLayoutManager(this)
    }

    override fun initLiveData() {
        mAttributeAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // position indexes listData directly, because it is the adapter's list.
                val entity = listData[position]
                if (!entity.dataPointEnums.isNullOrEmpty()) {
                    mActionWheelDialog.show(entity)
                } else if (entity.maxValue > entity.minValue) {
                    mActionProgressDialog.show(entity)
                }
            }

        })
        mActionProgressDialog.setListener(object : ActionProgressDialog.OnItemProgressListener {
            override fun onCallback(entity: DataPointEntity) {
                mAttributeAdapter.notifyDataSetChanged()
                vm.control(entity)
            }

        })
        mActionWheelDialog.setListener(object : ActionWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) {
                mAttributeAdapter.notifyDataSetChanged()
                vm.control(entity)
            }

        })
        vm.updateDataLiveData.observe(this, Observer<List<DataPointEntity>?> {
            // Null emissions are ignored, so the current rows stay on screen.
            if (it != null) {
                // Cleared and refilled rather than replaced, because the adapter holds this list
                // object.
                listData.clear()
                listData.addAll(it)
                mAttributeAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onLeftClick(v: View) {
        // The left title-bar button routes to the home activity.
        RouterRuler.getInstance().startHomeActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Showing dialogs are dismissed so they do not outlive the activity's window.
        if (mActionWheelDialog.isShowing) mActionWheelDialog.dismiss()
        if (mActionProgressDialog.isShowing) mActionProgressDialog.dismiss()
        // The view model is released last, after both dialogs are closed.
        vm.release()
    }
}
