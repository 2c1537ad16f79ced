package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.stubs.devices.AirConditioner;
import com.velrivik.stubs.devices.MqttDevice;
import com.velrivik.stubs.devices.Refrigerator;
import com.velrivik.tsmart.cloud.PhoneUuidUtil;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.entity.DeviceOnlineStatus;
import com.velrivik.tsmart.entity.FirmwareUpdateResult;
import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.IAppMqtt;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** MQTT jobs through AppMqtt as TSmartFullSdk joins it, against the broker and the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MqttTest {
    private IAppMqtt mqtt;
    /**
     * Every status the connect callback receives, in order; 0 marks a connection.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        mqtt = AppMqtt.instance();
        // Registered before any sign-in, so the first connection is recorded.
        mqtt.setConnectCallback((status, error) -> states.add(status));
    }

    private static String broker() {
        return "127.0.0.1:" + SdkHarness.broker.getPort();
    }

    /** Signs in, binds an offline device of this product to a new family and lists it as the home page does. */
    private TBDevice device(String account, String productId, String uid) {
        String fid = DeviceTest.family(account);
        SdkHarness.cloud.addProduct("Appliances", productId, "P1", "Appliance", 0, null);
        String id = SdkHarness.cloud.addFactoryDevice(uid, productId, "AA:BB:" + uid, false);
        // Binds by uid, the same uid that goes into the data topic below.
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(fid, null, null, uid, 116.4, 39.9, 0, g));
        Page<TBDevice> page = new Page<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList210(fid, null, null, 1, 20, page);
        // Waited on only for its effect; the returned list is not used.
        page.ok();
        // The data topic can be subscribed only once the client is connected.
        Got.awaitMain(mqtt::isCloudConnect);
        TBDevice device = TSmartApi.TSmartDevice().getDeviceByDeviceId(id);
        mqtt.subscribeDeviceDataTopic(device, 0);
        // The broker records each subscription as "clientId topic".
        String topic = productId + "/" + uid + "/upload/point/data";
        // Returning before the subscription lands would let the device's first reports go unheard.
        Got.awaitMain(() -> SdkHarness.mqttSubscriptions.contains(mqtt.getClientId() + " " + topic));
        return device;
    }

    @Test
    public void loginConnectsWithTheTokenAndSubscribesTheUserTopic() {
        TSmartFullSdk.setMultipointLogin(true, (code, msg) -> { });
        TBUser me = AccountTest.signIn("13900004001");
        Got.awaitMain(() -> states.contains(0));
        String phone = PhoneUuidUtil.getInstance(RuntimeEnvironment.getApplication()).getDeviceUuid();
        // The MQTT client id is the phone's uuid.
        assertEquals(phone, mqtt.getClientId());
        // The broker sees "app/" plus the user token as the user name.
        assertEquals("app/" + TSmartApi.TSmartUser().getToken(), SdkHarness.mqttUsers.get(phone));
        Got.awaitMain(() -> SdkHarness.mqttSubscriptions.contains(phone + " " + me.getUserId() + "/business/response/v2"));

        DeviceTest.ok(g -> TSmartApi.TSmartUser().userLogout(g));
        // Logging out disconnects the client.
        assertFalse(mqtt.isCloudConnect());
        // once the SDK is released there is no client: a send without a callback is dropped
        TSmartFullSdk.release();
        mqtt.sendPassData("p4", "AA:BB:u4", new byte[]{1}, null);
    }

    @Test
    public void dataPointsGoToTheAirConditionerAndItsReportUpdatesTheDevice() throws Exception {
        TBDevice device = device("13900004011", AirConditioner.PRODUCT_ID, "u4-ac");
        List<DeviceOnlineStatus> online = new ArrayList<>();
        // Registered before the air conditioner starts, so its coming online is caught.
        mqtt.registerOnlineStatusCallback(online::addAll);
        List<MqttResponse<List<MqttDataRec>>> reports = new ArrayList<>();
        mqtt.registerDeviceAttributeUpdateCallback(reports::add);
        List<Object> updates = new ArrayList<>();
        // Each update hands the observer a map of the changed points by name.
        device.addObserver((o, changed) -> updates.add(changed));
        MqttDevice ac = new AirConditioner("u4-ac", device.getExtAddr(), device.getDeviceId());
        ac.start(broker());
        Got.awaitMain(device::isOnline);
        assertEquals(device.getDeviceId(), online.get(0).getDeviceId());

        // Point 2 set to 1 turns the power on; point 5 set to 24 is Temperature_Set.
        mqtt.sendDataPoint(device, Arrays.asList(TBAttribute.newByteAttribute(2, (short) 1),
                TBAttribute.newByteAttribute(5, (short) 24)), null);
        Got.awaitMain(() -> !reports.isEmpty());
        assertEquals("1", ac.value("Power"));
        TBAttributeRec set = device.getDataPoint("Temperature_Set");
        assertEquals("24", set.getValue());
        assertEquals(5, set.getPointIndex());
        assertEquals("1", device.getDataPoint("Power").getValue());
        // The observer's map holds the same record that getDataPoint returns.
        assertEquals(set, ((Map<?, ?>) updates.get(0)).get("Temperature_Set"));
        ac.stop();
    }

    @Test
    public void upgradeProgressAndGoingOfflineReachTheirCallbacks() throws Exception {
        TBDevice device = device("13900004021", Refrigerator.PRODUCT_ID, "u4-fridge");
        List<FirmwareUpdateResult> results = new ArrayList<>();
        mqtt.setFirmwareUpdateResultCallback(results::addAll);
        List<DeviceOnlineStatus> online = new ArrayList<>();
        mqtt.registerOnlineStatusCallback(online::addAll);
        MqttDevice fridge = new Refrigerator("u4-fridge", device.getExtAddr(), device.getDeviceId());
        fridge.start(broker());
        // A report of 100 comes back as status 100 under the device's ext address.
        fridge.reportUpgrade(100);
        Got.awaitMain(() -> !results.isEmpty());
        assertEquals(device.getExtAddr(), results.get(0).getMac());
        assertEquals(100, results.get(0).getStatus());
        // The fridge's report alone marks the device online.
        assertTrue(device.isOnline());

        fridge.stop();
        Got.awaitMain(() -> !device.isOnline());
        // The last status delivered is the offline one.
        assertFalse(online.get(online.size() - 1).isOnline());
    }

    @Test
    public void droppedConnectionComesBackAfterTheTokenCheck() {
        TBUser me = AccountTest.signIn("13900004031");
        // The connect callback, not only the socket: Paho may report a loss before the connect's success.
        Got.awaitMain(() -> states.contains(0));
        SdkHarness.broker.disconnectClient(me.getUserId());
        Got.awaitMain(() -> states.size() > 1);
        // 32109 is Paho's reason code for a lost connection.
        assertEquals(32109, (int) states.get(1));
        // The reconnect is queued on the main looper; moving its clock 1600 ms forward lets it
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Got.awaitMain(() -> states.size() > 2);
        // Exactly one loss and one reconnect, and no further statuses.
        assertEquals(Arrays.asList(0, 32109, 0), states);
        assertTrue(mqtt.isCloudConnect());
    }
}
