/*
 * Turns an OkHttp callback into typed hooks. Both OkHttp entry points post their work to a
 * main-thread Handler, so every hook they reach runs on the UI thread. handleResponse stores
 * return_code and return_msg in fields that the getters expose afterwards.
 */
package com.obvovik.news.http;

import android.os.Handler;
import android.os.Looper;

import com.brivonia.app.util.ToastUtil;
import com.obvovik.news.libs.activity.account.AccountHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API envelope {return_code, return_msg, return_data} and calls back on the main thread:
 * onSuccess with the object or array data, onErrorCode for any other code (by default onFailure),
 * and onFinish last in every case.
 */
public class ResponseCallback implements Callback {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts at -1 and keeps the last return_code read. A network failure reports whatever value
     * is here, which is -1 unless this callback has already handled a response.
     */
    private int errorCode = -1;
    private String errorMessage = null;

    @Override
    public final void onFailure(Call call, IOException e) {
        e.printStackTrace();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onErrorCode(errorCode);
                onFinish();
            }
        });
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The body is read on OkHttp's thread and the response closed before posting, so only the
        // string crosses to the main thread.
        final String body = response.body().string();
        response.close();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handleResponse(new JSONObject(body));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object ends up here, and onErrorCode gets the code
                    // from before parsing.
                    if (shouldToastError()) {
                        ToastUtil.showCenter("服务器开小差了。。。");
                    }
                    onErrorCode(errorCode);
                }
                onFinish();
            }
        });
    }

    private void handleResponse(JSONObject json) {
        errorCode = json.optInt("return_code");
        errorMessage = json.optString("return_msg");
        // Any code other than 200 counts as an error, even when data is present.
        if (errorCode != 200) {
            // 10022/10023/20023: the session is no longer valid.
            if (errorCode == 10022 || errorCode == 10023 || errorCode == 20023) {
                // The session is logged out first, whatever onAuthError then returns.
                AccountHelper.logout(null);
                if (onAuthError(errorCode)) {
                    return;
                }
            }
            if (shouldToastError()) {
                ToastUtil.showBottom(errorMessage);
            }
            onErrorCode(errorCode);
            return;
        }
        // With code 200, data that is neither an object nor an array, such as a missing or plain
        // value, is treated as an error, and onErrorCode receives 200.
        Object data = json.opt("return_data");
        if (data instanceof JSONObject) {
            onSuccess((JSONObject) data);
        } else if (data instanceof JSONArray) {
            onSuccess((JSONArray) data);
        } else {
            if (shouldToastError()) {
                ToastUtil.showCenter("很抱歉,数据没有被加载出来,重新试一次吧!");
            }
            onErrorCode(errorCode);
        }
    }

    public void onStart() {
    }

    public void onSuccess(JSONObject data) {
    }

    public void onSuccess(JSONArray data) {
    }

    /**
     * Return true when the code is handled here; then no toast and no onErrorCode follow.
     */
    public boolean onAuthError(int code) {
        return false;
    }

    public void onErrorCode(int code) {
        onFailure();
    }

    public void onFailure() {
    }

    public void onFinish() {
    }

    /**
     * Subclasses return false to silence every toast here, including the parse-failure and
     * server-message ones.
     */
    protected boolean shouldToastError() {
        return true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
