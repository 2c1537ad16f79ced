package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.SignatureVerification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** How failures reach the app's callbacks: business codes, network errors, bad bodies, the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorsTest {
    private ITSmartUser user;

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        user = TSmartApi.TSmartUser();
    }

    @Test
    public void businessCodeReachesOnFailureWithItsMessage() {
        AccountTest.register(user, "13800000201", "secret1");
        Got<TBUser> got = new Got<TBUser>() {};
        user.appLogin2("13800000201", "wrong", got);
        assertEquals(200101, got.failure());
        assertEquals("account or password wrong", got.message);
        // A rejected login leaves the HTTP session logged out.
        assertFalse(user.isHttpLogin());
    }

    @Test
    public void refusedConnectionGives259() throws Exception {
        int port;
        // A free port is taken and closed again, so connecting to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        TSmartEnvironment.setHttpUserHost("http://127.0.0.1:" + port + "/user");
        assertEquals(259, Got.failure(new Got<JsonObject>() {}, g -> user.quickLoginCheck("13800000202", g)));
    }

    @Test
    public void unparsableBodyGives264() throws Exception {
        // Port 0 picks a free port. The body is HTML sent with status 200, so the failure comes
        // from parsing and not from the HTTP status.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            TSmartEnvironment.setHttpUserHost("http://127.0.0.1:" + server.getAddress().getPort() + "/user");
            Got<JsonObject> got = new Got<JsonObject>() {};
            user.quickLoginCheck("13800000203", got);
            assertEquals(264, got.failure());
            assertEquals("Data parsing failed", got.message);
        } finally {
            // Stops without waiting, so other tests do not inherit the server.
            server.stop(0);
        }
    }

    @Test
    public void licenceStandInRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        // The signature check in the test build returns non-zero, so init has to refuse.
        assertNotEquals(0, new SignatureVerification().checkSignature(app));
        // Released first, so init runs its check instead of finding an SDK that is already
        // running.
        TSmartApi.release();
        RuntimeException e = assertThrows(RuntimeException.class, () -> TSmartApi.init(app, 3, false));
        assertEquals("SDK校验签名失败", e.getMessage());
        // After the refused init, the service getter returns null.
        assertNull("no services without a licence", TSmartApi.TSmartUser());
    }

    @Test
    public void fullSdkInitMeetsTheLicence() {
        // The full SDK is released too and meets the same check with the same message.
        TSmartFullSdk.release();
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> TSmartFullSdk.init(RuntimeEnvironment.getApplication(), 3, false));
        assertEquals("SDK校验签名失败", e.getMessage());
    }
}
