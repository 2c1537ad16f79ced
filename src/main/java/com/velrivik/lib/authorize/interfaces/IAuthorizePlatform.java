package com.velrivik.lib.authorize.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * A third-party login platform (QQ, WeChat).
 */
public interface IAuthorizePlatform {
    /** Whether the provider's app is there to authorise with. */
    boolean isClientValid();

    /**
     * This returns at once; the result comes later through the callback.
     */
    void doAuthorize(Activity activity, IAuthorizeLoginCallback callback);

    /** Drops the session of an earlier authorisation, so that the next one asks again. */
    void removeAccount();

    /**
     * The hosting activity must forward its results here. QQ delivers its login this way; WeChat
     * ignores it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
