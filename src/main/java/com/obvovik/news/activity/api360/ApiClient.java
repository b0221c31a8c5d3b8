/*
 * Sends GET requests to the news API by joining a base host, the "/v2/" path and the function
 * name, then handing params and callback to HttpClient.
 */
package com.obvovik.news.activity.api360;

import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;

import okhttp3.Callback;

public class ApiClient {
    public static void request(String function, RequestParams params, Callback callback) {
        HttpClient.get(buildUrl(function), params, callback);
    }

    /**
     * The "api.host" system property replaces the default host, so a tail of "list" gives host +
     * "/v2/list".
     */
    private static String buildUrl(String tail) {
        return System.getProperty("api.host", "http://openapi.look.360.cn") + "/v2/" + tail;
    }
}
