package com.brivonia.http;

import org.json.JSONObject;

/**
 * Callback for a request whose reply is a bare JSON object (not the app API's envelope).
 */
public class JsonSuccessCallback extends JsonCallback {

    @Override
    public void onJsonObject(JSONObject json) {
        onSuccess(json);
    }

    @Override
    public void onRequestFailed() {
        onFailure();
    }

    public void onSuccess(JSONObject json) {
    }

    public void onFailure() {
    }
}
