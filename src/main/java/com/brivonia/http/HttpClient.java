/*
 * Sends asynchronous requests on a shared OkHttp client and hands the results to a Callback. get
 * appends the params as a query string. post sends them as a form body to the URL exactly as
 * given. postSigned adds the common parameters, encrypts them as the blocking client does, and
 * posts to the API host path. A null callback becomes a SilentJsonCallback, and every callback is
 * wrapped in CallbackWrapper before being enqueued.
 */
package com.brivonia.http;

import android.support.annotation.NonNull;
import android.util.Log;

import com.allfree.security.Security;
import com.brivonia.debug.DebugLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
	private static final OkHttpClient client = new OkHttpClient();

	public static void get(String url, Callback callback) {
		get(url, null, callback);
	}

	public static void get(String url, RequestParams params, Callback callback) {
		if (callback == null) {
			callback = new SilentJsonCallback();
		}

		if (params != null) {
			// RequestParams.toString gives the URL-encoded form, so the query needs no further
			// encoding.
			url = url + "?" + params.toString();
		}
		if (DebugLog.isDebugEnabled()) {
			Log.d("BaseOkHttp", url);
		}
		Request request = new Request.Builder()
			.url(url)
			.get()
			.build();
		client.newCall(request).enqueue(new CallbackWrapper(callback));
	}

	public static void postSigned(String url, RequestParams params, Callback callback) {
		if (params == null) {
			params = new RequestParams();
		}
		if (callback == null) {
			callback = new SilentJsonCallback();
		}
		ParamUtils.addCommonParams(params);
		// Encryption runs after the common parameters are added, so they are part of the encrypted
		// payload.
		params = new RequestParams(Security.encryptParams(ParamUtils.joinParams(params)));
		if (DebugLog.isDebugEnabled()) {
			Log.d("BaseOkHttp", "request:=>" + buildUrl(url) + "?" + params.toString());
		}

		// buildUrl makes the address absolute, because post uses its url argument unchanged.
		post(buildUrl(url), params, callback);
	}

	public static void post(String url, RequestParams params, Callback callback) {
		if (params == null) {
			params = new RequestParams();
		}

		if (callback == null) {
			callback = new SilentJsonCallback();
		}

		RequestBody body = RequestBody.create(params.getMediaType(), params.toString());
		Request request = new Request.Builder()
			.url(url)
			.post(body)
			.build();

		client.newCall(request).enqueue(new CallbackWrapper(callback));
	}

	private static String buildUrl(String url) {
		return System.getProperty("api.host", "http://api.feedsite.example") + "/api/" + url;
	}

	/**
	 * Forwards both outcomes unchanged to the delegate. It is called on OkHttp's threads and
	 * switches no thread itself.
	 */
	private static class CallbackWrapper implements Callback {
		private final Callback delegate;

		public CallbackWrapper(@NonNull Callback callback) {
			this.delegate = callback;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			delegate.onFailure(call, e);
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			delegate.onResponse(call, response);
		}
	}
}
