package com.velrivik.lib.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

/**
 * MQTT客户端（Paho）：ssl:// 当有 SSLSocketFactory，否则 tcp://；连接状态与收到的消息在主线程回调，
 * 连接结果 0 为成功，否则为 Paho 的原因码。
 */
public class MqttClientImpl {
    private static final String TAG = "MqttClientImpl";
    private final Builder options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private MqttAsyncClient client;
    private MqttConnectCallback connectCallback;
    private MqttReceiveCallback receiveCallback;
    private String serverHost;
    private String clientId;
    private String userName;
    private String password;

    private MqttClientImpl(Builder builder) {
        options = builder;
        serverHost = builder.serverHost;
    }

    public void setConnectCallback(MqttConnectCallback callback) {
        connectCallback = callback;
    }

    public void setReceiveCallback(MqttReceiveCallback callback) {
        receiveCallback = callback;
    }

    public void setServerHost(String hostPort) {
        serverHost = hostPort;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public synchronized void connect() {
        try {
            closeClient();
            String uri = (options.socketFactory != null ? "ssl://" : "tcp://") + serverHost;
            client = new MqttAsyncClient(uri, clientId, new MemoryPersistence());
            // A client still connecting can't be closed: once replaced, its events are dropped.
            final MqttAsyncClient created = client;
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    if (created != client) return;
                    int code = cause instanceof MqttException ? ((MqttException) cause).getReasonCode() : -1;
                    notifyConnect(code == 0 ? -1 : code, String.valueOf(cause));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    if (created != client) return;
                    byte[] payload = message.getPayload();
                    log("receive " + topic + ": " + new String(payload));
                    mainHandler.post(() -> {
                        if (receiveCallback != null) {
                            receiveCallback.onMqttReceive(topic, payload);
                        }
                    });
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            connectOptions.setCleanSession(options.cleanSession);
            connectOptions.setConnectionTimeout(options.connectionTimeout);
            connectOptions.setKeepAliveInterval(options.aliveInterval);
            connectOptions.setUserName(userName);
            if (password != null) {
                connectOptions.setPassword(password.toCharArray());
            }
            if (options.socketFactory != null) {
                connectOptions.setSocketFactory(options.socketFactory);
            }
            log("connect " + uri + " as " + clientId);
            client.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    if (created != client) return;
                    notifyConnect(0, "");
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    if (created != client) return;
                    notifyConnect(reasonCode(e), String.valueOf(e));
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            notifyConnect(reasonCode(e), String.valueOf(e));
        }
    }

    public synchronized void disconnect() {
        closeClient();
    }

    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    public synchronized void release() {
        closeClient();
        sender.shutdownNow();
        connectCallback = null;
        receiveCallback = null;
    }

    /**
     * 发布消息；结果写入 command（0 成功），有回调时在主线程回调；发送间隔为 sendDelay 毫秒
     */
    public void publish(MqttCommand command) {
        sender.execute(() -> {
            int result;
            try {
                MqttAsyncClient current = client;
                if (current == null) {
                    throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
                }
                current.publish(command.getTopic(), command.getPayload(), command.getQos(), false).waitForCompletion();
                log("publish " + command.getTopic() + ": " + new String(command.getPayload()));
                result = 0;
            } catch (MqttException e) {
                result = e.getReasonCode();
            }
            command.setResult(result);
            if (command.getCallback() != null) {
                mainHandler.post(() -> command.getCallback().onSendComplete(command));
            }
            if (options.sendDelay > 0) {
                try {
                    Thread.sleep(options.sendDelay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    public synchronized IMqttToken subscribeTopic(String topic, int qos) {
        return subscribeTopic(topic, qos, null);
    }

    public synchronized IMqttToken subscribeTopic(String topic, int qos, IMqttActionListener listener) {
        MqttException failure = new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        try {
            if (client != null) {
                return client.subscribe(topic, qos, null, listener);
            }
        } catch (MqttException e) {
            log("subscribe " + topic + " failed: " + e);
            failure = e;
        }
        IMqttToken token = new MqttToken(TAG);
        if (listener != null) {
            listener.onFailure(token, failure);
        }
        return token;
    }

    public synchronized void subscribeTopics(Map<String, Integer> topics) {
        for (Map.Entry<String, Integer> entry : topics.entrySet()) {
            subscribeTopic(entry.getKey(), entry.getValue());
        }
    }

    public synchronized void unsubscribeTopic(String topic) {
        try {
            if (client != null) {
                client.unsubscribe(topic);
            }
        } catch (MqttException e) {
            log("unsubscribe " + topic + " failed: " + e);
        }
    }

    private void closeClient() {
        MqttAsyncClient old = client;
        client = null;
        if (old == null) {
            return;
        }
        try {
            if (old.isConnected()) {
                old.disconnect().waitForCompletion(1000);
            }
            old.close();
        } catch (MqttException e) {
            log("close failed: " + e);
        }
    }

    private void notifyConnect(int status, String error) {
        log("connect status " + status + " " + error);
        mainHandler.post(() -> {
            if (connectCallback != null) {
                connectCallback.onConnectChange(status, error);
            }
        });
    }

    private static int reasonCode(Throwable e) {
        return e instanceof MqttException ? ((MqttException) e).getReasonCode() : MqttException.REASON_CODE_CLIENT_EXCEPTION;
    }

    private void log(String message) {
        if (options.openLog) {
            Log.d(TAG, message);
        }
    }

    public static class Builder {
        private int connectionTimeout = 10;
        private boolean cleanSession = true;
        private int sendDelay;
        private String serverHost;
        private SSLSocketFactory socketFactory;
        private int aliveInterval = 60;
        private boolean openLog;

        public Builder setConnectionTimeout(int seconds) {
            connectionTimeout = seconds;
            return this;
        }

        public Builder setCleanSession(boolean cleanSession) {
            this.cleanSession = cleanSession;
            return this;
        }

        public Builder setSendDelay(int millis) {
            sendDelay = millis;
            return this;
        }

        public Builder setServerHost(String hostPort) {
            serverHost = hostPort;
            return this;
        }

        public Builder setSocketFactory(SSLSocketFactory socketFactory) {
            this.socketFactory = socketFactory;
            return this;
        }

        public Builder setAliveInterval(int seconds) {
            aliveInterval = seconds;
            return this;
        }

        public Builder openLog(boolean openLog) {
            this.openLog = openLog;
            return this;
        }

        public MqttClientImpl build() {
            return new MqttClientImpl(this);
        }
    }
}
