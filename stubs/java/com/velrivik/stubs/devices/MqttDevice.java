// Stand-in for a Wi-Fi device of the vendor's cloud, used only by the tests: a plain MQTT client
// (Paho) that takes "command" on <productId>/<uid>/download/point/data, applies it to its data
// points and reports on <productId>/<uid>/upload/point/data: "command" with the changed points,
// "online" when it comes and goes (the broker sends the last will when the link drops) and
// "upgradeProgress" when told to, and a change of its own readings or faults when told to. It lists
// its points as the cloud's product describes them. JSON as the SDK's AppMqtt sends and reads it.
package com.velrivik.stubs.devices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One device: its identity, its data points (name -> {i, t, v}) and its MQTT link. */
public abstract class MqttDevice implements MqttCallback {
    static final int BYTE = 1, SIGNED_SHORT = 2, SIGNED_BYTE = 7, VARCHAR = 8;

    public final String productId, uid, mac;
    /** The id the cloud gave the device (online reports carry it). */
    public String deviceId;
    private final Map<String, JsonObject> points = new LinkedHashMap<>();
    /** How the product describes a point beyond index, type and value (DataPointEntity fields). */
    private final Map<String, JsonObject> descriptions = new LinkedHashMap<>();
    private final Map<Integer, String> writable = new LinkedHashMap<>();
    private MqttAsyncClient client;

    protected MqttDevice(String productId, String uid, String mac, String deviceId) {
        this.productId = productId;
        this.uid = uid;
        this.mac = mac;
        this.deviceId = deviceId;
    }

    /** Declares a data point; read-only points ignore commands. */
    protected void point(String name, int index, int type, Object value, boolean canWrite) {
        JsonObject p = new JsonObject();
        p.addProperty("i", index);
        p.addProperty("t", type);
        p.add("v", new Gson().toJsonTree(value));
        points.put(name, p);
        if (canWrite) writable.put(index, name);
    }

    /** Describes a point as the product lists it, e.g. "{'taskSwitch':1,'dataPointEnums':[...]}". */
    protected void describe(String name, String json) {
        descriptions.put(name, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Its data points as the cloud's product lists them: index, type, value now, writable or not. */
    public synchronized String productPoints() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : points.entrySet()) {
            JsonObject p = descriptions.containsKey(e.getKey()) ? descriptions.get(e.getKey()).deepCopy() : new JsonObject();
            p.add("pointIndex", e.getValue().get("i"));
            p.addProperty("pointName", e.getKey());
            p.add("dataType", e.getValue().get("t"));
            p.addProperty("dataValue", e.getValue().get("v").getAsString());
            p.addProperty("readType", writable.containsValue(e.getKey()) ? 0 : 1);
            list.add(p);
        }
        return list.toString();
    }

    /** A reading or fault of the device itself changes: it takes the value and reports it. */
    public void report(String name, Object value) throws MqttException {
        JsonObject changed = new JsonObject();
        synchronized (this) {
            points.get(name).add("v", new Gson().toJsonTree(value));
            changed.add(name, points.get(name).deepCopy());
        }
        JsonObject item = new JsonObject();
        item.addProperty("mac", mac);
        item.add("command", changed);
        publish(message("command", item));
    }

    /** The value of a point as its JSON text, e.g. "1". */
    public synchronized String value(String name) {
        return points.get(name).get("v").toString();
    }

    /** Connects to the broker ("host:port"), listens for commands and reports itself online. */
    public void start(String hostPort) throws MqttException {
        client = new MqttAsyncClient("tcp://" + hostPort, "device-" + uid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setWill(topic("upload"), online(0), 0, false);
        client.setCallback(this);
        client.connect(options).waitForCompletion();
        client.subscribe(topic("download"), 0).waitForCompletion();
        publish(online(1)).waitForCompletion();
    }

    /** Reports itself offline and leaves. */
    public void stop() throws MqttException {
        publish(online(0)).waitForCompletion();
        client.disconnect().waitForCompletion();
        client.close();
    }

    /** Reports the progress of a firmware upgrade (0 or -2 running, 100 done, -1 failed). */
    public void reportUpgrade(int status) throws MqttException {
        JsonObject item = new JsonObject();
        item.addProperty("mac", mac);
        item.addProperty("status", status);
        publish(message("upgradeProgress", item));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws MqttException {
        JsonObject in = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!"command".equals(in.get("method").getAsString())) return;
        for (JsonElement e : in.getAsJsonArray("data")) {
            JsonObject data = e.getAsJsonObject();
            if (!mac.equalsIgnoreCase(data.get("mac").getAsString())) continue;
            JsonObject changed = new JsonObject();
            synchronized (this) {
                for (JsonElement c : data.getAsJsonArray("command")) {
                    String name = writable.get(c.getAsJsonObject().get("i").getAsInt());
                    if (name == null) continue;
                    points.get(name).add("v", c.getAsJsonObject().get("v"));
                    changed.add(name, points.get(name).deepCopy());
                }
            }
            JsonObject report = new JsonObject();
            report.addProperty("mac", mac);
            report.addProperty("cmd", data.get("cmd").getAsInt());
            report.add("command", changed);
            publish(message("command", report));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private String topic(String direction) {
        return productId + "/" + uid + "/" + direction + "/point/data";
    }

    private byte[] online(int online) {
        JsonObject item = new JsonObject();
        item.addProperty("deviceId", deviceId);
        item.addProperty("online", online);
        return message("online", item);
    }

    private byte[] message(String method, JsonObject item) {
        JsonObject common = new JsonObject();
        common.addProperty("timestamp", System.currentTimeMillis());
        common.addProperty("productId", productId);
        common.addProperty("uid", uid);
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject m = new JsonObject();
        m.addProperty("method", method);
        m.add("common", common);
        m.add("data", data);
        return m.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Not waited for here: Paho completes it on the thread that runs messageArrived. */
    private IMqttToken publish(byte[] payload) throws MqttException {
        return client.publish(topic("upload"), payload, 0, false);
    }
}
