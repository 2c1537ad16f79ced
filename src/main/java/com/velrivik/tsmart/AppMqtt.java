/*
 * App-side MQTT client that logs into the cloud broker with a client id and token, subscribes to
 * per-user and per-device topics, publishes data points and raw pass-through bytes, and dispatches
 * incoming JSON messages by their "method" field. One shared object is handed out by instance().
 * init must run before connectCloud, because cloudLogin reports status -1 while the inherited
 * mqttClient is still null. Received messages flow from onMqttReceive to one parser per method,
 * which notifies the registered listeners and then updates the device objects found through the
 * optional ICloudDeviceManager. Reconnect attempts reuse the stored clientId and token through
 * mReConnectRunnable, while some disconnect errors go to ICloudUserManager for a token check
 * instead.
 */
package com.velrivik.tsmart;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.entity.DeviceOnlineStatus;
import com.velrivik.tsmart.entity.FirmwareUpdateResult;
import com.velrivik.tsmart.entity.MqttData;
import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback;
import com.velrivik.tsmart.interfaces.DeviceBindCallback;
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback;
import com.velrivik.tsmart.interfaces.FirmwareUpdateResultCallback;
import com.velrivik.tsmart.interfaces.IAppMqtt;
import com.velrivik.tsmart.interfaces.ICloudDeviceManager;
import com.velrivik.tsmart.interfaces.ICloudUserManager;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.ShareDevicePushCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.interfaces.WarningPushCallback;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMqtt extends BaseMqtt implements IAppMqtt {

    /**
     * Created lazily by instance() and cleared by release(), so an instance() call after release
     * builds a new, uninitialised object.
     */
    private static AppMqtt mManager;
    private WarningPushCallback warningPushCallback;
    private ShareDevicePushCallback shareDevicePushCallback;
    /**
     * Listeners notified in registration order for each "online" message; registering the same
     * listener twice keeps one entry.
     */
    private List<DeviceOnlineStatusCallback> mOnlineStatusCallbacks = new ArrayList<>();
    private FirmwareUpdateResultCallback mFirmwareUpdateResultCallback;
    private DeviceBindCallback mDeviceUnbindCallback;
    /**
     * Injected through setCloudDeviceManager; while null, incoming updates reach only the
     * listeners and no device object is changed.
     */
    ICloudDeviceManager mCloudDevice;
    /**
     * Injected through setCloudUser; it supplies the user id for the response topic and the token
     * checks in handelMqttDisconnect, and while null those steps are skipped or fall back to the
     * base class.
     */
    ICloudUserManager mCloudUser;

    /**
     * Kept so that every reconnect can log in again with the same credentials; it is used both as
     * the user-name suffix and as the password.
     */
    private String token;

    /**
     * The outer null check avoids taking the lock once the object exists; the inner check stops
     * two threads that both saw null from each creating an instance.
     */
    public static IAppMqtt instance() {
        if (mManager == null) {
            synchronized (BaseMqtt.class) {
                if (mManager == null) {
                    mManager = new AppMqtt();
                }
            }
        }
        return mManager;
    }

    private AppMqtt() {
        super();
    }

    @Override
    public void release() {
        // The base release runs first and drops the handler and the client; clearing mManager
        // afterwards means later callers get a fresh object that needs init again.
        super.release();
        mManager = null;
    }

    @Override
    public void init(@NonNull Context context) {
        // Null options make initMqttClient fall back to default InitOptions; a second init on the
        // same object is ignored until release.
        initMqttClient(context, null);
    }

    @Override
    public void init(@NonNull Context context, InitOptions options) {
        initMqttClient(context, options);
    }

    @Override
    public void connectCloud(@NonNull String clientId, @NonNull String token) {
        // Stored before logging in so the reconnect runnable can call cloudLogin later with the
        // same values.
        this.clientId = clientId;
        this.token = token;
        cloudLogin();
    }

    /**
     * The connect result arrives later through BaseMqtt.onConnectChange, which subscribes the
     * common topics on success or starts the retry path on failure.
     */
    private void cloudLogin() {

        // With no client or an empty credential nothing connects and no retry is scheduled here;
        // the listener gets status -1 and a message showing the three values.
        if (mqttClient == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(token)) {
            if (connectCallback != null) {
                connectCallback.onConnectChange(-1, "token:" + token + ";clientId:" + clientId + ";mqttClient:" + mqttClient);
            }
            return;
        }
        // Host and port are read from TSmartEnvironment on each login, not only at init, so a
        // changed value applies from the next connect.
        mqttClient.setServerHost(TSmartEnvironment.getMqttHostPort());
        mqttClient.setClientId(clientId);
        // For example token "abc" gives user name "app/abc" and password "abc".
        mqttClient.setUserName("app/" + token);
        mqttClient.setPassword(token);
        mqttClient.connect();
    }

    @Override
    public void subscribeCommonTopic() {
        super.subscribeCommonTopic();
        if (mqttClient != null) {
            // Without a cloud user the map stays empty and is still passed to subscribeTopics. For
            // user id "42" the topic is "42/business/response/v2" at QoS 0.
            Map<String, Integer> map = new HashMap<>(0);
            if (mCloudUser != null) {
                map.put(mCloudUser.loginUser().getUserId() + "/business/response/v2", 0);
            }
            mqttClient.subscribeTopics(map);
        }
    }

    @Override
    public void unSubscribeCommonTopic() {
        super.unSubscribeCommonTopic();
        if (mqttClient != null) {
            if (mCloudUser != null) {
                // Builds the same topic string as subscribeCommonTopic so that the unsubscribe
                // matches the earlier subscription.
                mqttClient.unsubscribeTopic(
                        mCloudUser.loginUser().getUserId() + "/business/response/v2");
            }
        }
    }

    @Override
    public void subscribeDeviceDataTopic(ITBDevice device, int qos) {
        // A null device is ignored without any report.
        if (device != null) {
            subscribeDeviceDataTopic(device.getProductId(), device.getDeviceUid(), qos);
        }
    }

    @Override
    public void subscribeDeviceDataTopic(String productId, String deviceUid, int qos) {
        if (mqttClient != null) {
            Map<String, Integer> map = new HashMap<>(0);
            // For product "p1" and uid "d9" the topic is "p1/d9/upload/point/data" at the caller's
            // QoS; without a client the request is dropped.
            map.put(productId + "/" + deviceUid + "/upload/point/data", qos);
            mqttClient.subscribeTopics(map);
        }
    }

    @Override
    public void unSubscribeDeviceDataTopic(ITBDevice device) {
        if (device != null) {
            unSubscribeDeviceDataTopic(device.getProductId(), device.getDeviceUid());
        }
    }

    @Override
    public void unSubscribeDeviceDataTopic(String productId, String deviceUid) {
        if (mqttClient != null) {
            mqttClient.unsubscribeTopic(productId + "/" + deviceUid + "/upload/point/data");
        }
    }

    @Override
    public void sendDataPoint(ITBDevice device, List<TBAttribute> dataPoint, MqttSendCallback callback) {
        // Unlike the subscribe overloads, device is dereferenced directly, so callers must pass a
        // non-null device.
        sendDataPoint(device.getProductId(), device.getDeviceUid(), device.getExtAddr(), dataPoint, callback);
    }

    @Override
    public void sendDataPoint(String productId, String deviceUid, String mac, List<TBAttribute> dataPoint, MqttSendCallback callback) {
        // The attributes are wrapped in a single entry with the base class's default cmd and
        // published to "<productId>/<deviceUid>/download/point/data".
        sendDataPoint(productId, deviceUid, "/download/point/data", mac, dataPoint, callback);
    }

    @Override
    public void sendDataPoint(String productId, String deviceUid, String mac, int command, List<TBAttribute> dataPoint, MqttSendCallback callback) {
        // Same path as the overload above, but the caller's command code replaces the default cmd.
        sendDataPoint(productId, deviceUid, "/download/point/data", mac, command, dataPoint, callback);
    }

    @Override
    public void sendSubDataPoint(String productId, String deviceUid, List<MqttData> dataPoint, MqttSendCallback callback) {
        // Takes a caller-built list, so several entries with their own mac and cmd go out in one
        // message.
        sendSubDataPoint(productId, deviceUid, "/download/point/data", dataPoint, callback);
    }

    @Override
    public void sendPassData(ITBDevice device, byte[] data, MqttSendCallback callback) {
        sendPassData(device.getProductId(), device.getDeviceUid(), data, callback);
    }

    @Override
    public void sendPassData(String productId, String deviceUid, byte[] data, MqttSendCallback callback) {
        // Raw bytes go out unwrapped with an empty serial at QoS 0; unlike data points, empty ids
        // are not checked before sending.
        String topic = productId + "/" + deviceUid + "/download/passdata";
        sendMqttData(topic, data, "", 0, callback);
    }

    /**
     * Called 1.5 s after a failed connect when a network is available. For the listed codes, or
     * when the cloud user reports an invalid token, the token check replaces the scheduled retry,
     * so reconnecting then depends on that manager; without a cloud user the listed codes fall
     * back to the base retry.
     */
    @Override
    protected void handelMqttDisconnect(int error) {
        // 4 5 6 32109 重新获取 http的token
        if (4 == error
                || 5 == error
                || 6 == error
                || 32109 == error) {
            if (mCloudUser != null) {
                mCloudUser.needCheckHttpToken();
            } else {
                super.handelMqttDisconnect(error);
            }
        } else if (mCloudUser != null && mCloudUser.isTokenInvalid()) {
            mCloudUser.needCheckHttpToken();
        } else {
            super.handelMqttDisconnect(error);
        }
    }

    @Override
    protected Runnable getReConnectRunnable() {
        // Returns the same object on every call, so removeCallbacks in the base class can cancel
        // pending retries by identity.
        return mReConnectRunnable;
    }

    private Runnable mReConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy before logging in, so a retry posted twice does not
            // log in twice.
            AppMqtt.this.removeRunnable(getReConnectRunnable());
            AppMqtt.this.cloudLogin();
        }
    };

    @Override
    public void setCloudUser(ICloudUserManager users) {
        this.mCloudUser = users;
    }

    @Override
    public void setCloudDeviceManager(ICloudDeviceManager manager) {
        this.mCloudDevice = manager;
    }

    @Override
    public void setWarningPushCallback(WarningPushCallback callback) {
        this.warningPushCallback = callback;
    }

    @Override
    public void setShareDevicePushCallback(ShareDevicePushCallback callback) {
        shareDevicePushCallback = callback;
    }

    @Override
    public void registerOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        // contains uses equals, so a listener equal to one already present is not added again.
        if (!mOnlineStatusCallbacks.contains(callback)) {
            mOnlineStatusCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        if (mOnlineStatusCallbacks.contains(callback)) {
            mOnlineStatusCallbacks.remove(callback);
        }
    }

    @Override
    public void setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback update) {
        this.mFirmwareUpdateResultCallback = update;
    }

    @Override
    public void setDeviceUnbindCallback(DeviceBindCallback unbind) {
        this.mDeviceUnbindCallback = unbind;
    }

    @Override
    public void onMqttReceive(String topic, byte[] mqttData) {
        // Each payload is parsed once with Object data only to read "method", then parsed again
        // inside the matching handler with its specific data type.
        Type type = new TypeToken<MqttResponse<Object>>() {
        }.getType();
        // Bytes are decoded with the platform default charset.
        String data = new String(mqttData);
        MqttResponse<Object> response = mGson.fromJson(data, type);
        switch (response.method) {
            case "command"://上报数据点
                updateDataPoint(mqttData);
                break;
            case "bind"://绑定、解绑
                // "bind", "syncTime", "area", "appointment" and "version" are only logged; no
                // listener receives them.
                MyLogger.commLog().i("MqttCommonMethod.BIND");
                break;
            case "syncTime":
                MyLogger.commLog().i("MqttCommonMethod.SYNC_TIME");
                break;
            case "area":
                MyLogger.commLog().i("MqttCommonMethod.AREA");
                break;
            case "upgradeProgress":
                firmwareUpdateResult(mqttData);
                break;
            case "appointment":
                MyLogger.commLog().i("MqttCommonMethod.APPOINTMENT");
                break;
            case "version"://上报版本
                MyLogger.commLog().i("MqttCommonMethod.VERSION");
                break;
            case "online":
                deviceOnlineStatue(mqttData);
                break;
            default:
                // Unknown methods go to the base class, which handles notices and pass-through
                // data.
                super.onMqttReceive(topic, mqttData);
                break;
        }
    }

    /**
     * All attribute listeners receive the whole response first; then each entry is matched to a
     * device by the message's uid and the entry's mac, and a matching device is told of the new
     * attributes. Entries with no matching device are skipped.
     */
    private void updateDataPoint(byte[] data) {
        Type type = new TypeToken<MqttResponse<List<MqttDataRec>>>() {
        }.getType();
        String json = new String(data);
        MqttResponse<List<MqttDataRec>> response = mGson.fromJson(json, type);
        if (response.data != null) {
            for (DeviceAttribueUpdateCallback callback : mDeviceAttribueUpdateCallbacks) {
                callback.onDeviceAttributeUpdate(response);
            }
            for (MqttDataRec mqttDataRec : response.data) {
                if (mCloudDevice != null) {
                    ITBDevice device = mCloudDevice.findDeviceByDeviceMac(response.common.uid, mqttDataRec.mac);
                    if (device != null) {
                        device.notifyDataPointUpdate(mqttDataRec.command);
                        MyLogger.commLog().i(device.getExtAddr() + ";updateDataPoint:" + mqttDataRec.command);
                    }
                }
            }
        }
    }

    /**
     * The whole result list is handed to the single firmware listener, if one is set; the list is
     * also written to the debug log.
     */
    private void firmwareUpdateResult(byte[] data) {
        Type type = new TypeToken<MqttResponse<List<FirmwareUpdateResult>>>() {
        }.getType();
        String json = new String(data);
        MqttResponse<List<FirmwareUpdateResult>> response = mGson.fromJson(json, type);
        MyLogger.debugLog().d("firmwareUpdateResult:" + response.data.toString());
        if (mFirmwareUpdateResultCallback != null) {
            mFirmwareUpdateResultCallback.onFirmwareUpdateResult(response.data);
        }
    }

    /**
     * Listeners receive the full status list before any device object changes; then each status
     * sets the online flag of the device found by its id.
     */
    private void deviceOnlineStatue(byte[] data) {
        Type type = new TypeToken<MqttResponse<List<DeviceOnlineStatus>>>() {
        }.getType();
        String json = new String(data);
        MqttResponse<List<DeviceOnlineStatus>> response = mGson.fromJson(json, type);
        for (DeviceOnlineStatusCallback callback : mOnlineStatusCallbacks) {
            callback.onlineStatusChange(response.data);
        }
        if (mCloudDevice != null) {
            for (DeviceOnlineStatus status : response.data) {
                ITBDevice device = mCloudDevice.findDeviceByDeviceId(status.getDeviceId());
                if (device != null) {
                    device.setOnline(status.isOnline());
                }
            }
        }
    }

}
