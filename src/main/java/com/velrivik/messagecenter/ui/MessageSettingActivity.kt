package com.velrivik.messagecenter.ui

import android.widget.CompoundButton
import android.widget.Switch
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.messagecenter.vm.MessageSettingActivityVM
import com.velrivik.tsmart.messagecenter.R

/**
 * The family-message push switch (switch type 2; 0 = on, the cloud's default). A change the cloud
 * refuses is turned back.
 */
class MessageSettingActivity : BaseActivity<MessageSettingActivityVM>() {
    private lateinit var familySwitch: Switch
    private val onChange = CompoundButton.OnCheckedChangeListener { _, isChecked -> vm.familySwitch(isChecked) }

    override fun getCenterLayoutId() = R.layout.message_center_activity_setting

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.message_center_setting))
        familySwitch = findViewById(R.id.switch_family_message)
    }

    override fun initData() {
        vm.getMessageSwitchStatus()
    }

    override fun initLiveData() {
        vm.getMessageSwitchStatusLiveData.observe(this, Observer {
            // A missing key "2" counts as 0, which is on.
            if (it != null) show((it["2"] ?: 0) == 0)
        })
        vm.familySwitchLiveData.observe(this, Observer {
            // Null means the cloud refused the change: show the switch flipped back.
            if (it == null) show(!familySwitch.isChecked)
        })
    }

    private fun show(on: Boolean) {
        // The listener is removed while setting, so showing a state does not send it to the cloud
        // again.
        familySwitch.setOnCheckedChangeListener(null)
        familySwitch.isChecked = on
        familySwitch.setOnCheckedChangeListener(onChange)
    }
}
