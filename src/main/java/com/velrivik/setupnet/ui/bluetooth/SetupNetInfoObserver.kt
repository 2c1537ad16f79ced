package com.velrivik.setupnet.ui.bluetooth

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.setupnet.R

/**
 * Shows the product's setup guide on the BLE setup's first step: its text, and its image or GIF
 * through HeadImageTarget. Without a guide the screen keeps its defaults.
 */
class SetupNetInfoObserver(private val activity: BleFirstActivity) : Observer<SetupNetEntity?> {
    override fun onChanged(value: SetupNetEntity?) {
        // The spinner is hidden on every result, null included, so a missing guide does not leave
        // it spinning.
        activity.findViewById<ProgressBar>(R.id.pb_net_second).visibility = View.GONE
        if (value == null) return
        // An empty text or image leaves that part of the screen at its default.
        if (!TextUtils.isEmpty(value.content)) {
            activity.findViewById<TextView>(R.id.text_tips).text = value.content
        }
        if (!TextUtils.isEmpty(value.image)) {
            Glide.with(activity).downloadOnly().load(value.image).into(HeadImageTarget(activity))
        }
    }
}
