/*
 * Unwraps the API's JSON envelope. An errno of 0 passes the "data" member to onJsonObject or
 * onJsonArray, depending on its type. Any other errno calls onRequestFailed, and failure handlers
 * can then read the stored errno and message.
 */
package com.obvovik.news.activity.api360;

import com.brivonia.http.JsonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponseCallback extends JsonCallback {
    private int errorNo = -1;
    private String errorMsg = null;

    @Override
    public final void handleJsonObject(JSONObject object) {
        // optInt returns 0 when "errno" is absent, so such a response counts as success. Data that
        // is neither an object nor an array reaches no callback at all.
        errorNo = object.optInt("errno");
        errorMsg = object.optString("errmsg");
        if (errorNo == 0) {
            Object data = object.opt("data");
            if (data instanceof JSONObject) {
                onJsonObject((JSONObject) data);
            } else if (data instanceof JSONArray) {
                onJsonArray((JSONArray) data);
            }
        } else {
            onRequestFailed();
        }
    }

    protected int getErrno() {
        return errorNo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
