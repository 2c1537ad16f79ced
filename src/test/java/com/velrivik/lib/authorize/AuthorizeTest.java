package com.velrivik.lib.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.velrivik.lib.authorize.entity.QQUserInfo;
import com.velrivik.lib.authorize.entity.WeChatUserInfo;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IAuthorizePlatform;
import com.velrivik.lib.authorize.interfaces.IUserInfo;
import com.velrivik.lib.authorize.platform.WeChatPlatform;
import com.velrivik.stubs.auth.WeChatStandIn;
import com.velrivik.tsmart.SdkHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Third-party authorisation: each platform hands the provider's identity on, or cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizeTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
    }

    @Test
    public void eachPlatformHandsTheSignedInIdentityOrCancels() throws Exception {
        AuthorizePlatformFactory.init(RuntimeEnvironment.getApplication(), true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeChatStandIn weChat = new WeChatStandIn();
        // Points the WeChat platform's requests at the WeChatStandIn host.
        WeChatPlatform.setApiHost(weChat.host());
        try {
            // Sets the identity each side hands back on the next authorisation.
            Tencent.signIn("qq-open", "qq-token", "Qiu", "http://img/q.png");
            weChat.signIn("wx-open", "wx-token", "Wei", "http://img/w.png");
            Object qq = authorize(AuthorizePlatformFactory.getQQPlatform(), activity, null);
            Object wx = authorize(AuthorizePlatformFactory.getWeChatPlatform(), activity, weChat);
            assertTrue(qq instanceof QQUserInfo);
            assertEquals("qq-open qq-token Qiu http://img/q.png", identity((IUserInfo) qq));
            assertTrue(wx instanceof WeChatUserInfo);
            assertEquals("wx-open wx-token Wei http://img/w.png", identity((IUserInfo) wx));

            // With a null identity, each platform reports a cancel, not an error.
            Tencent.signIn(null, null, null, null);
            weChat.signIn(null, null, null, null);
            assertEquals("cancel", authorize(AuthorizePlatformFactory.getQQPlatform(), activity, null));
            assertEquals("cancel", authorize(AuthorizePlatformFactory.getWeChatPlatform(), activity, weChat));
        } finally {
            // Runs even when an assert fails, so the next test starts with a released factory.
            weChat.stop();
            AuthorizePlatformFactory.release();
        }
    }

    /**
     * Authorises as the screens do and returns the platform's answer. The WeChat app's answer comes
     * from the stand-in, handed to the platform where WXEntryActivity hands on what the SDK checked.
     */
    public static Object authorize(IAuthorizePlatform platform, Activity activity, WeChatStandIn weChat)
            throws InterruptedException {
        // A one-element array, so the anonymous callback can store the answer.
        Object[] got = new Object[1];
        platform.doAuthorize(activity, new IAuthorizeLoginCallback() {
            @Override
            public void onComplete(IUserInfo userInfo) {
                got[0] = userInfo;
            }

            @Override
            public void onError(int code, String msg) {
                got[0] = "error " + code + " " + msg;
            }

            @Override
            public void onCancel() {
                got[0] = "cancel";
            }
        });
        // Only WeChat gets its answer through onResp. QQ answers on its own.
        if (weChat != null) {
            ((WeChatPlatform) platform).onResp(weChat.answer());
        }
        // Polls up to 500 times 10 ms, idling the main looper each time for posted callbacks.
        // Returns null if no answer came.
        for (int i = 0; got[0] == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got[0];
    }

    private static String identity(IUserInfo user) {
        // Joined by single spaces, in the order the asserts compare.
        return user.getOpenId() + " " + user.getToken() + " " + user.getNickname() + " " + user.getHeadImage();
    }
}
