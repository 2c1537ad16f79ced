package com.velrivik.tsmart;

import android.app.Application;

import androidx.annotation.NonNull;

import com.velrivik.tsmart.interfaces.AccountKickCallback;
import com.velrivik.tsmart.interfaces.IAppMqtt;
import com.velrivik.tsmart.interfaces.ITSmartDevice;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartTcp;

/**
 * The whole SDK: TSmartApi's HTTP services joined with the app's MQTT connection, so that a login
 * connects MQTT and the data points the devices report reach their TBDevice.
 */
public class TSmartFullSdk {

    private TSmartFullSdk() {
    }

    /**
     * TSmartApi.init first: it runs the licence check and throws when it fails, and then nothing
     * is joined.
     */
    public static void init(@NonNull Application application, int hostType, boolean openLog) {
        TSmartApi.init(application, hostType, openLog);
        join(application, new InitOptions());
    }

    /**
     * Each manager is handed the others: user and MQTT both ways, MQTT and the device manager both
     * ways, and user and push both ways. MQTT is initialised before any of this wiring.
     */
    private static void join(Application application, InitOptions options) {
        IAppMqtt mqtt = AppMqtt.instance();
        mqtt.init(application, options);
        ITSmartUser user = TSmartApi.TSmartUser();
        ITSmartDevice device = TSmartApi.TSmartDevice();
        user.setCloudMqtt(mqtt);
        mqtt.setCloudUser(user);
        mqtt.setCloudDeviceManager(device);
        device.setCloudMqtt(mqtt);
        TSmartPush push = TSmartPush.instance();
        user.setCloudPushManager(push);
        push.setCloudUserManager(user);
        TSmartTcp.init(application);
    }

    /**
     * With multipoint login the MQTT client id is this phone's id instead of the user id, so the
     * same account can stay connected on several phones.
     */
    public static void setMultipointLogin(boolean multipointLogin, AccountKickCallback callback) {
        ITSmartUser user = TSmartApi.TSmartUser();
        user.setKickCallback(callback);
        user.setMultipointLogin(multipointLogin);
    }

    /**
     * This runs roughly in the reverse order of init: MQTT and TCP are released before the
     * TSmartApi services they were joined to.
     */
    public static void release() {
        AppMqtt.instance().release();
        TSmartTcp.release();
        TSmartApi.release();
    }
}
