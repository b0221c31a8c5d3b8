/*
 * Adds the device model, the Android release and, when the telephony service is present, the SIM
 * operator code to the given request params.
 */
package com.obvovik.news.libs.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brivonia.app.AppContextHolder;
import com.brivonia.http.BaseParams;

/**
 * 给请求加上机型、系统版本和运营商。
 */
public class TelephonyInfo {

    public static void fillParams(BaseParams params) {
        params.putString("device_model", Build.MODEL);
        params.putString("os_version", Build.VERSION.RELEASE);
        TelephonyManager tm = (TelephonyManager) AppContextHolder.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService returns null where there is no telephony service; then only the model
        // and the OS version are added.
        if (tm != null) {
            params.putString("operator", tm.getSimOperator());
        }
    }
}
