/*
 * OkHttp callback for the return_code / return_msg / return_data envelope, with all handling done
 * on the main thread. The body is read on the network thread and parsed as a JSON object. A code
 * other than 200 may log the user out, shows the message and calls onErrorCode. A code of 200
 * passes return_data to onDataObject or onDataArray according to its type. onErrorCode calls
 * onError by default, and onFinished runs after every path. A network failure reports the last
 * parsed returnCode, which is -1 if none was parsed.
 */
package com.brivonia.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivonia.app.util.ToastUtil;
import com.brivonia.debug.DebugLog;
import com.obvovik.news.libs.activity.account.AccountHelper;

/**
 * description: 请求回调类，默认在UI线程中回调
 */
public class ResponseCallback implements Callback {
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    private int responseCode = -1;
    private int returnCode = -1;
    private String returnMessage = null;

    @Override
    public final void onFailure(Call call, final IOException e) {
        e.printStackTrace();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onErrorCode(returnCode);
                onFinished();
            }
        });
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        responseCode = response.code();
        final String body = response.body().string();
        // Same value as responseCode, captured as a final local so the Runnable can use it.
        final int code = response.code();
        response.close();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that is not a JSON object, such as an array or HTML, throws here and
                    // takes the toast and onErrorCode path.
                    JSONObject jsonObject = new JSONObject(body);
                    handleResponse(code, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (shouldShowError()) {
                        ToastUtil.showCenter("服务器开小差了。。。");
                    }
                    onErrorCode(returnCode);
                }
                onFinished();
            }
        });
    }

    private void handleResponse(int code, JSONObject jsonObject) {
        DebugLog.logResponseBody("response:" + code + " " + jsonObject);

        // A missing return_code reads as 0 and is handled as an error.
        returnCode = jsonObject.optInt("return_code");
        returnMessage = jsonObject.optString("return_msg");
        if (returnCode != 200) {
            // For these three codes the logout happens before anything else. If shouldIgnoreCode
            // returns true, the toast and onErrorCode are skipped, but onFinished still runs in
            // the caller.
            if (10022 == returnCode || 10023 == returnCode || 20023 == returnCode) {
                //强制退出登录
                AccountHelper.logout(null);
                if (shouldIgnoreCode(returnCode)) {
                    return;
                }
            }

            // Code 40001 always shows its message, even when shouldShowError returns false.
            if (40001 == returnCode) {
                ToastUtil.showBottom(jsonObject.optString("return_msg"));
            } else if (shouldShowError()) {
                ToastUtil.showBottom(jsonObject.optString("return_msg"));
            }
            onErrorCode(returnCode);
        } else {

            // optJSONObject and optJSONArray each return null for the other type, so at most one
            // of the two hooks fires.
            JSONObject dataObject = jsonObject.optJSONObject("return_data");
            if (dataObject != null) {
                onDataObject(dataObject);
            }

            JSONArray dataArray = jsonObject.optJSONArray("return_data");
            if (dataArray != null) {
                onDataArray(dataArray);
            }

            // A return_data that is absent, null or a primitive ends here, and onErrorCode
            // receives 200.
            if (dataObject == null && dataArray == null) {
                if (shouldShowError()) {
                    ToastUtil.showCenter("很抱歉,数据没有被加载出来,重新试一次吧!");
                }
                onErrorCode(returnCode);
            }
        }
    }

    public void onDataObject(JSONObject jsonObject) {

    }

    public void onDataArray(JSONArray jsonArray) {

    }

    /**
     * 处理错误码
     */
    public void onErrorCode(int returnCode) {
        // By default the code is ignored and onError is called, so a subclass that overrides only
        // onError sees every failure.
        onError();
    }

    public void onError() {

    }

    /**
     * 是否需要忽略处理错误码
     */
    public boolean shouldIgnoreCode(int errCode) {
        return false;
    }

    public int getReturnCode() {
        return returnCode;
    }

    protected boolean shouldShowError() {
        return true;
    }

    public void onFinished() {

    }
}
