package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.stubs.cloud.CloudServer;
import com.velrivik.tsmart.cloud.TSmartDevice;
import com.velrivik.tsmart.cloud.TSmartFamily;
import com.velrivik.tsmart.cloud.TSmartGroup;
import com.velrivik.tsmart.cloud.TSmartMessage;
import com.velrivik.tsmart.cloud.TSmartOther;
import com.velrivik.tsmart.cloud.TSmartSceneLinkage;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the stand-in cloud and the MQTT broker (127.0.0.1, port 0) and puts the SDK into the state
 * that a passed licence check leaves: TSmartApi.init meets the check (the stand-in licence library
 * refuses), then the harness builds what init builds after it, pointed at the stand-ins, and lets
 * TSmartFullSdk join MQTT to it (plain TCP: TLS would meet the check again).
 */
public final class SdkHarness {
    public static CloudServer cloud;
    public static Server broker;
    /** What the broker saw: client id -> user name at connect; "clientId topic" per subscription. */
    public static final Map<String, String> mqttUsers = new ConcurrentHashMap<>();
    public static final Set<String> mqttSubscriptions = ConcurrentHashMap.newKeySet();

    private SdkHarness() {
    }

    public static Application start() throws Exception {
        return start(RuntimeEnvironment.getApplication());
    }

    /**
     * Creates the application that the manifest names (MyApp), for tests under
     * {@code @LazyApplication(LazyLoad.ON)}: before its onCreate the SDK is put behind the licence
     * check (so that its own initCloud finds it initialised) and SoLoader gets the library directory
     * that Robolectric's host lacks; then every route table is registered, as ARouter's plugin does.
     */
    public static Application startApp() throws Exception {
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback((app, stage) -> {
            if (stage == ApplicationStage.PRE_ON_CREATE) {
                app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
                try {
                    start(app);
                } catch (Exception e) {
                    throw new AssertionError(e); // the monitor logs and drops RuntimeExceptions
                }
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        RouterRulerTest.registerEveryTable();
        return app;
    }

    static Application start(Application app) throws Exception {
        settle();
        if (cloud == null) {
            cloud = new CloudServer();
            cloud.start();
        }
        TSmartFullSdk.release();
        DaoManager.getInstance().release();
        try {
            TSmartApi.init(app, 3, false);
            fail("the licence check passed");
        } catch (RuntimeException e) {
            assertEquals("SDK校验签名失败", e.getMessage());
        }
        set(TSmartEnvironment.class, null, "init", true); // the refusal cleared it; a passed check keeps it
        HttpClient.instance().init(app, false, null).setWriteTimeout(50L);
        HttpClient.instance().addVerifyHosts("vendor-service.example");
        DaoManager.getInstance().init(app);
        TSmartUser user = new TSmartUser();
        user.init(app);
        set(TSmartApi.class, null, "user", user);
        set(TSmartApi.class, null, "device", new TSmartDevice());
        set(TSmartApi.class, null, "other", new TSmartOther());
        set(TSmartApi.class, null, "sceneLinkage", new TSmartSceneLinkage());
        set(TSmartApi.class, null, "message", new TSmartMessage());
        set(TSmartApi.class, null, "family", new TSmartFamily());
        set(TSmartApi.class, null, "group", new TSmartGroup());
        TSmartEnvironment.setHttpUserHost(cloud.url("user"));
        TSmartEnvironment.setHttpDeviceHost(cloud.url("device"));
        TSmartEnvironment.setHttpDomainHost(cloud.url("domain"));
        TSmartEnvironment.setMqttHostPort("127.0.0.1:" + startBroker());
        InitOptions options = new InitOptions();
        options.useTLS = false;
        Method join = TSmartFullSdk.class.getDeclaredMethod("join", Application.class, InitOptions.class);
        join.setAccessible(true);
        join.invoke(null, app, options);
        return app;
    }

    /**
     * Lets the requests of the test before end and runs what they posted while its user and
     * database are still in place: a family list answered after the swap is saved for no user.
     */
    public static void settle() throws Exception {
        Field f = HttpRequestManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(HttpRequestManager.instance());
        long end = System.currentTimeMillis() + 5_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException leftover) {
                // a callback of a screen or user that its test has left
            }
        }
    }

    private static int startBroker() throws Exception {
        if (broker == null) {
            Properties p = new Properties();
            p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
            p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "0");
            p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
            p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
            p.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "harness";
                }

                @Override
                public void onConnect(InterceptConnectMessage m) {
                    mqttUsers.put(m.getClientID(), String.valueOf(m.getUsername()));
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage m) {
                    mqttSubscriptions.add(m.getClientID() + " " + m.getTopicFilter());
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            }));
        }
        while (true) { // the broker reads its port after the bind, on its own thread
            try {
                if (broker.getPort() != 0) return broker.getPort();
            } catch (ConcurrentModificationException e) {
                // read while that thread wrote it (a plain HashMap): read again
            }
            Thread.sleep(5);
        }
    }

    static void set(Class<?> type, Object target, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
