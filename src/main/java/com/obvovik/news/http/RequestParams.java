package com.obvovik.news.http;

/**
 * Request parameters of the older screens: the common params class with a single put for any value.
 */
public class RequestParams extends com.brivonia.http.RequestParams {

    public void put(String key, Object value) {
        putObject(key, value);
    }
}
