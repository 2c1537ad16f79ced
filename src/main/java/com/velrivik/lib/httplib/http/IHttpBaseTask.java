package com.velrivik.lib.httplib.http;

/**
 * One HTTP request as seen by callbacks.
 */
public interface IHttpBaseTask {

    /**
     * The full request URL (with the query for GET).
     */
    String getUrl();

    /**
     * The raw response body, "" until a response has been read.
     */
    String getResultContent();

    /**
     * Cancels the request; a cancelled task delivers nothing to its callback.
     */
    void cancelAction();
}
