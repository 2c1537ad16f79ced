package com.velrivik.tsmart.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens returned by login and refresh: {"token":..,"refresh_token":..,"expire":..}.
 */
public class HttpToken {
    public String token;
    public String refresh_token;
    /** Lifetime sent by the server, if any (also read from "expire_in" / "expires_in"). */
    @SerializedName(value = "expire", alternate = {"expire_in", "expires_in"})
    public long expire;

    public HttpToken() {
    }

    /**
     * True when no access token was given.
     */
    public boolean isOverDue() {
        // Only the token's presence is checked; expire is not compared with any clock.
        return token == null || token.isEmpty();
    }
}
