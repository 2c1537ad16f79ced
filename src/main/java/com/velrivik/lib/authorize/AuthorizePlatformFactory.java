package com.velrivik.lib.authorize;

import android.app.Application;

import com.velrivik.lib.authorize.platform.QQPlatform;
import com.velrivik.lib.authorize.platform.WeChatPlatform;

/**
 * Holds the QQ and WeChat login platforms. {@link #init} runs at every start of the cloud and
 * keeps the platforms it already made.
 */
public final class AuthorizePlatformFactory {
    public static final String QQ_APP_ID = "QQ_APP_ID";
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "WECHAT_APP_SECRET";

    private static QQPlatform qqPlatform;
    private static WeChatPlatform weChatPlatform;

    private AuthorizePlatformFactory() {
    }

    /** @param checkSignature whether the WeChat SDK checks the WeChat app's signature */
    public static synchronized void init(Application application, boolean checkSignature) {
        // A later call keeps the existing instances. Once the WeChat platform exists, the
        // checkSignature of later calls has no effect.
        if (qqPlatform == null) {
            qqPlatform = new QQPlatform(application, QQ_APP_ID);
        }
        if (weChatPlatform == null) {
            weChatPlatform = new WeChatPlatform(application, WECHAT_APP_ID, WECHAT_APP_SECRET, checkSignature);
        }
    }

    public static synchronized void release() {
        // Only the WeChat platform has anything to release here.
        if (weChatPlatform != null) {
            weChatPlatform.release();
        }
        // After release both getters return null until init runs again.
        qqPlatform = null;
        weChatPlatform = null;
    }

    /**
     * Null before init and after release.
     */
    public static QQPlatform getQQPlatform() {
        return qqPlatform;
    }

    public static WeChatPlatform getWeChatPlatform() {
        return weChatPlatform;
    }
}
