/*
 * Finds nearby device hotspots and joins the chosen one. A scan keeps only SSIDs containing a
 * fixed marker and posts them, or null on failure. startConnectWifi then runs a 30-second
 * countdown that issues an open-network connect at its start and posts true to the timeout
 * LiveData when it ends, unless cancelled.
 */
package com.velrivik.setupnet.vm;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.interfaces.TSmartTcp;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;
import com.velrivik.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class NetSecondVM extends BaseNetViewModel {
    private MutableLiveData<List<String>> mScanWifiResult = new MutableLiveData<>();
    private CountDownTimer mTimer;
    private float timeOut = 30;
    private MutableLiveData<Boolean> mTimeOutLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getTimeOutLiveData() {
        return mTimeOutLiveData;
    }

    public MutableLiveData<List<String>> getScanWifiResult() {
        return mScanWifiResult;
    }

    public void stopWifiScan() {
        TSmartTcp.getTSmartAP().stopScanWifi2();
    }

    public void startScanWifiList(Activity activity, String ip, int port) {

        TBLocalDevice tbLocalDevice = new TBLocalDevice();
        tbLocalDevice.setLocalIp(ip);
        tbLocalDevice.setLocalPort(port);
        showLoading(true);
        onDialogCancel(activity);
        scanWifiList();
    }

    private void scanWifiList() {

        TSmartTcp.getTSmartAP().startScanWifiList2(new ScanWifiListCallback() {
            @Override
            public void scanWifiResult(List<ApWifiInfo> wifiInfos) {
                List<String> results = new ArrayList<>();
                if (wifiInfos != null) {

                    // Walking backwards yields matches in reverse of the callback's order; no
                    // match or a null list gives an empty list rather than null.
                    for (int i = wifiInfos.size() - 1; i >= 0; i--) {
                        String name = wifiInfos.get(i).getSsid();
                        if (name.contains("T-Smart_")) {
                            results.add(name);
                        }
                    }
                }
                MyLogger.debugLog().d("results size:" + results.size());
                showLoading(false);
                mScanWifiResult.postValue(results);
            }

            @Override
            public void scanWifiFailed(int code, String msg) {
                showLoading(false);
                MyLogger.debugLog().d("code=" + code + "----msg=" + msg);
                // Null marks a failed scan, unlike an empty list, which means no matching network.
                mScanWifiResult.postValue(null);
            }
        });
    }

    public void startConnectWifi(Context context, String ssid) {
        // Keeps a single countdown; without this an earlier timer would still post a timeout.
        cancelCountdown();
        mTimer = new CountDownTimer((int) timeOut * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Connects only on the first tick or two, while at least 29 whole seconds remain;
                // the password is empty because the network is treated as open.
                if (((int) millisUntilFinished / 1000) >= (timeOut - 1)) {

                    connectWifi(context, ssid, "", "OPEN", true);
                }
            }

            @Override
            public void onFinish() {
                // Reports only that the time ran out; nothing here checks whether the connection
                // succeeded.
                mTimeOutLiveData.postValue(true);
            }
        };
        mTimer.start();
    }

    public void cancelCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void release() {
        cancelCountdown();
    }
}
