/*
 * Static readers of device and package details, all going through the context held by
 * AppContextHolder. Lookups that can fail return null, or 0 for the version code, instead of
 * throwing. getPrefs gives the private news_prefs SharedPreferences that other code shares.
 */
package com.obvovik.news.libs.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.brivonia.app.AppContextHolder;

/**
 * 设备与应用信息，以及全应用共用的 SharedPreferences。
 */
public class DeviceInfo {
    private static final String PREFS_NAME = "news_prefs";

    public static SharedPreferences getPrefs() {
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 渠道号，取自 manifest 的 meta-data "UMENG_CHANNEL"；没有时为 null。
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            // The manifest may have no meta-data block at all, so that is checked before reading
            // the key.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo(context());
        return info == null ? null : info.versionName;
    }

    /**
     * 版本号(versionCode)的文本形式，作为 app_version_code 上报。
     */
    public static String getProtocolVersion() {
        // A missing package gives "0", because getVersionCode falls back to 0.
        return Integer.toString(getVersionCode(context()));
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getBssid() {
        WifiInfo info = wifiInfo();
        // Null when the Wi-Fi service is unavailable; otherwise whatever the connection info
        // reports.
        return info == null ? null : info.getBSSID();
    }

    public static String getMacAddress() {
        WifiInfo info = wifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * IMEI；没有权限或没有电话模块时为 null。
     */
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Every lookup resolves the context again through the holder instead of caching it.
     */
    private static Context context() {
        return AppContextHolder.getInstance().getContext();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags are 0 because only basic fields such as versionName and versionCode are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static WifiInfo wifiInfo() {
        // The Wi-Fi service is fetched from the application context, not from the holder's context
        // directly.
        WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
