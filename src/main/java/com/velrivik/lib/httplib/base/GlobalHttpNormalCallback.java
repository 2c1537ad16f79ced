package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpBaseTask;

/**
 * Hook set on HttpClient that sees every HTTP response (any status) before the request's own
 * callback, on the same thread as that callback. Not called for cancelled tasks or for requests
 * that got no response.
 */
public interface GlobalHttpNormalCallback {

    /**
     * @param task     the request
     * @param httpCode the HTTP status code
     * @param body     the raw response body, never null
     */
    void onResponse(IHttpBaseTask task, int httpCode, String body);
}
