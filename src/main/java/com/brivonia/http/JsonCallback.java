/*
 * OkHttp callback that reads the body on the network thread, then parses and dispatches it on the
 * main thread. A JSON object reaches onJsonObject through handleJsonObject, and an array reaches
 * onJsonArray through handleJsonArray. A parse error shows a toast unless shouldShowError is
 * false, then calls onRequestFailed. onFinished runs last on every path, including network
 * failure. Subclasses override the empty hooks, because onFailure and onResponse are final.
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
import org.json.JSONTokener;

import com.brivonia.app.util.ToastUtil;

public class JsonCallback implements Callback {
	/**
	 * Bound to the main looper and used only through post. The message callback consumes messages
	 * and ignores them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			return true;
		}
	});

	private int responseCode = -1;

	@Override
	public final void onFailure(Call call, final IOException e) {
		e.printStackTrace();
		handler.post(new Runnable() {
			@Override
			public void run() {
				onRequestFailed();
				onFinished();
			}
		});
	}

	@Override
	public final void onResponse(Call call, Response response) throws IOException {
		responseCode = response.code();
		// The body is read fully here, on the calling thread, before the response is closed,
		// because it cannot be read after closing.
		final String body = response.body().string();
		response.close();

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONTokener jsonParser = new JSONTokener(body);
					Object obj = jsonParser.nextValue();
					// A top-level JSON string or number calls neither hook, and only onFinished
					// runs.
					if (obj instanceof JSONObject) {
						JSONObject json = (JSONObject) obj;
						handleJsonObject(json);
					} else if (obj instanceof JSONArray) {
						JSONArray jsonArray = (JSONArray) obj;
						handleJsonArray(jsonArray);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (shouldShowError()) {
						// Posted from inside the Runnable, so the toast is shown on the main
						// thread.
						ToastUtil.showCenter("服务器开小差了。。。");
					}
					onRequestFailed();
				}
				onFinished();
			}
		});
	}

	public void handleJsonObject(JSONObject json) {
		onJsonObject(json);
	}

	public void handleJsonArray(JSONArray jsonArray) {
		onJsonArray(jsonArray);
	}

	public void onJsonObject(JSONObject json) {

	}

	public void onJsonArray(JSONArray jsonArray) {

	}

	public void onRequestFailed() {

	}

	protected boolean shouldShowError() {
		return true;
	}

	public void onFinished() {

	}
}
