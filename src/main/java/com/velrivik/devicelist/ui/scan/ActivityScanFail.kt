package com.velrivik.devicelist.ui.scan

import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.devicelist.R

/**
 * What a scan could not use (RouterRuler.startScanFailActivity): the title (a default when none is
 * given), the text read or the reason, and a code when one is given. "Scan again" goes back to the
 * scanner, which scans again when it is in front.
 */
@Route(path = "/device_list/ActivityScanFail")
class ActivityScanFail : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId() = R.layout.device_list_activity_scan_fail

    override fun initUi() {
        findViewById<TextView>(R.id.tv_scan_fail_title).text =
            intent.getStringExtra("title") ?: getString(R.string.device_list_scan_fail)
        // The code is added in parentheses only when the extra exists, so code 3 becomes " (3)". A
        // code of 0 still shows when given.
        val code = if (intent.hasExtra("code")) " (" + intent.getIntExtra("code", 0) + ")" else ""
        // Without "tips", only the code, or nothing, is shown.
        findViewById<TextView>(R.id.tv_scan_fail_tips).text = (intent.getStringExtra("tips") ?: "") + code
        findViewById<View>(R.id.btn_rescan).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun initLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_rescan) {
            // Finishing returns to the scanner below this screen.
            finish()
        }
    }
}
