package com.obvovik.news.libs.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.util.SystemUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.UserBean;

import org.json.JSONObject;

/**
 * 帐户工具类
 */
public class AccountHelper {

    /**
     * Copies the stored token and user into Session. An empty token becomes null, and a user that
     * fails to parse leaves Session.user unchanged.
     */
    public static void restoreSession() {
        String accesstoken = DeviceInfo.getPrefs().getString("access_token", null);
        if (!TextUtils.isEmpty(accesstoken)) {
            Session.token = accesstoken;
        } else {
            Session.token = null;
        }
        try {
            String s = DeviceInfo.getPrefs().getString("user", null);
            if (!TextUtils.isEmpty(s)) {
                Session.user = new UserBean(new JSONObject(s));
            }
        } catch (Exception e) {

        }
        LogUtil.info("user accesstoken:" + Session.token);
        LogUtil.info("user uid:" + (Session.user == null ? null : Session.user.uid));
    }


    public static boolean isLoggedIn() {
        // Reads prefs again only when either field is missing. An unparseable stored user clears
        // Session.user, so login then reports false.
        if (Session.token == null || Session.user == null) {
            Session.token = DeviceInfo.getPrefs().getString("access_token", null);
            try {
                String s = DeviceInfo.getPrefs().getString("user", null);
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jo = new JSONObject(s);
                    Session.user = new UserBean(jo);
                }

            } catch (Exception e) {
                Session.user = null;
                Log.e("userlogin", "user has logoutTB");

            }
        }
        return (Session.token != null && Session.user != null);
    }


    public static void saveSession() {
        if (Session.user != null) {
            DeviceInfo.getPrefs().edit().putString("user", JSON.toJSONString(Session.user)).apply();
        }

        if (Session.token != null) {
            DeviceInfo.getPrefs().edit().putString("access_token", Session.token).apply();
        }
    }


    /**
     * Clears the stored account keys, then logs out of CyanSdk; a failure there is only printed.
     */
    public synchronized static void logout(Activity activity) {
        Log.e("allfree app log", "user logoutTB in exit()");
        DeviceInfo.getPrefs().edit().remove("access_token").apply();
        DeviceInfo.getPrefs().edit().remove("user").apply();
        DeviceInfo.getPrefs().edit().remove("lastinvalidtime").apply();
        DeviceInfo.getPrefs().edit().remove("SignJson").apply();
        DeviceInfo.getPrefs().edit().remove("ContinuedDays_").apply();
        DeviceInfo.getPrefs().edit().remove("localfavor").apply();//注销当前清除本地收藏
        try {
            CyanSdk.getInstance(AppContextHolder.getInstance().getContext()).logOut();
        } catch (CyanException e) {
            e.printStackTrace();
        }

        if (Session.user != null) {
            synchronized (Session.class) {
                // Checked again under the Session lock before uid is read for the key.
                if (Session.user != null && Session.user.uid != null) {
                    // The key is per user, e.g. uid 42 gives "signInDate_42".
                    DeviceInfo.getPrefs().edit().remove("signInDate_" + Session.user.uid).apply();
                }
            }
        }
        Session.user = null;
        Session.token = null;
    }

    /**
     * 需要登录
     */
    public static void startWithLogin(Activity activity, int requestCode, Intent taskIntent) {
        //已经登录
        if (isLoggedIn()) {
            // -1 means no result is wanted.
            if (requestCode == -1) {
                activity.startActivity(taskIntent);
            } else {
                activity.startActivityForResult(taskIntent, requestCode);
            }
        } else {
            SystemUtils.blurActivity(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            // The caller hash, request code and pending intent travel as extras.
            intent.putExtra("hashCode", activity.hashCode());
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("taskIntent", taskIntent);
            activity.startActivity(intent);
        }
    }

    public static void requireLogin(Activity activity) {
        // Always uses request code 1001.
        AccountHelper.login(activity, 1001);
    }

    public static void login(Activity activity, int requestCode) {

        restoreSession();
        // An existing session only shows a toast; no screen is started.
        if (Session.token != null && Session.user != null) {
            ToastUtil.showBottom("您已登录账户");
        } else {
            if (!StatusBarUtil.isActivityDestroyed(activity)) {
                SystemUtils.blurActivity(activity);
                Intent switchAccount = new Intent(activity, LoginActivity.class);
                // Brings an existing login screen to the front rather than stacking another.
                switchAccount.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(switchAccount, requestCode);
            }
        }
    }

    public static boolean hasValidToken() {
        // Needs both a local login and a CyanSdk access token.
        if (AccountHelper.isLoggedIn() && CyanSdk.getInstance(AppContextHolder.getInstance().getContext()).getAccessToken() != null) {
            return true;
        }
        return false;
    }
}
