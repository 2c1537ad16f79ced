package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpBaseTask;

/**
 * Result of one HTTP request. Exactly one of the two methods is called per request, unless the
 * task was cancelled, in which case neither is. Task and message are never null.
 */
public interface HttpCallback {

    /**
     * A 2xx response arrived; body is the raw response text (may be empty, never null).
     */
    void onFormatData(IHttpBaseTask task, String body);

    /**
     * The request failed: 259 network error, 260 timeout, -2 request not sent, the HTTP status
     * for a non-2xx response, or a code chosen by the parsing layer (e.g. 264).
     */
    void onFailure(IHttpBaseTask task, int code, String msg);
}
