package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Account jobs through the SDK, as the login, register and profile view models call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountTest {
    private ITSmartUser user;

    @Before
    public void setUp() throws Exception {
        // Each test starts the SDK against SdkHarness before taking the user.
        SdkHarness.start();
        user = TSmartApi.TSmartUser();
    }

    /** Sends a code of this type and returns it as the user reads it. */
    static String code(ITSmartUser user, String account, VerificationCodeType type) {
        Got.ok(new Got<JsonObject>() {}, g -> user.sendVerificationCode(account, type, g));
        // The code is read back from SdkHarness's cloud, the last one sent to that account.
        return SdkHarness.cloud.lastCode(account);
    }

    static String register(ITSmartUser user, String account, String password) {
        String code = code(user, account, VerificationCodeType.createRegisterType());
        Got.ok(new Got<JsonObject>() {}, g -> user.register220(account, password, code, "1", g));
        return code;
    }

    /** Registers and logs in a fresh account; returns it. */
    static TBUser signIn(String account) {
        // TSmartApi.TSmartUser() gives the SDK's own user. A login made here is the one the test's
        // user field carries, as the token tests rely on.
        ITSmartUser user = TSmartApi.TSmartUser();
        // Every signed-in account uses "secret1", which the delete test logs in with.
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

    @Test
    public void sentCodeChecksOnlyWhenRight() {
        VerificationCodeType type = VerificationCodeType.createRegisterType();
        String code = code(user, "13800000102", type);
        // Appending "0" makes a wrong code. It fails with 200120, while the real code still passes
        // after.
        assertEquals(200120, Got.failure(new Got<JsonObject>() {}, g -> user.checkVerificationCode("13800000102", code + "0", type, g)));
        Got.ok(new Got<JsonObject>() {}, g -> user.checkVerificationCode("13800000102", code, type, g));
    }

    @Test
    public void codeLoginAfterQuickLoginCheck() {
        register(user, "13800000103", "secret1");
        // 200110 answers a number never registered. Further below it also answers a deleted
        // account.
        assertEquals(200110, Got.failure(new Got<JsonObject>() {}, g -> user.quickLoginCheck("13800000199", g)));
        Got.ok(new Got<JsonObject>() {}, g -> user.quickLoginCheck("13800000103", g));
        String code = code(user, "13800000103", VerificationCodeType.createQuickLoginType());
        TBUser me = Got.ok(new Got<TBUser>() {}, g -> user.appQuickLogin("13800000103", code, g));
        assertEquals("13800000103", me.phone);
        assertTrue(user.isHttpLogin());
    }

    @Test
    public void tokenLoginReplacesTheToken() {
        String old = signIn("13800000104").token;
        TBUser me = Got.ok(new Got<TBUser>() {}, g -> user.appTokenLogin(g));
        // Token login issues a new token. The old one is then refused with 200002.
        assertNotEquals(old, me.token);
        me.token = old; // the SDK's own user: its next call carries the old token
        assertEquals(200002, Got.failure(new Got<TBUser>() {}, g -> user.refreshUserInfo(g)));
    }

    @Test
    public void profileEditsShowInSelfInfo() {
        signIn("13800000105");
        Got.ok(new Got<JsonObject>() {}, g -> user.modifyNickname("Lena", g));
        Got.ok(new Got<JsonObject>() {}, g -> user.modifySex(2, g));
        Got.ok(new Got<JsonObject>() {}, g -> user.modifyHeight(170, g));
        Got.ok(new Got<JsonObject>() {}, g -> user.modifyWeight(62.5f, g));
        Got.ok(new Got<JsonObject>() {}, g -> user.modifyBirthDay("1990-05-01", g));
        TBUser me = Got.ok(new Got<TBUser>() {}, g -> user.refreshUserInfo(g));
        assertEquals("Lena", me.userName);
        assertEquals(2, me.appUserInfo.sex);
        assertEquals(170, me.appUserInfo.height);
        // 62.5 is exact in a float, so a zero tolerance holds.
        assertEquals(62.5f, me.appUserInfo.weight, 0f);
        assertEquals("1990-05-01", me.appUserInfo.birthday);
    }

    @Test
    public void avatarUploadGivesItsUrl() throws Exception {
        signIn("13800000106");
        // A 16 x 16 red PNG in the cache dir, to upload as the avatar.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Got.ok(new Got<String>() {}, g -> user.modifyAvatar(file.getPath(), g));
        assertEquals(url, Got.ok(new Got<TBUser>() {}, g -> user.refreshUserInfo(g)).appUserInfo.headImgUrl);
        // The URL is fetched, and what it serves must decode as a bitmap.
        try (InputStream in = new URL(url).openStream()) {
            assertNotNull("the uploaded avatar is an image", BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void forgotPasswordReplacesThePassword() {
        register(user, "13800000107", "secret1");
        String code = code(user, "13800000107", VerificationCodeType.createForgetPasswordType());
        Got.ok(new Got<JsonObject>() {}, g -> user.forgotPassword("13800000107", "secret2", code, g));
        // Once the password is replaced, the old one is refused with 200101.
        assertEquals(200101, Got.failure(new Got<TBUser>() {}, g -> user.appLogin2("13800000107", "secret1", g)));
        Got.ok(new Got<TBUser>() {}, g -> user.appLogin2("13800000107", "secret2", g));
    }

    @Test
    public void modifyPasswordByCodeWhileLoggedIn() {
        signIn("13800000108");
        String code = code(user, "13800000108", VerificationCodeType.createModifyPasswordType());
        Got.ok(new Got<JsonObject>() {}, g -> user.modifyPwdByCode("13800000108", code, "secret3", g));
        Got.ok(new Got<TBUser>() {}, g -> user.appLogin2("13800000108", "secret3", g));
    }

    @Test
    public void logoutEndsTheToken() {
        TBUser me = signIn("13800000109");
        String token = me.token;
        Got.ok(new Got<JsonObject>() {}, g -> user.userLogout(g));
        assertFalse(user.isHttpLogin());
        // After logout the SDK holds an empty token. Putting the old one back shows the cloud
        // refuses it too.
        assertEquals("", user.getToken());
        me.token = token;
        assertEquals(200002, Got.failure(new Got<TBUser>() {}, g -> user.refreshUserInfo(g)));
    }

    @Test
    public void deletedAccountCannotLogIn() {
        signIn("13800000110");
        Got.ok(new Got<JsonObject>() {}, g -> user.delete(g));
        assertEquals(200110, Got.failure(new Got<TBUser>() {}, g -> user.appLogin2("13800000110", "secret1", g)));
    }

    @Test
    public void unboundThirdPartyIdAnswers200131() {
        // An id bound to no account answers 200131 and leaves the user logged out.
        assertEquals(200131, Got.failure(new Got<TBUser>() {}, g -> user.thirdPartyLogin2("wx-open-1", "wx-token", 2, "Nick", g)));
        assertFalse(user.isHttpLogin());
    }
}
