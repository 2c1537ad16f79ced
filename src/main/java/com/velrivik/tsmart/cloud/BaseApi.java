/*
 * Builds HTTP requests for the cloud API and passes them to the shared HttpRequestManager
 * instance, returning its HttpTask. Every request gets Content-Type and Accept-Language headers.
 * The JSON-post and multipart helpers that take no header argument also add the current user's
 * token as an Authorization header. Null parameter, header and body arguments are replaced by
 * empty maps before use.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.Gson;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.utils.AppLanguageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract but declares no abstract methods, so a subclass only inherits these request helpers.
 */
public abstract class BaseApi {
    /**
     * Only the generic JSON-post overload uses this, to turn bodies into JSON strings.
     */
    protected Gson mGson = new Gson();

    public HttpTask doGet(String url, Map<String, Object> param,
                          HttpCallback callback) {
        return doGetWithHead(url, null, param, callback);
    }

    /**
     * Unlike the post helpers, this adds no Authorization header. A header map passed in is
     * written to directly, so the caller's map holds both headers after the call.
     */
    public HttpTask doGetWithHead(String url, Map<String, String> header, Map<String, Object> param,
                                  HttpCallback callback) {
        if (null == param)
            param = new HashMap<>(0);
        if (header == null) {
            header = new HashMap<>(0);
        }
        header.put("Content-Type", "application/json");
        header.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        return HttpRequestManager.instance().doGet(header, url, param, true, callback);
    }

    /**
     * A Map<String, Object> argument makes Java pick the Map overload below rather than the Object
     * one, so the Authorization header is still added.
     */
    public HttpTask doJsonPost(String url, Map<String, Object> param,
                               HttpCallback callback) {
        return doJsonPostWithObject(url, null, param == null ? new HashMap<>(0) : param, callback);
    }

    public HttpTask doJsonPostWithObject(String url, Map<String, Object> body,
                                         HttpCallback callback) {
        Map<String, String> header = new HashMap<>(0);
        // The token is added only when TSmartUser() returns a user; with no user, the request goes
        // out without Authorization.
        if (TSmartApi.TSmartUser() != null) {
            header.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        }
        return doJsonPostWithObject(url, header, body == null ? new HashMap<>(0) : body, callback);
    }

    public HttpTask doJsonPostWithObject(String url, Object obj,
                                         HttpCallback callback) {
        Map<String, String> header = new HashMap<>(0);
        if (TSmartApi.TSmartUser() != null) {
            header.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        }
        // A null object becomes an empty HashMap, which Gson writes as {}.
        return doJsonPostWithObject(url, header, obj == null ? new HashMap<>(0) : obj, callback);
    }

    public <T> HttpTask doJsonPostWithObject(String url, Map<String, String> header, T body,
                                             HttpCallback callback) {
        if (header == null)
            header = new HashMap<>(0);
        // These are put after the null check, so they replace any Content-Type or Accept-Language
        // the caller supplied.
        header.put("Content-Type", "application/json");
        header.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        return HttpRequestManager.instance().doJsonPost(header, url, mGson.toJson(body), true, callback);
    }


    public HttpTask doMultipartPostWithObject(String url, Map<String, Object> body,
                                              HttpCallback callback) {
        Map<String, String> header = new HashMap<>(0);
        if (TSmartApi.TSmartUser() != null) {
            header.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        }
        return doMultipartPostWithObject(url, header, body == null ? new HashMap<>(0) : body, callback);
    }

    public HttpTask doMultipartPostWithObject(String url, Map<String, String> header, Map<String, Object> body,
                                              HttpCallback callback) {
        if (header == null)
            header = new HashMap<>(0);

        header.put("Content-Type", "multipart/form-data");
        header.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        // The body map is passed on as a map; Gson is not used for multipart.
        return HttpRequestManager.instance().doMultipartPost(header, url, body, callback);
    }
}
