/*
 * Shared base for the MQTT clients: builds the underlying MqttClientImpl from InitOptions, relays
 * connection changes, schedules reconnect attempts on a main-looper Handler, wraps data points
 * into JSON "command" messages, and routes received notices and pass-through data. Subclasses
 * supply the reconnect Runnable and may override the common-topic hooks, disconnect handling and
 * receive dispatch. initMqttClient must run first: until then mqttClient and mHandler are null,
 * sends report a failure result and delayed posts are dropped. release returns the object to that
 * state so init can run again.
 */
package com.velrivik.tsmart;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttClientImpl;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttConnectCallback;
import com.velrivik.lib.mqtt.MqttReceiveCallback;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.lib.mqtt.utils.MqttSerialManager;
import com.velrivik.tsmart.entity.MqttCommon;
import com.velrivik.tsmart.entity.MqttData;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.entity.NoticeMessage;
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback;
import com.velrivik.tsmart.interfaces.IBaseMqttLight;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.NoticesPushCallback;
import com.velrivik.tsmart.interfaces.PassDataCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public abstract class BaseMqtt implements MqttConnectCallback, MqttReceiveCallback, IBaseMqttLight {
    /**
     * Created by initMqttClient and set to null by release; the methods here check it for null
     * before use.
     */
    MqttClientImpl mqttClient;
    Context mContext;
    String clientId;
    /**
     * Used for every scheduled retry; changed through setAutoReconnectDelay.
     */
    int autoReconnectDelay = 5000;// 断网重连延迟时间 毫秒
    MqttConnectCallback connectCallback;
    //直接透传原始数据
    PassDataCallback passDataCallback;
    private NoticesPushCallback noticesPushCallback;
    /**
     * Bound to the main looper, so retries and delayed checks run on the main thread; null before
     * init and after release.
     */
    private Handler mHandler;
    /**
     * Guards initMqttClient against a second run; reset by release.
     */
    boolean init;


    /**
     * One instance with the GsonTypeAdapter factory registered, used both to encode outgoing
     * messages and to decode incoming ones.
     */
    Gson mGson = buildGson();
    /**
     * Listeners kept in registration order; an equal listener is not added twice.
     */
    List<DeviceAttribueUpdateCallback> mDeviceAttribueUpdateCallbacks = new ArrayList<>();

    void initMqttClient(@NonNull Context context, InitOptions options) {
        if (init) {
            return;
        }
        init = true;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());

        if (null == options) {
            options = new InitOptions();
        }
        SSLSocketFactory socketFactory = null;
        // TLS is used only when requested and the environment yields an SSLContext; otherwise the
        // factory stays null.
        if (options.useTLS && TSmartEnvironment.getSslContext(mContext) != null) {
            socketFactory = TSmartEnvironment.getSslContext(mContext).getSocketFactory();
        }
        // Clamps the connect timeout to at least 10: an option of 5 becomes 10, while 30 stays 30.
        int timeout = options.connectTimeout < 10 ? 10 : options.connectTimeout;
        // Must run before the builder reads getMqttHostPort, so host or port overrides in the
        // options apply to this client.
        changeHostAndPort(options);
        mqttClient = new MqttClientImpl.Builder()
                .setConnectionTimeout(timeout)
                .setCleanSession(options.cleanSession)
                .setSendDelay(options.sendDelay)
                .setServerHost(TSmartEnvironment.getMqttHostPort())
                .setSocketFactory(socketFactory)
                .setAliveInterval(options.aliveIntervalTimeout)
                .openLog(TSmartEnvironment.openLog)
                .build();
        // Registering this object for both callbacks sends every connection change and message
        // through onConnectChange and onMqttReceive.
        mqttClient.setConnectCallback(this);
        mqttClient.setReceiveCallback(this);
    }

    private static Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY);
        return gsonBuilder.create();
    }

    @Override
    public void release() {
        if (mHandler != null) {
            // Passing null clears every pending post, including queued reconnects and the 1.5 s
            // network checks.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mqttClient != null) {
            // Runs before the client is released and nulled, because the subclass unsubscribe
            // skips its work once mqttClient is null.
            unSubscribeCommonTopic();
            mqttClient.release();
            mqttClient = null;
        }
        init = false;
    }

    private void changeHostAndPort(InitOptions options) {
        // Empty values leave the environment's host or port unchanged.
        if (!TextUtils.isEmpty(options.mqttHost)) {
            TSmartEnvironment.setMqttHost(options.mqttHost);
        }
        if (!TextUtils.isEmpty(options.mqttPort)) {
            // Adds the leading colon when missing: "1883" becomes ":1883", while ":8883" is stored
            // as given.
            if (!options.mqttPort.startsWith(":")) {
                TSmartEnvironment.setMqttPort(":" + options.mqttPort);
            } else {
                TSmartEnvironment.setMqttPort(options.mqttPort);
            }
        }
    }

    @Override
    public void disConnectCloud() {
        // Cancels a queued retry first so a deliberate disconnect is not followed by a reconnect
        // already waiting in the handler.
        removeRunnable(getReConnectRunnable());
        if (mqttClient != null) {
            mqttClient.disconnect();
        }
    }

    @Override
    public boolean isCloudConnect() {
        return mqttClient != null && mqttClient.isConnected();
    }

    @Override
    public void setConnectCallback(MqttConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public void registerDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        if (!mDeviceAttribueUpdateCallbacks.contains(callback)) {
            mDeviceAttribueUpdateCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        if (mDeviceAttribueUpdateCallbacks.contains(callback)) {
            mDeviceAttribueUpdateCallbacks.remove(callback);
        }
    }

    @Override
    public void onConnectChange(int status, String error) {
        // The external listener hears every status before this class reacts to it.
        if (connectCallback != null) {
            connectCallback.onConnectChange(status, error);
        }
        // Status 0 counts as connected: the pending retry is cancelled and the common topics are
        // subscribed.
        if (0 == status) {
            removeRunnable(getReConnectRunnable());
            subscribeCommonTopic();
        } else {
            // Any other status waits 1500 ms, then retries after autoReconnectDelay when offline,
            // or hands the status to handelMqttDisconnect so a subclass can react to the code.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isNetworkAvailable(mContext)) {
                        postDelayedRunnable(getReConnectRunnable(), autoReconnectDelay);
                    } else {
                        handelMqttDisconnect(status);
                    }
                }
            }, 1500);
        }
    }

    protected void handelMqttDisconnect(int error) {
        // Default reaction: one retry after autoReconnectDelay.
        postDelayedRunnable(getReConnectRunnable(), autoReconnectDelay);
    }

    /**
     * Must return the same object on each call, since removeRunnable cancels by identity.
     */
    protected abstract Runnable getReConnectRunnable();

    @Override
    public void setAutoReconnectDelay(int delay) {
        autoReconnectDelay = delay;
    }

    /**
     * Returns false when the connectivity service or an active network is missing.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean isNetValid = false;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                isNetValid = networkInfo.isAvailable();
            }
        }
        return isNetValid;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    /**
     * Empty hooks; subclasses add their own topics here and the base class calls them on connect
     * and release.
     */
    @Override
    public void subscribeCommonTopic() {

    }

    @Override
    public void unSubscribeCommonTopic() {

    }

    @Override
    public boolean unSubscribeCustomTopic(@NonNull String topic) {
        // Returns true once the request is handed to the client and false only when no client
        // exists.
        if (mqttClient != null) {
            mqttClient.unsubscribeTopic(topic);
            return true;
        }
        return false;
    }

    @Override
    public void subscribeCustomTopic(@NonNull String topic, int qos) {
        if (mqttClient != null) {
            // Without a client nothing happens and the caller gets no result.
            mqttClient.subscribeTopic(topic, qos).getResponse();
        }
    }

    @Override
    public void setPassDataCallback(PassDataCallback passDataCallback) {
        this.passDataCallback = passDataCallback;
    }

    @Override
    public void setNoticesPushCallback(NoticesPushCallback callback) {
        noticesPushCallback = callback;
    }

    /**
     * 发送MQTT 消息
     *
     * @param topic    主题
     * @param payload  payload
     * @param serial   流水号
     * @param callback 发送结果回调
     */
    void sendMqttData(String topic, byte[] payload, String serial, int qos, MqttSendCallback callback) {
        // The command carries the topic, serial, QoS and callback, so the later result is reported
        // through the same callback.
        MqttCommand command = new MqttCommand();
        command.setAck(false);
        command.setTopic(topic);
        command.setQos(qos);
        command.setSerial(serial);
        command.setPayload(payload);
        command.setCallback(callback);
        if (mqttClient == null) {
            // Result 2 is reported to the callback, if one is given, when no client exists.
            command.setResult(2);
            if (callback != null) {
                callback.onSendComplete(command);
            }
        } else {
            mqttClient.publish(command);
        }
    }

    void sendSubDataPoint(String productId, String deviceUid, String topicSuffix, List<MqttData> datas, MqttSendCallback callback) {
        // Passes a caller-built list straight to the validating overload.
        sendDataPoint(productId, deviceUid, topicSuffix, datas, callback);
    }

    void sendDataPoint(String productId, String deviceUid, String topicSuffix, String mac, List<TBAttribute> dataPoint, MqttSendCallback callback) {
        List<MqttData> list = new ArrayList<>();
        MqttData mqttData = new MqttData();
        mqttData.mac = mac;
        // Without a command code from the caller the single entry gets cmd 99; the overload below
        // takes the code as a parameter.
        mqttData.cmd = 99;
        mqttData.command = dataPoint;
        list.add(mqttData);
        sendDataPoint(productId, deviceUid, topicSuffix, list, callback);
    }

    void sendDataPoint(String productId, String deviceUid, String topicSuffix, String mac, int command, List<TBAttribute> dataPoint, MqttSendCallback callback) {
        List<MqttData> list = new ArrayList<>();
        MqttData mqttData = new MqttData();
        mqttData.mac = mac;
        mqttData.cmd = command;
        mqttData.command = dataPoint;
        list.add(mqttData);
        sendDataPoint(productId, deviceUid, topicSuffix, list, callback);
    }

    private void sendDataPoint(String productId, String deviceUid, String topicSuffix, List<MqttData> datas, MqttSendCallback callback) {
        // An empty productId or deviceUid, or a null or empty list, sends nothing: the callback
        // gets a new command with result 262 and no topic or serial.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(deviceUid) || datas == null || datas.isEmpty()) {
            MqttCommand command = new MqttCommand();
            command.setResult(262);
            if (callback != null) {
                callback.onSendComplete(command);
            }
            return;
        }
        MqttResponse<List<MqttData>> response = new MqttResponse<>();
        MyLogger.commLog().i("sendDataPoint:" + datas);
        MqttCommon common = new MqttCommon();
        response.method = "command";
        common.timestamp = System.currentTimeMillis();
        // The same serial goes into the JSON body and into sendMqttData, so the message and its
        // command share it.
        common.serial = MqttSerialManager.getInstance().getSerial();
        common.productId = productId;
        common.uid = deviceUid;
        response.common = common;
        response.data = datas;
        // For product "p1", uid "d9" and suffix "/download/point/data" the topic is
        // "p1/d9/download/point/data".
        String topic = common.productId + "/" + common.uid + topicSuffix;
        // Encoded with the platform default charset and always sent at QoS 0.
        sendMqttData(topic, mGson.toJson(response).getBytes(), common.serial, 0, callback);
    }

    @Override
    public void onMqttReceive(String topic, byte[] mqttData) {
        // Notice topics never reach the pass-through listener; other topics are dropped when no
        // pass-through listener is set.
        if (topic.endsWith("/notice/release")) {//公告通知
            noticeMessage(mqttData);
        } else if (passDataCallback != null) { //透传数据
            passDataCallback.onReceivePassData(topic, mqttData);
        }
    }

    private void noticeMessage(byte[] data) {
        // Without a listener the payload is not parsed at all.
        if (noticesPushCallback != null) {
            Type type = new TypeToken<MqttResponse<NoticeMessage>>() {
            }.getType();
            String json = new String(data);
            MqttResponse<NoticeMessage> response = mGson.fromJson(json, type);
            noticesPushCallback.onNoticesPush(response);
        }
    }

    void postDelayedRunnable(Runnable command, long delayMillis) {
        // Posts made before init or after release are silently dropped.
        if (mHandler != null) {
            mHandler.postDelayed(command, delayMillis);
        }
    }

    void removeRunnable(Runnable command) {
        if (mHandler != null) {
            mHandler.removeCallbacks(command);
        }
    }

}
