/*
 * Connects the app to a cloud MQTT broker without a user account and reports scan-login results.
 * instance() hands out one shared object. init derives a key string from the package's signing
 * info and creates the client. connectCloud then stores the client id and account and logs in with
 * timestamp-based credentials. The reconnect runnable repeats that login, subscribeCommonTopic
 * adds the per-client response topic, and "loginScan" messages are turned into an HttpToken for
 * the callback from setLoginCallback. init must run before connectCloud, because login needs both
 * the client and the key.
 */
package com.velrivik.tsmart;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.Tools;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.ICloudDeviceManager;
import com.velrivik.tsmart.interfaces.ICloudUserManager;
import com.velrivik.tsmart.interfaces.INoAccountLoginCallback;
import com.velrivik.tsmart.interfaces.INoAccountMqtt;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.AppInfoUtils;
import com.velrivik.tsmart.utils.EncryptUtil;
import com.velrivik.tsmart.utils.HttpToken;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * @Description Mqtt接口实现
 */
public class NoAccountMqtt extends BaseMqtt implements INoAccountMqtt {

    /**
     * Given to connectCloud; it appears in the login user name and is one of the four strings
     * hashed for the password key.
     */
    private String account;
    /**
     * Set in init and used only as one of the hashed inputs in getSHA1.
     */
    private String aesKey;
    private INoAccountLoginCallback mILoginCallback;
    private static NoAccountMqtt noAccountMqtt;

    private NoAccountMqtt() {
        super();
    }

    /**
     * The second null check inside the lock means two threads racing on first use create only one
     * object; release can clear the field so a later call builds a new one.
     */
    public static INoAccountMqtt instance() {
        if (noAccountMqtt == null) {
            synchronized (NoAccountMqtt.class) {
                if (noAccountMqtt == null) {
                    noAccountMqtt = new NoAccountMqtt();
                }
            }
        }
        return noAccountMqtt;
    }

    @Override
    public void init(@NonNull Context pContext) {
        init(pContext, null);
    }

    /**
     * 初始化
     */
    @Override
    public void init(@NonNull Context pContext, InitOptions pInitOptions) {
        EncryptUtil.init();
        // The signature string is upper-cased so the hashed input does not depend on the case
        // getSingInfo returns.
        aesKey = AppInfoUtils.getSingInfo(pContext, pContext.getPackageName(), "SHA1").toUpperCase();
        initMqttClient(pContext, pInitOptions);
    }

    @Override
    public void connectCloud(@NonNull String pClientId, @NonNull String pAccount) {
        clientId = pClientId;
        account = pAccount;
        cloudLogin();
    }

    private void cloudLogin() {
        // Login needs a client created by init and both ids; otherwise the connect callback gets
        // code -1 with all three values in the message, and nothing is sent.
        if (mqttClient == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(account)) {
            if (connectCallback != null) {
                connectCallback.onConnectChange(-1, "account:" + account + ";clientId:" + clientId + ";mqttClient:" + mqttClient);
            }
            return;
        }
        mqttClient.setServerHost(TSmartEnvironment.getMqttHostPort());
        long timestamp = System.currentTimeMillis();
        // Example: account "abc" at timestamp 1000 gives user name "any/abc/1000"; the same
        // timestamp is the password plaintext, so each login builds fresh credentials.
        String cloudAccount = String.format("any/%s/%s", account, timestamp);
        String encryptKey = getSHA1(account, aesKey, String.valueOf(timestamp), cloudAccount);
        // The timestamp text is encrypted with the bytes of the hex SHA-1 key, and the result is
        // sent below as a hex string.
        byte[] passwordBytes = EncryptUtil.encrypt(String.valueOf(timestamp).getBytes(), encryptKey.getBytes());
        mqttClient.setClientId(clientId);
        mqttClient.setUserName(cloudAccount);
        mqttClient.setPassword(Tools.bytesToHexString(passwordBytes));
        mqttClient.connect();
    }

    @Override
    public void setCloudUser(ICloudUserManager pICloudUserManager) {

    }

    @Override
    public void setCloudDeviceManager(ICloudDeviceManager iCloudDeviceManager) {

    }

    /**
     * Calls removeRunnable on itself before cloudLogin, so each retry rebuilds credentials with a
     * new timestamp.
     */
    private Runnable mReConnectRunnable = new Runnable() {
        @Override
        public void run() {
            removeRunnable(mReConnectRunnable);
            cloudLogin();
        }
    };

    @Override
    protected Runnable getReConnectRunnable() {
        return mReConnectRunnable;
    }

    @Override
    public void subscribeCommonTopic() {
        super.subscribeCommonTopic();
        if (mqttClient == null) return;
        final Map<String, Boolean> topicStateMap = new HashMap<>(0);
        if (!TextUtils.isEmpty(clientId)) {
            // At QoS 1 the client listens on its own topic, e.g. client "c1" on
            // "c1/business/response/v2"; the outcome is only logged, one line per granted QoS.
            mqttClient.subscribeTopic(clientId + "/business/response/v2", 1, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    int[] result = iMqttToken.getGrantedQos();
                    for (int grantedQos : result) {
                        Log.i("NoAccountMqtt", "订阅结果 =" + grantedQos);
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("NoAccountMqtt", "订阅失败");
                }
            });
        }
    }

    @Override
    public void subscribeDeviceDataTopic(String productKey, String deviceName, int qos) {

    }

    @Override
    public void subscribeDeviceDataTopic(@NonNull ITBDevice tbDevice, int qos) {

    }

    @Override
    public void unSubscribeDeviceDataTopic(String productKey, String deviceName) {

    }

    @Override
    public void unSubscribeDeviceDataTopic(@NonNull ITBDevice tbDevice) {

    }

    @Override
    public void onMqttReceive(String pTopic, byte[] pMessage) {
        Type type = new TypeToken<MqttResponse<JsonObject>>() {
        }.getType();
        // Bytes are decoded with the platform default charset; only method "loginScan" is acted
        // on, and any other method is ignored.
        MqttResponse<JsonObject> mqttResponse = mGson.fromJson(new String(pMessage), type);
        switch (mqttResponse.method) {
            case "loginScan":
                onLoginResult(mqttResponse.data);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLoginCallback(INoAccountLoginCallback pCallback) {
        mILoginCallback = pCallback;
    }

    @Override
    public void release() {
        // Base cleanup runs first; the client is then released, and the shared instance is cleared
        // only when a client exists.
        super.release();
        if (mqttClient == null) return;
        mqttClient.release();
        noAccountMqtt = null;
    }

    /**
     * Without a registered callback the payload is dropped; with one, the data object is mapped
     * onto HttpToken and reported as a successful login.
     */
    private void onLoginResult(JsonObject pData) {
        if (mILoginCallback != null) {
            Type type = new TypeToken<HttpToken>() {
            }.getType();
            HttpToken httpToken = mGson.fromJson(pData, type);
            mILoginCallback.loginSuccess(httpToken);
        }
    }

    private String getSHA1(String pAccount, String pAesKey, String pTimestamp, String pCloudAccount) {
        try {
            // The four inputs are sorted and joined with no separator, so the digest depends only
            // on their values, not on parameter order.
            String[] array = new String[]{pAccount, pAesKey, pTimestamp, pCloudAccount};
            StringBuffer sb = new StringBuffer();
            // 字符串排序
            Arrays.sort(array);
            for (int i = 0; i < 4; i++) {
                sb.append(array[i]);
            }
            String str = sb.toString();
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes());
            // SHA1签名生成
            byte[] digest = md.digest();
            // 所有字节转换为160bit的十六进制数据
            StringBuffer hexstr = new StringBuffer();
            String shaHex = "";
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0–255; a value such as 0x0A gives "a"
                // and gets a leading 0, so the 20 digest bytes yield 40 hex characters.
                shaHex = Integer.toHexString(digest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexstr.append(0);
                }
                hexstr.append(shaHex);
            }
            return hexstr.toString();
        } catch (Exception e) {
            e.printStackTrace();
            MyLogger.commLog().e("SHA1 Exception");
        }
        // Any exception is logged, and an empty string is returned in place of a digest.
        return "";
    }
}
