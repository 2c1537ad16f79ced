/*
 * Shows one repair bill. The bill passed in the "repair" extra is drawn at once, and then the view
 * model is asked for its detail. Each non-null detail it publishes redraws the screen and posts an
 * event on the default EventBus. A copy button puts the shown service number on the clipboard.
 */
package com.velrivik.tsmart.user.ui.repair

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.repair.RepairDetailActivityVM

import org.greenrobot.eventbus.EventBus

class RepairDetailActivity : BaseActivity<RepairDetailActivityVM>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.user_acivity_repair_detail
    }

    override fun initData() {
        // With no bill there is nothing to draw or fetch, so the activity closes before the view
        // model is used.
        val repairBillEntity = intent.getParcelableExtra<RepairBillEntity>("repair")
        if (repairBillEntity == null) {
            finish()
            return
        }
        // Drawing the passed bill first fills the screen while the detail request runs, and the
        // later LiveData value overwrites these views.
        updateUI(repairBillEntity)

        vm.repairBillDetail(repairBillEntity)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_detail))
    }

    override fun initLiveData() {
        // The copy button is registered here so that its taps reach onClick below.
        findViewById<TextView>(R.id.text_copy).setOnClickListener(this)

        vm.repairBillDetailLiveData.observe(this, Observer {
            // A null value leaves the screen as it is, still showing the bill drawn in initData.
            if (it != null) {
                updateUI(it)
                // The event is posted after every non-null detail, not only the first one.
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_NEW_REPAIR"
                EventBus.getDefault().post(xgEvent)
            }
        })
    }


    /**
     * Status -1 shows the untreated state in red and hides the handling section. Status 0 shows
     * the processed state and fills the handling time and result from repairProcessFlow, with
     * empty text when it is null. Any other status leaves the status views unchanged. The fields
     * below the when block are set in every case.
     */
    private fun updateUI(repairBillEntity: RepairBillEntity) {
        when (repairBillEntity.status) {
            -1 -> {
                findViewById<TextView>(R.id.text_status)
                    .setTextColor(ContextCompat.getColor(this, R.color.color_red))
                findViewById<TextView>(R.id.text_status).text = getString(R.string.user_untreated)
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById<TextView>(R.id.text_status),
                    0,
                    R.drawable.report_unhandled_icon,
                    0,
                    0
                )
                findViewById<ConstraintLayout>(R.id.cl_handle).visibility = View.GONE
            }
            0 -> {
                findViewById<TextView>(R.id.text_status)
                    .setTextColor(ContextCompat.getColor(this, R.color.color_text_action))
                findViewById<TextView>(R.id.text_status).text = getString(R.string.user_processed)
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById<TextView>(R.id.text_status),
                    0,
                    R.drawable.report_disposed_icon,
                    0,
                    0
                )
                findViewById<ConstraintLayout>(R.id.cl_handle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_handle_time_value).text = repairBillEntity.repairProcessFlow?.updateTime ?: ""
                findViewById<TextView>(R.id.text_handle_result_value).text = repairBillEntity.repairProcessFlow?.processInfo ?: ""


            }
        }
        findViewById<TextView>(R.id.text_service_number_value).text = repairBillEntity.id
        findViewById<TextView>(R.id.text_service_content_value).text = repairBillEntity.productName
        findViewById<TextView>(R.id.text_device_name_value).text = repairBillEntity.deviceName
        findViewById<TextView>(R.id.text_order_time_value).text = repairBillEntity.createTime
        // Each missing part becomes an empty string, so an addr of "A" with a null addrDetail
        // shows just "A".
        findViewById<TextView>(R.id.text_service_address_value).text =
            (repairBillEntity.addr ?: "") + (repairBillEntity.addrDetail ?: "")
        // The contact name and phone number are joined with a single space.
        findViewById<TextView>(R.id.text_service_user_info).text =
            "${repairBillEntity.linkman} ${repairBillEntity.phone}"


    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // This copies whatever the service-number view shows at the moment, which updateUI
            // sets to the bill id.
            R.id.text_copy -> {
                // 得到剪贴板管理器
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

                // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                val clipData: ClipData = ClipData.newPlainText(
                    "Label",
                    findViewById<TextView>(R.id.text_service_number_value).text
                )

                // 把数据集设置（复制）到剪贴板
                cmb?.setPrimaryClip(clipData)
                // The toast follows the copy attempt whether or not a clipboard manager was
                // obtained.
                playToast(getString(R.string.user_copy_success))
            }
        }
    }
}
