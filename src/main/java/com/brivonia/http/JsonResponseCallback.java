package com.brivonia.http;

import org.json.JSONObject;

/**
 * Callback for an app API request: onSuccess gets the return_data object, onFailure runs on any
 * failure and onFinish after either.
 */
public class JsonResponseCallback extends ResponseCallback {

    @Override
    public void onDataObject(JSONObject jsonObject) {
        onSuccess(jsonObject);
    }

    @Override
    public void onError() {
        onFailure();
    }

    @Override
    public void onFinished() {
        onFinish();
    }

    public void onSuccess(JSONObject json) {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }

    /** Whether the caller wants a loading indicator; this client shows none either way. */
    protected boolean shouldShowLoading() {
        return true;
    }
}
