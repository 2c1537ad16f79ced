/*
 * Second step of the Bluetooth setup flow. It scans for Bluetooth devices through
 * BleSecondActivityVM and collects the results by name. When a scan ends it does one of three
 * things: it shows a retry button, it goes straight on with the single device found, or it lets
 * the user pick a device from PopWindowForBle. The view model reports scan state through
 * scanBleData, with 0 when a scan starts and -1 or 1 when it ends, and reports each device found
 * through scanBleResultLiveData. So mBleMap is filled between those two states and read when the
 * scan ends. Scanning starts on the first onResume and stops on every onPause, and isAutoScan
 * carries over whether a scan was running at the pause.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.setupnet.entity.BleEntity
import com.velrivik.setupnet.view.PopWindowForBle
import com.velrivik.setupnet.vm.BleSecondActivityVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class BleSecondActivity : BaseActivity<BleSecondActivityVM>() {
    private lateinit var mProductId: String
    /**
     * Keyed by bluetoothName, so results with the same name overwrite each other and count as one
     * device; it is cleared when each scan starts.
     */
    private val mBleMap: HashMap<String, BleEntity> = hashMapOf()
    private var mMac: String? = null
    private var mApWifiInfo: ApWifiInfo? = null
    private lateinit var mListPopWindow: PopWindowForBle
    /**
     * True only on the first resume, or when the last pause interrupted a running scan; it decides
     * whether onResume starts scanning.
     */
    private var isAutoScan = true

    override fun getCenterLayoutId(): Int = R.layout.net_activity_ble_second

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftDrawable(0)

        val contentHelp =
            SpannableStringBuilder(getString(R.string.net_bind_fail_help))
        val underlineSpan = UnderlineSpan()
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toNetSetupPdf()
            }
        }
        // Both spans cover the whole text, so the entire help line is underlined and can be
        // tapped.
        contentHelp.setSpan(underlineSpan, 0, contentHelp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentHelp.setSpan(clickableSpan, 0, contentHelp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.text_help).text = contentHelp
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so its
        // onClick would never fire.
        findViewById<TextView>(R.id.text_help).movementMethod = LinkMovementMethod.getInstance()

        mListPopWindow = PopWindowForBle(this)
    }

    override fun initData() {
        getVm().init(this)

        // Without "WIFI_INFO" (BleFirstActivity's bind-only path) the device found is only bound.
        mApWifiInfo = intent.getParcelableExtra<Parcelable>("WIFI_INFO") as ApWifiInfo?
        mProductId = intent.getStringExtra("productId") ?: ""
        mMac = intent.getStringExtra("mac")
    }

    override fun onResume() {
        super.onResume()
        // Example: the first resume starts a scan and clears the flag. A later resume after a
        // pause where isScaning() was false does not rescan, so the user keeps the shown result
        // and can use the retry button.
        if (isAutoScan) {
            getVm().startScan()
        }
        isAutoScan = false
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_search_again).setOnClickListener(this)
        getVm().helpLiveData.observe(this, Observer {
            if (it != null) {
                toNetSetupPdf()
            }
        })
        getVm().scanBleData.observe(this, Observer {
            // 0：开始扫描；-1 / 1：扫描结束
            if (it == 0) {
                // Clearing here keeps devices from an earlier scan out of this scan's result.
                mBleMap.clear()
                findViewById<Button>(R.id.btn_search_again).visibility = View.GONE
                findViewById<TextView>(R.id.text_tip).text = getString(R.string.net_ble_scan_tip)
                findViewById<ImageView>(R.id.image_add_bluetooth_scan).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.rotate_anim)
                )
            } else if (it == -1 || it == 1) {
                findViewById<ImageView>(R.id.image_add_bluetooth_scan).clearAnimation()
                // Example: results named A, A and B leave two entries, so the list popup is shown;
                // results that all share one name lead straight to toBleBindPage.
                val list = mBleMap.values.toList()
                if (list.isEmpty()) {//未搜索到有效的设备
                    findViewById<Button>(R.id.btn_search_again).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.text_tip).text =
                        getString(R.string.net_ble_scan_tip_failure)
                } else if (list.size == 1) {//只有一个蓝牙设备
                    toBleBindPage(mProductId, list[0])
                } else {//多个有效设备，显示列表
                    mListPopWindow.initPopShow(object :
                        PopWindowForBle.OperationListPopListener() {
                        override fun onItemClick(ble: BleEntity?) {
                            super.onItemClick(ble)
                            mListPopWindow.dismissPopWindow()
                            if (ble != null)
                                toBleBindPage(mProductId, ble)
                        }

                        override fun onCancel() {
                            super.onCancel()
                            // Cancelling the list leaves this step entirely instead of scanning
                            // again.
                            this@BleSecondActivity.finish()
                        }
                    },
                        getString(R.string.net_pop_for_list_title),
                        list
                    )
                }
            }
        })
        getVm().scanBleResultLiveData.observe(this, Observer {
            if (it != null) {
                // Results that arrive after the end state are stored but not acted on, and the
                // next start state clears them.
                mBleMap[it.bluetoothName] = it
            }
        })
    }

    /**
     * Chooses the next step by whether Wi-Fi info was passed in. Without it, only the device MAC
     * goes to BleThirdActivity to be bound. With it, the Wi-Fi info and the whole BleEntity go to
     * ActivityBleNetConnecting, which is started for a result with request code 1.
     */
    fun toBleBindPage(productId: String, device: BleEntity) {
        if (mApWifiInfo == null) {
            startActivity(Intent(this, BleThirdActivity::class.java).putExtra("productId", productId).putExtra("mac", device.mac))
            return
        }
        val intent = Intent(this, ActivityBleNetConnecting::class.java)
        intent.putExtra("productId", productId)
        intent.putExtra("WIFI_INFO", mApWifiInfo)
        intent.putExtra("device", device)
        startActivityForResult(intent, 1)
    }

    //跳转到入网指导
    private fun toNetSetupPdf() {
        // Arabic gets its own PDF, and every other app language uses the second file name.
        if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
            toPdfPage(
                getString(R.string.net_bind_fail_help_titlebar_title),
                "配网帮助文档-阿拉伯文.pdf"
            )
        } else {
            toPdfPage(
                getString(R.string.net_bind_fail_help_titlebar_title),
                "配网帮助文档-英文.pdf"
            )
        }
    }

    private fun toPdfPage(title: String, path: String) {
        val intent = Intent(this, CommonPdfActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    private fun toH5Page(url: String?, @StringRes title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_search_again -> {
                getVm().startScan()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // This is read before stopScan, so it records whether the scan was still running; if it
        // was, the next onResume restarts it.
        isAutoScan = getVm().isScaning()
        getVm().stopScan()
    }

    override fun onBackPressed() {
        // Going back from here also closes the first step through ActivityManager, so back leaves
        // the whole setup flow.
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(BleFirstActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scanner and closes a popup that may still be open, so neither outlives the
        // activity.
        getVm().release()
        mListPopWindow.dismissPopWindow()
        findViewById<ImageView>(R.id.image_add_bluetooth_scan).clearAnimation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {
            finish()
        }
    }
}
