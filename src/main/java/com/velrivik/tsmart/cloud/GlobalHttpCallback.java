package com.velrivik.tsmart.cloud;

import android.os.Handler;
import android.os.Looper;

import com.velrivik.lib.httplib.base.GlobalHttpNormalCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.AccountKickCallback;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.utils.MyLogger;

/**
 * Watches every response for the codes that end the session: 200003 (the account logged in
 * elsewhere) and 200002 (the token expired). On the first such response it clears the local login
 * data and tells the AccountKickCallback on the main thread; further ones are ignored until a
 * response with status 0 arrives (a new session). The request's own callback still gets its
 * onFailure.
 */
public class GlobalHttpCallback implements GlobalHttpNormalCallback {
    public static final int CODE_TOKEN_EXPIRED = 200002;
    public static final int CODE_ACCOUNT_KICK = 200003;

    /**
     * These fields are written from any thread and read on both the response thread and the main
     * thread.
     */
    private volatile AccountKickCallback kickCallback;
    private volatile boolean released;
    private volatile boolean kicked;

    public GlobalHttpCallback() {
    }

    public void setKickCallback(AccountKickCallback callback) {
        this.kickCallback = callback;
    }

    /**
     * Stops all handling; the instance is not used again.
     */
    public void release() {
        released = true;
        kickCallback = null;
    }

    @Override
    public void onResponse(IHttpBaseTask task, int httpCode, String body) {
        if (released) {
            return;
        }
        HttpFormatCallback.Envelope envelope = HttpFormatCallback.Envelope.parse(body);
        if (envelope == null) {
            return;
        }
        // Status 0 ends the kicked state, so the end of the next session is reported again.
        if (envelope.status == 0) {
            kicked = false;
        } else if (envelope.status == CODE_ACCOUNT_KICK || envelope.status == CODE_TOKEN_EXPIRED) {
            // kicked is checked and set only on the main thread, so several such responses
            // arriving together give one clear and one callback.
            runOnMain(() -> onSessionEnded(envelope.status, envelope.message));
        }
    }

    private void onSessionEnded(int code, String message) {
        // Checked again here, because release may come between the post and the run.
        if (released || kicked) {
            return;
        }
        kicked = true;
        MyLogger.commLog().i("session ended by server, code=" + code + " message=" + message);
        ITSmartUser user = TSmartApi.TSmartUser();
        if (user != null) {
            // If clearing fails, the failure is logged and the callback is still told.
            try {
                user.clearLoginData();
            } catch (RuntimeException e) {
                MyLogger.commLog().e("clearLoginData failed: " + e);
            }
        }
        // Read once, because release may null the field in the meantime.
        AccountKickCallback callback = kickCallback;
        if (callback != null) {
            callback.onAccountKick(code, message);
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, inside onResponse.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
