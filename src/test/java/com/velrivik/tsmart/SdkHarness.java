package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.stubs.cloud.CloudServer;
import com.velrivik.tsmart.cloud.TSmartDevice;
import com.velrivik.tsmart.cloud.TSmartFamily;
import com.velrivik.tsmart.cloud.TSmartGroup;
import com.velrivik.tsmart.cloud.TSmartMessage;
import com.velrivik.tsmart.cloud.TSmartOther;
import com.velrivik.tsmart.cloud.TSmartSceneLinkage;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the stand-in cloud (127.0.0.1, port 0) and puts the SDK into the state that a passed
 * licence check leaves: TSmartApi.init meets the check (the stand-in licence library refuses), then
 * the harness builds what init builds after it, pointed at the stand-in.
 */
public final class SdkHarness {
    public static CloudServer cloud;

    private SdkHarness() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (cloud == null) {
            cloud = new CloudServer();
            cloud.start();
        }
        TSmartApi.release();
        DaoManager.getInstance().release();
        try {
            TSmartApi.init(app, 3, false);
            fail("the licence check passed");
        } catch (RuntimeException e) {
            assertEquals("SDK校验签名失败", e.getMessage());
        }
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
        return app;
    }

    static void set(Class<?> type, Object target, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
