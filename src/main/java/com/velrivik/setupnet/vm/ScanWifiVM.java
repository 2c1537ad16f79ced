/*
 * Scans Wi-Fi networks through TSmartTcp and posts the ones usable for setup. A network is kept
 * only if CommonUtil.checkSsid accepts its SSID and it is 2.4 GHz. Scanning is stopped once a
 * result arrives, and a failure only hides the loading dialog without posting anything.
 */
package com.velrivik.setupnet.vm;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.BaseViewModel;
import com.velrivik.setupnet.utils.CommonUtil;
import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.interfaces.TSmartTcp;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class ScanWifiVM extends BaseViewModel{
    private MutableLiveData<List<ApWifiInfo>> mScanWifiResult=new MutableLiveData<>();
    public MutableLiveData<List<ApWifiInfo>> getScanWifiResult(){
        return mScanWifiResult;
    }
    public void startScanWifiList(){
        showLoading(true);
        TSmartTcp.getTSmartAP().startScanWifiList2(new ScanWifiListCallback() {
            @Override
            public void scanWifiResult(List<ApWifiInfo> wifiInfos) {
                showLoading(false);
                stopScanWifi();
                if (wifiInfos != null) {

                    // Removes in place from the end, so deleting index i does not shift entries
                    // not yet checked.
                    for (int i = wifiInfos.size() - 1; i >= 0; i--) {
                        if (!CommonUtil.checkSsid(wifiInfos.get(i).getSsid())||!wifiInfos.get(i).is24GHz()){
                            wifiInfos.remove(i);
                        }
                    }
                }else {
                    // A null result is posted as an empty list, so observers never get null from
                    // this path.
                    wifiInfos=new ArrayList<>();
                }
                mScanWifiResult.postValue(wifiInfos);
            }

            @Override
            public void scanWifiFailed(int code, String msg) {
                showLoading(false);
                MyLogger.debugLog().d("code=" + code + "----msg=" + msg);
            }
        });
    }
    public void stopScanWifi() {
        TSmartTcp.getTSmartAP().stopScanWifi2();
    }

}
