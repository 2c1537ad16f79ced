package com.velrivik.tsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.velrivik.lib.rn.react.RNNetworkModule;
import com.velrivik.stubs.devices.AirConditioner;
import com.velrivik.stubs.devices.MqttDevice;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The React Native page's native module, called as the JS bundle calls it, against the stand-in
 * cloud and air conditioner. Its device events (init's data-point callback, subscribeDP's status
 * events) build WritableNativeArray, whose JNI library the JVM lacks: the test lets none fire.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RnNetworkModuleTest {
    private final List<Object[]> answers = new ArrayList<>();
    private final Callback callback = answers::add;

    private Object[] answer(int n) {
        Got.awaitMain(() -> answers.size() > n);
        return answers.get(n);
    }

    @Test
    public void answersTokenDeviceInfoAndSendsDataPointsToTheAirConditioner() throws Exception {
        Application app = SdkHarness.start();
        String fid = DeviceTest.family("13900009401");
        String pid = AirConditioner.PRODUCT_ID, uid = "u9-ac";
        SdkHarness.cloud.addProduct("Appliances", pid, "P1", "Air conditioner", 0, null);
        String id = SdkHarness.cloud.addFactoryDevice(uid, pid, "AA:BB:" + uid, false);
        // online before the page listens: its status event needs the native map
        MqttDevice ac = new AirConditioner(uid, "AA:BB:" + uid, id);
        ac.start("127.0.0.1:" + SdkHarness.broker.getPort());
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(fid, null, null, uid, 116.4, 39.9, 0, g));
        Page<TBDevice> page = new Page<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList210(fid, null, null, 1, 20, page);
        page.ok();
        RNNetworkModule rn = new RNNetworkModule(new ReactApplicationContext(app));

        String token = TSmartApi.TSmartUser().getToken();
        rn.requestToken(false, callback);
        assertArrayEquals(new Object[]{0, token}, answer(0));
        rn.requestToken(true, callback);
        assertEquals(0, answer(1)[0]);
        assertNotEquals(token, answer(1)[1]);
        assertEquals(TSmartApi.TSmartUser().getToken(), answer(1)[1]);

        rn.requestDeviceInfo(pid, id, callback);
        assertEquals(0, answer(2)[0]);
        assertEquals(pid, new JSONObject((String) answer(2)[1]).getString("id"));
        assertEquals(id, new JSONObject((String) answer(2)[2]).getString("id"));

        Got.awaitMain(AppMqtt.instance()::isCloudConnect);
        rn.subscribeDP(pid, uid);
        String topic = pid + "/" + uid + "/upload/point/data";
        Got.awaitMain(() -> SdkHarness.mqttSubscriptions.contains(AppMqtt.instance().getClientId() + " " + topic));
        String json = "[{\"mac\":\"AA:BB:" + uid + "\",\"cmd\":99,\"command\":[{\"i\":2,\"t\":1,\"v\":1}]}]";
        JavaOnlyArray points = new JavaOnlyArray() {
            @Override
            public String toString() { // as the bridge's native array, which reads as its JSON
                return json;
            }
        };
        points.pushMap(JavaOnlyMap.of("command", JavaOnlyArray.of(JavaOnlyMap.of("i", 2, "t", 1, "v", 1))));
        rn.sendDP(points, pid, uid);
        Got.awaitMain(() -> "1".equals(ac.value("Power")));
        rn.unSubscribeDP();
        ac.stop();
    }
}
