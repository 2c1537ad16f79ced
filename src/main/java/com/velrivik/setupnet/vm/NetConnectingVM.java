/*
 * Drives device pairing over the local network. A countdown reports progress and timeout, and TCP
 * connection attempts to the device are retried until one reports a UID. The found device is then
 * given Wi-Fi details and bound to a family over HTTP with delayed retries. Results reach the UI
 * only through the LiveData fields, posted with postValue so callbacks off the main thread can set
 * them. startSetupNet and bindDevice need the connected device kept in mDevice, so
 * startConnectDevice must succeed first.
 */
package com.velrivik.setupnet.vm;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.NetWorkUtil;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.CommandCallback;
import com.velrivik.tsmart.interfaces.DeviceLocalConnectCallback;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.interfaces.TSmartTcp;
import com.velrivik.tsmart.setupnet.R;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;
import com.velrivik.tsmart.utils.MyLogger;

/**
 * 连接设备ViewModel
 */
public class NetConnectingVM extends BaseNetViewModel {

    private MutableLiveData<Boolean> mConnectTimeOutLiveData = new MutableLiveData<>();
    private MutableLiveData<Float> mConnectProgress = new MutableLiveData<>();
    private MutableLiveData<TBLocalDevice> mConnectState = new MutableLiveData<>();
    private CountDownTimer mTimer;
    /**
     * Countdown length in seconds, also the scale for the progress percentage.
     */
    private float timeOut = 60;
    private Context mContext;
    /**
     * Read by the delayed bind retry; once true no new bind request is sent.
     */
    private boolean isTimeOut = false;
    private TBLocalDevice mDevice;
    private MutableLiveData<JsonObject> mBindDeviceResult = new MutableLiveData<>();
    private MutableLiveData<String> mBindDeviceErrorResult = new MutableLiveData<>();
    private MutableLiveData<Boolean> mSetupNetState = new MutableLiveData<>();
    private String mFamilyId;
    private String mRoomId = "";
    private Double mLatitude = null;
    private Double mLongitude = null;

    public TBLocalDevice getDevice() {
        return mDevice;
    }

    public MutableLiveData<Boolean> getConnectTimeOutLiveData() {
        return mConnectTimeOutLiveData;
    }

    public MutableLiveData<Float> getConnectProgress() {
        return mConnectProgress;
    }

    public MutableLiveData<TBLocalDevice> getConnectState() {
        return mConnectState;
    }

    public MutableLiveData<Boolean> getSetupNetState() {
        return mSetupNetState;
    }

    public MutableLiveData<JsonObject> getBindDeviceResult() {
        return mBindDeviceResult;
    }

    public MutableLiveData<String> getBindDeviceErrorResult() {
        return mBindDeviceErrorResult;
    }

    public void startConnectDevice(Context context) {
        mContext = context;
        // Cancelling any running timer first keeps one countdown at a time.
        cancelCountdown();
        retryTimes = 20;
        isTimeOut = false;
        mTimer = new CountDownTimer((int) timeOut * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left; the cast binds to millisUntilFinished before the division.
                float ip = (int) millisUntilFinished / 1000;
                // Only on the first tick or two, while at least 59 whole seconds remain, is a
                // connection started to the host IP on port 10086; later ticks only update
                // progress.
                if (ip >= (timeOut - 1)) {
                    connectDevice(NetWorkUtil.getHostIP(mContext), 10086);
                }
                // Elapsed share rounded to a whole percent, e.g. 45 seconds left gives (60 - 45) /
                // 60 * 100 = 25.
                float progress = (float) Math.round((timeOut - ip) / timeOut * 100);
                progress = (int) progress;
                MyLogger.debugLog().d("progress:" + progress);
                mConnectProgress.postValue(progress);
            }

            @Override
            public void onFinish() {
                mConnectProgress.postValue(100f);
                // Set before the timeout is posted, so bind retries that fire later see it.
                isTimeOut = true;
                mConnectTimeOutLiveData.postValue(true);
            }
        };
        mTimer.start();
    }

    /**
     * Shared by all connection attempts and reset by each startConnectDevice.
     */
    private int retryTimes = 20;

    public void connectDevice(final String ip, final int port) {
        MyLogger.debugLog().d("connectDevice:(ip:" + ip + " port:" + port + ")" + retryTimes);
        TSmartTcp.getTSmartAP().connectLocalDevice(ip, port, new DeviceLocalConnectCallback() {

            @Override
            public void onStatusChanged(TBLocalDevice tbLocalDevice) {
                mDevice = tbLocalDevice;
                // A null device, a closed connection or an empty UID all count as failure.
                if (tbLocalDevice == null || !tbLocalDevice.isConnect() || TextUtils.isEmpty(tbLocalDevice.getUid())) {
                    retryConnectDevice(ip, port);
                } else {
                    mConnectState.postValue(tbLocalDevice);
                }
            }
        });
    }

    private void retryConnectDevice(final String ip, final int port) {
        // Retries while the counter is 0 or more, so a fresh count of 20 allows 21 retries 500 ms
        // apart before null is posted as the final failure.
        if (retryTimes >= 0) {
            retryTimes--;
            // Handler bound to the calling thread's Looper, so the retry runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    connectDevice(ip, port);
                }
            }, 500);
        } else {
            mConnectState.postValue(null);
        }
    }

    public void startSetupNet(String old, final int type, ApWifiInfo wifiInfo) {
        TSmartTcp.getTSmartAP().startSetupNet(mDevice, wifiInfo, new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive info) {
                showLoading(false);
                // Result 0 is success; any other value posts false.
                if (info.getResult() == 0) {
                    mSetupNetState.postValue(true);
                } else {
                    mSetupNetState.postValue(false);
                }
            }
        });
    }

    public void bindDevice(String familyId, String roomId, Double lat, Double lng) {
        mFamilyId = familyId;
        mRoomId = roomId;
        mLongitude = lng;
        mLatitude = lat;
        // Outside the release host, simulation coordinates saved in preferences replace the passed
        // ones; they are used only when both are non-zero.
        if (TSmartEnvironment.getHostType() != TSmartEnvironment.HOST_RELEASE) {
            double longitude = Double.parseDouble(SPHelper.getString("SIMULATION_LONGITUDE", "0.0"));
            double latitude = Double.parseDouble(SPHelper.getString("SIMULATION_LATITUDE", "0.0"));
            if (longitude != 0 && latitude != 0) {
                mLongitude = longitude;
                mLatitude = latitude;
            }
        }


        // mDevice must hold a connected device here, or getUid throws.
        TSmartApi.TSmartDevice().familyDeviceBind(familyId, roomId, null, mDevice.getUid(), mLongitude, mLatitude, 1, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask task, JsonObject bindDevice) {
                // The UID is recorded locally before the UI learns of success.
                saveDeviceUid(mDevice.getUid());
                mBindDeviceResult.postValue(bindDevice);
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String error) {
                // Request failures, timeouts, network errors and an offline device (200221) all
                // retry after 5 seconds with the stored arguments until the countdown ends.
                if (code == -2 || code == 404 || code == 405) {
                    MyLogger.debugLog().d("bindDevice ====== request fail/" + code);
                    retryBindDevice();
                } else if (code == 260) {
                    MyLogger.debugLog().d("bindDevice ====== timeout");
                    retryBindDevice();
                } else if (code == 259) {
                    MyLogger.debugLog().d("bindDevice ====== net exception");
                    retryBindDevice();
                } else if (code == 200203) {
                    mBindDeviceErrorResult.postValue(mContext.getString(R.string.error_200203));
                    DialogUtil.dismissLoading();
                } else if (code == 200215) {//Bound
                    mBindDeviceResult.postValue(new JsonObject());
                    DialogUtil.dismissLoading();
                } else if (code == 200221) {//The device is not connected to the server, and try again.
                    MyLogger.debugLog().d("bindDevice ====== device not online");
                    retryBindDevice();
                } else {
                    // Null tells observers the bind failed with an unhandled code.
                    mBindDeviceResult.postValue(null);
                    DialogUtil.dismissLoading();
                }
            }
        });
    }

    private void retryBindDevice() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut) return;
                // A missing family id stops retrying.
                if (!TextUtils.isEmpty(mFamilyId)) {
                    bindDevice(mFamilyId, mRoomId, mLatitude, mLongitude);
                }
            }
        }, 5000);
    }

    public void cancelCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void release() {
        cancelCountdown();
        // A cancelled timer never runs onFinish, so pending bind retries are stopped here.
        isTimeOut = true;
    }

    /**
     * 保存设备UID
     */
    public void saveDeviceUid(String uid) {
        // Keeps every bound UID in one comma-separated string, e.g. "a" then "b" gives "a,b"; a
        // UID bound twice is appended twice.
        String deviceUid = SPHelper.getDeviceUid();
        if (!TextUtils.isEmpty(deviceUid)) {
            deviceUid = deviceUid + "," + uid;
            SPHelper.setDeviceUid(deviceUid);
        } else {
            SPHelper.setDeviceUid(uid);
        }
    }
}
