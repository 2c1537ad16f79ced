package com.velrivik.tsmart.ugt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrivik.lib.authorize.AuthorizePlatformFactory;

/**
 * Where the WeChat app answers this app's requests (the WeChat open SDK's fixed place,
 * {@code <package>.wxapi.WXEntryActivity}): hands the answer to the WeChat platform and closes.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest answer rather than the one that first opened
        // this screen.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Without a WeChat platform the answer is dropped, but the screen still finishes.
        if (AuthorizePlatformFactory.getWeChatPlatform() != null) {
            AuthorizePlatformFactory.getWeChatPlatform().handleIntent(intent);
        }
        // Finishes in every case, so this screen never stays open after passing an answer on.
        finish();
    }
}
