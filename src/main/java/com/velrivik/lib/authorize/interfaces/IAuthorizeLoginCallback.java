package com.velrivik.lib.authorize.interfaces;

/**
 * Answer of {@link IAuthorizePlatform#doAuthorize}, on the main thread.
 */
public interface IAuthorizeLoginCallback {
    void onComplete(IUserInfo userInfo);

    /**
     * WeChatPlatform passes -1 when its token exchange throws. Otherwise the code is the
     * platform's own.
     */
    void onError(int code, String msg);

    void onCancel();
}
