/*
 * Helpers that tag requests with a device identifier: addDeviceId puts an MD5 hash under "u",
 * picking the source by priority.
 */
package com.obvovik.news.activity.api360;

import android.os.Build;

import com.brivonia.app.download.Md5Util;
import com.brivonia.http.RequestParams;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.activity.account.AccountHelper;

public class ApiUtils {

    /**
     * "App" followed by the current epoch milliseconds, so two values differ only by the time of
     * the call.
     */
    public static String generateAppId() {
        return "App" + Long.toString(System.currentTimeMillis());
    }

    public static void addDeviceId(RequestParams params) {
        // The session is restored first so that a logged-in user's uid wins. Next come the device
        // id and then Build.SERIAL. If none of them produced "u", a hash of a fresh generateAppId
        // string is used, and it differs on every call.
        AccountHelper.restoreSession();
        if (Session.user != null) {
            params.putString("u", Md5Util.md5(Session.user.uid));
        } else {
            String imei = DeviceInfo.getDeviceId();
            if (imei != null) {
                params.putString("u", Md5Util.md5(imei));
            } else if (Build.SERIAL != null) {
                params.putString("u", Md5Util.md5(Build.SERIAL));
            }
        }

        if (!params.contains("u")) {
            params.putString("u", Md5Util.md5(generateAppId()));
        }
    }
}
