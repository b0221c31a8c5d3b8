/*
 * Makes synchronous, encrypted POST calls and unwraps the server's JSON envelope. requestData adds
 * the common parameters and takes out an optional "append_params" value to send unencrypted in
 * front. It encrypts the remaining joined parameters and posts them with a per-call timeout. It
 * then reads return_code, return_msg and return_data, and any code other than 200 becomes an
 * ApiException. The public methods return return_data when it is a JSON object and an empty
 * JSONObject otherwise. Every call blocks the calling thread.
 */
package com.brivonia.http;

import android.text.TextUtils;
import android.util.Log;

import com.allfree.security.Security;
import com.brivonia.debug.DebugLog;
import com.brivonia.exception.ApiException;
import com.brivonia.net.form.BasicNameValuePair;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockingHttpClient {
	/**
	 * One shared client; each call derives a copy through newBuilder that shares its connection
	 * pool but has its own timeouts.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	public static JSONObject requestJson(RequestParams params, String url) throws ApiException {
		return requestJsonObject(params, url);
	}

	public static JSONObject requestJsonObject(RequestParams params, String url) throws ApiException {
		Object dataObject = requestDataDefault(params, url);
		return dataObject instanceof JSONObject ? (JSONObject) dataObject : new JSONObject();
	}

	public static JSONObject requestJsonWithTimeout(RequestParams params, String url, int timeout) throws ApiException {
		Object dataObject = requestData(params, url, timeout);

		return dataObject instanceof JSONObject ? (JSONObject) dataObject : new JSONObject();
	}

	private static Object requestDataDefault(RequestParams params, String url) throws ApiException {
		// The default timeout is 8000 ms for connect, read and write alike.
		return requestData(params, url, 8000);
	}

	private static Object requestData(RequestParams params, String url, int timeout) throws ApiException {
		if (params == null) {
			params = new RequestParams();
		}
		// Common parameters go in before joining and encryption so that they are encrypted too.
		ParamUtils.addCommonParams(params);

		StringBuilder sb = null;
		List<BasicNameValuePair> paramList = params.getParamList();
		if (!paramList.isEmpty()) {
			for (BasicNameValuePair pair : paramList) {
				// Only the first "append_params" pair is used. Its value goes first in the body
				// unencrypted, followed by '&' and the encrypted parameters.
				if ("append_params".equals(pair.getName())) {
					sb = new StringBuilder(pair.getValue());
					params.remove("append_params");
					break;
				}
			}
		}

		// The output of Security.encryptParams is read by RequestParams(Object[]) as alternating
		// keys and values. It replaces all earlier params.
		params = new RequestParams(Security.encryptParams(ParamUtils.joinParams(params)));
		if (sb != null) {
			sb.append("&");
			sb.append(params.toString());
		} else {
			sb = new StringBuilder(params.toString());
		}
		if (DebugLog.isDebugEnabled()) {
			Log.d("BlockOkHttp", "request:=>" + buildUrl(url) + "?" + URLDecoder.decode(sb.toString()));
		}

		RequestBody body = RequestBody.create(params.getMediaType(), sb.toString());

		Request request = new Request.Builder()
			.url(buildUrl(url))
			.post(body)
			.build();

		int returnCode;
		String returnMsg;
		Object dataObject;
		Response response = null;
		try {
			response = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS)
				.writeTimeout(timeout, TimeUnit.MILLISECONDS).build().newCall(request).execute();

			// A non-2xx status yields "", which is parsed as "{}". return_code then defaults to 0,
			// so the call ends in ApiException(0, default message).
			String responseStr = (response != null && response.isSuccessful()) ? response.body().string() : "";

			// Text in front of the first '{' is dropped, so "xx{...}" becomes "{...}".
			if(responseStr.contains("{") && !responseStr.startsWith("{")){
				responseStr = responseStr.substring(responseStr.indexOf("{"));
			}

			DebugLog.logResponseBody(responseStr);
			JSONObject jsonBody = new JSONObject(TextUtils.isEmpty(responseStr) ? "{}" : responseStr);
			// A missing return_code defaults to 0, which fails the 200 check below.
			returnCode = jsonBody.optInt("return_code", 0);
			returnMsg = jsonBody.optString("return_msg", "未知错误");
			dataObject = jsonBody.opt("return_data");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ApiException("请求失败");
		} catch (JSONException e) {
			throw new ApiException("返回值格式错误");
		} finally {
			if (response != null) {
				response.close();
			}
		}

		// For these three codes the server's message is replaced with a fixed local one before the
		// exception is thrown.
		switch (returnCode) {
			case 10022:
				returnMsg = "需要用户登录并获得授权";
				break;
			case 10023:
				returnMsg = "用户已在其他设备登陆";
				break;
			case 20023:
				returnMsg = "设备已被封禁";
				break;
			default:
				break;
		}
		if (returnCode != 200) {
		    throw new ApiException(returnCode,returnMsg);
		} else {
		    return dataObject;
		}
	}

	private static String buildUrl(String url) {
		// The base address comes from the api.host system property, falling back to the default
		// shown. Example: "my/updateAvatar" becomes "<host>/api/my/updateAvatar".
		return System.getProperty("api.host", "http://api.feedsite.example") + "/api/" + url;
	}
}
