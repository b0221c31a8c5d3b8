/*
 * Posts an avatar update to "my/updateAvatar" through the blocking client with a 30-second
 * timeout. It returns the data object, but throws ApiException when Session.user is null after the
 * call.
 */
package com.brivonia.http;

import org.json.JSONObject;

import com.brivonia.exception.ApiException;
import com.obvovik.news.libs.common.Session;

public class AvatarApi {
	public static JSONObject updateAvatar(RequestParams params) throws ApiException {
		JSONObject json = BlockingHttpClient.requestJsonWithTimeout(params, "my/updateAvatar", 30000);
		if (Session.user == null) {
			throw new ApiException("JSON解析错误");
		} else {
			return json;
		}
	}
}
