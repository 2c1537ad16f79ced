package com.velrivik.setupnet.ui

import androidx.lifecycle.Observer
import com.velrivik.setupnet.view.PopWindowForList
import com.velrivik.tsmart.setupnet.R

/**
 * The device hotspots found by ActivityNetSecond: none → the manual join, one → joined, several →
 * the user picks one.
 */
class ScanWifiResultObserver(private val activity: ActivityNetSecond) : Observer<List<String>?> {
    override fun onChanged(value: List<String>?) {
        // A null list counts the same as an empty one.
        if (value.isNullOrEmpty()) {
            activity.setupNetWifiFail()
        } else if (value.size == 1) {
            activity.startConnectAp(value[0])
        } else {
            // With several hotspots, the popup shows a copy of the list; a picked SSID is
            // connected only after the popup is dismissed.
            activity.mListPopWindow.initPopShow(object : PopWindowForList.OperationListPopListener() {
                override fun onItemClick(ssid: String) {
                    activity.mListPopWindow.dismissPopWindow()
                    activity.startConnectAp(ssid)
                }
            }, activity.getString(R.string.net_pop_for_list_title), ArrayList(value))
        }
    }
}
