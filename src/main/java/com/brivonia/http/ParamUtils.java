/*
 * Builds the shared request fields and plain joined parameter strings. joinParams drops pairs
 * whose value is empty and joins the rest as name=value with '&', without encoding.
 * addCommonParams adds the token, app versions, channel, bssid, package name and telephony fields
 * to any BaseParams.
 */
package com.brivonia.http;

import android.text.TextUtils;

import java.util.List;
import java.util.ListIterator;

import com.brivonia.net.form.BasicNameValuePair;
import com.brivonia.util.AppUtils;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.common.TelephonyInfo;

public class ParamUtils {
	public static String joinParams(List<BasicNameValuePair> pairs) {
		// iter.remove changes the list it is given. Through getParamList that list is newly built
		// by getPairs, so the params object keeps its entries.
		ListIterator<BasicNameValuePair> iter = pairs.listIterator();
		StringBuilder sb = new StringBuilder();

		while (iter.hasNext()) {
			BasicNameValuePair pair = iter.next();
			if (TextUtils.isEmpty(pair.getValue())) {
				iter.remove();
			} else {
				sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
			}
		}
		// Example: [a=1, b="", c=3] gives "a=1&c=3". If every value is empty, the result is "".
		return sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 1).toString();
	}

	public static String joinParams(RequestParams pairs) {
		return joinParams(pairs.getParamList());
	}

	public static void addCommonParams(BaseParams params) {
		// A token the caller supplied is kept. Otherwise the cached Session.token is used, loaded
		// once from preferences, and a stored value made only of spaces is ignored.
		if (!params.contains("access_token")) {
			if (Session.token == null) {
				String access_token = DeviceInfo.getPrefs().getString("access_token", null);
				if (access_token != null && !access_token.replace(" ", "").equals("")) {
					Session.token = access_token;
				}
			}
			if (Session.token != null) {
				params.putString("access_token", Session.token);
			}
		}

		// putString skips null values, and RequestParams also skips empty ones, so a missing
		// device value leaves its key out.
		params.putString("app_version", DeviceInfo.getAppVersion());
		params.putString("app_version_code", DeviceInfo.getProtocolVersion());

		if (DeviceInfo.getChannel() != null) {
			params.putString("channel_code", DeviceInfo.getChannel());
		}

		params.putString("bssid", DeviceInfo.getBssid());
		params.putString("package_name", AppUtils.getAppPackageName());
		TelephonyInfo.fillParams(params);
	}
}
