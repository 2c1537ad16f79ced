package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Account jobs through the SDK, as the login, register and profile view models call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountTest {
    private ITSmartUser user;

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        user = TSmartApi.TSmartUser();
    }

    static String register(ITSmartUser user, String account, String password) {
        Got.ok(new Got<JsonObject>() {}, g -> user.sendVerificationCode(account, VerificationCodeType.createRegisterType(), g));
        String code = SdkHarness.cloud.lastCode(account);
        Got.ok(new Got<JsonObject>() {}, g -> user.register220(account, password, code, "1", g));
        return code;
    }

    /** Registers and logs in a fresh account; returns it. */
    static TBUser signIn(String account) {
        ITSmartUser user = TSmartApi.TSmartUser();
        register(user, account, "secret1");
        return Got.ok(new Got<TBUser>() {}, g -> user.appLogin2(account, "secret1", g));
    }

    @Test
    public void registerThenPasswordLogin() {
        register(user, "13800000001", "secret1");
        TBUser me = Got.ok(new Got<TBUser>() {}, g -> user.appLogin2("13800000001", "secret1", g));
        assertEquals("13800000001", me.getUserName());
        assertTrue(user.isHttpLogin());
        assertFalse(user.getToken().isEmpty());
    }
}
