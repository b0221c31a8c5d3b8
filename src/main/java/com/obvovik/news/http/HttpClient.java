/*
 * Forwards the older screens' requests to com.brivonia.http.HttpClient. request and post are the
 * same signed POST, sent after onStart when a callback is given. get adds the common params, joins
 * and encrypts them, and sends them to the API host.
 */
package com.obvovik.news.http;

import com.allfree.security.Security;
import com.brivonia.http.ParamUtils;

/**
 * Client of the older screens. Requests go to the same API as com.brivonia.http.HttpClient, signed
 * the same way.
 */
public class HttpClient {

    public static void request(String url, RequestParams params, ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        com.brivonia.http.HttpClient.postSigned(url, params, callback);
    }

    public static void post(String url, RequestParams params, ResponseCallback callback) {
        request(url, params, callback);
    }

    public static void get(String url, RequestParams params, ResponseCallback callback) {
        callback.onStart();
        ParamUtils.addCommonParams(params);
        // The api.host system property can override the host; otherwise the built-in default is
        // used.
        com.brivonia.http.HttpClient.get(System.getProperty("api.host", "http://api.feedsite.example") + "/api/" + url,
                new com.brivonia.http.RequestParams(Security.encryptParams(ParamUtils.joinParams(params))), callback);
    }
}
