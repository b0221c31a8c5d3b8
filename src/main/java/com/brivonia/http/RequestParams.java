/*
 * Parameter holder where every value is stored as a non-empty string. toString returns the
 * URL-encoded form body.
 */
package com.brivonia.http;

import android.text.TextUtils;

import java.util.List;

import com.brivonia.net.form.BasicNameValuePair;

public class RequestParams extends BaseParams {

    public RequestParams() {

    }

    /**
     * Reads alternating key/value entries. An array of odd length is ignored entirely and leaves
     * the params empty. Example: {"a", 1, "b", null} gives only a=1.
     */
    public RequestParams(Object[] object) {
        if (object.length % 2 == 0) {
            for (int i = 0; i < object.length; i += 2) {
                putObject(object[i].toString(), object[i + 1]);
            }
        }
    }

    @Override
    public void putString(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            super.putString(key, value);
        }
    }

    @Override
    public void putObject(String key, Object object) {
        if (object != null) {
            putString(key, object.toString());
        }
    }

    public List<BasicNameValuePair> getParamList() {
        return getPairs();
    }

    @Override
    public String toString() {
        return encodeParams();
    }
}
