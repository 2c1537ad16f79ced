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

    private static QQPlatform qqPlatform;
    private static WeChatPlatform weChatPlatform;

    private AuthorizePlatformFactory() {
    }

    /** @param checkSignature MyApp passes true; the stand-in SDKs have no signature to check */
    public static synchronized void init(Application application, boolean checkSignature) {
        if (qqPlatform == null) {
            qqPlatform = new QQPlatform(application, QQ_APP_ID);
        }
        if (weChatPlatform == null) {
            weChatPlatform = new WeChatPlatform(application);
        }
    }

    public static synchronized void release() {
        qqPlatform = null;
        weChatPlatform = null;
    }

    public static QQPlatform getQQPlatform() {
        return qqPlatform;
    }

    public static WeChatPlatform getWeChatPlatform() {
        return weChatPlatform;
    }
}
