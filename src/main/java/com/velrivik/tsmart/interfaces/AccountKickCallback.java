package com.velrivik.tsmart.interfaces;

/**
 * Told on the main thread when the server ends the session: code 200003 (the account logged in
 * elsewhere) or 200002 (the token expired). The local login data is already cleared.
 */
public interface AccountKickCallback {
    void onAccountKick(int code, String msg);
}
