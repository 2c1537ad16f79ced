/*
 * Shows whether a device has pending firmware and lets the user start and follow an update. The
 * device id from the intent goes to the view model, and the checking panel stays up until the
 * version check posts a list. That list decides between the release-notes panel and the up-to-date
 * text. Tapping update asks the view model to send the command. Its LiveData and the MQTT result
 * callback both switch the screen into the updating state, and MQTT statuses 100 or -1 show a
 * toast and close the screen.
 */
package com.velrivik.devicelist.ui.more

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.vm.more.FirmwareUpdateVM
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.devicelist.R

class ActivityFirmwareUpdate : BaseActivity<FirmwareUpdateVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_firmware_update
    }

    override fun initData() {
        // The extra may be null if the caller did not set it; it is passed on unchanged.
        vm.init(intent.getStringExtra("deviceId"))
    }

    override fun initUi() {
        mTitleBar.setTitleText(resources.getString(R.string.more_device_update))
        // This panel only goes away when checkVersionLiveData delivers a non-null list, so a null
        // value leaves the screen in the checking state.
        findViewById<ConstraintLayout>(R.id.cl_checking).visibility = View.VISIBLE
    }

    override fun initLiveData() {
        findViewById<ConstraintLayout>(R.id.cl_update).setOnClickListener(this)
        findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        vm.checkVersionLiveData.observe(this) {
            it?.let {
                // All three result views are hidden first so that exactly one of them is shown
                // again below.
                findViewById<ConstraintLayout>(R.id.cl_checking).visibility = View.GONE
                findViewById<TextView>(R.id.text_latest_version).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility = View.GONE

                // An empty list skips the loop and falls through to the up-to-date text.
                if (it.isNotEmpty()) {
                    var c = 0
                    var noTaskCount = 0
                    val versionBuild = StringBuilder()
                    it.forEach { version ->
                        if (version.firmwareUpdateTask != null) {
                            // Entries are handled in order and each one with a task overwrites the
                            // button state, so the final state follows the last entry that has a
                            // task.
                            if (version.updateStatus == 0 || version.updateStatus == -2) {
                                //在升级
                                findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = false
                                findViewById<TextView>(R.id.text_update).text =
                                    getString(R.string.device_list_more_updating2)
                                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
                            } else {
                                findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = true
                                findViewById<TextView>(R.id.text_update).text =
                                    getString(R.string.device_list_more_update_right_now)
                                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                                findViewById<Button>(R.id.btn_back).visibility = View.GONE
                            }
                            // The number is left off only for the final list entry. With three
                            // entries that all have tasks, the headings read title1, title2 and
                            // then title with no number. c counts every entry, including ones
                            // without a task, so the shown numbers can skip.
                            versionBuild.append(getString(R.string.device_list_more_update_content_title))
                                .append(if ((c + 1) == it.size) "" else c + 1)
                                .append(":\n")
                                .append(version.firmwareUpdateTask.remark)
                                .append("\n\n")
                        } else {
                            noTaskCount++
                        }
                        c++
                    }
                    // At least one entry had a task, and returning here keeps the up-to-date text
                    // hidden.
                    if (noTaskCount < it.size) {
                        findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_update_content).text =
                            versionBuild.toString()
                        return@observe
                    }
                }
                //到了这里表示没有新版本
                findViewById<TextView>(R.id.text_latest_version).visibility = View.VISIBLE
            }
        }
        // Only a non-null value counts as a sent command; it puts the screen into the same
        // updating state as statuses 0 and -2.
        vm.firmwareUpdateLiveData.observe(this) {
            //升级指令发送成功
            it?.let {
                findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = false
                findViewById<TextView>(R.id.text_update).text =
                    getString(R.string.device_list_more_updating2)
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
            }
        }
        // Results for other devices are skipped by comparing each result's mac with the device's
        // extAddr, ignoring case.
        AppMqtt.instance().setFirmwareUpdateResultCallback {
            it?.forEach { result ->
                if (result.mac.equals(vm.mTBDevice?.extAddr, true)) {
                    firmwareUpdateUI(result.status)
                }
            }
        }
    }

    private fun firmwareUpdateUI(status: Int) {
        // Any status other than 100, 0, -2 or -1 leaves the screen unchanged.
        when (status) {
            100 -> {
                //升级成功
                playToast(getString(R.string.device_list_more_update_sucess))
                onBackPressed()
            }
            0, -2 -> {
                //正在升级，所有升级按钮都禁用
                findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = false
                findViewById<TextView>(R.id.text_update).text =
                    getString(R.string.device_list_more_updating2)
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_back).visibility = View.VISIBLE
            }
            -1 -> {
                //升级失败
                playToast(getString(R.string.device_list_more_update_fail))
                // Failure also closes the screen through the overridden onBackPressed, so the
                // caller still receives RESULT_OK.
                onBackPressed()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.cl_update -> {
                // Nothing happens while mTBDevice is null; an offline device only gets a toast and
                // no command is sent.
                vm.mTBDevice?.let { device ->
                    if (device.isOnline) {
                        vm.firmwareUpdate()
                    } else {
                        playToast(getString(R.string.device_list_more_update_toast))
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // The result is set before finishing, so every back path reports RESULT_OK, including
        // after a failed update.
        super.setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

}
