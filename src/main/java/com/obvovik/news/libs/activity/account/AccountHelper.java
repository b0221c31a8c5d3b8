/*
 * Manages the account held in the static Session.token and Session.user fields, mirroring them in
 * DeviceInfo preferences under "access_token" and "user" (the user stored as a JSON string).
 * restoreSession and isLoggedIn pull the stored values into Session, saveSession writes them back,
 * and logout clears both places along with related keys. The login helpers open LoginActivity over
 * a blurred screen when no session exists, and syncCyanAccount copies the current user into the
 * CyanSdk account. The remaining helpers build an image-crop request into a cache file and
 * throttle notification and profile refreshes with flags and timestamps kept in the same
 * preferences.
 */
package com.obvovik.news.libs.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.callback.Refreshable;
import com.brivonia.util.SystemUtils;
import com.brivonia.util.FileUtils;
import com.brivonia.exception.ApiException;
import com.brivonia.http.HttpClient;
import com.brivonia.http.ResponseCallback;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.obvovik.news.libs.activity.account.personal.PersonalActivity;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.UserBean;

import java.io.File;

import org.json.JSONObject;

/**
 * 帐户工具类
 */
public class AccountHelper {

    /**
     * The token always takes the stored value or null. The user is replaced only when a non-empty
     * stored JSON parses, so a missing entry or a parse failure keeps whatever Session.user held
     * before.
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


    /**
     * Reloads from preferences only when either field is null, and then overwrites the token even
     * if it was set in memory; a failed parse clears the user. Example: with a token in memory, a
     * null user and nothing stored, the token becomes null and the result is false.
     */
    public static boolean isLoggedIn() {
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


    /**
     * Writes only non-null fields and never removes a key, so a null field leaves its old stored
     * value. The user is serialised with fastjson and read back by the methods above through new
     * UserBean(JSONObject).
     */
    public static void saveSession() {
        if (Session.user != null) {
            DeviceInfo.getPrefs().edit().putString("user", JSON.toJSONString(Session.user)).apply();
        }

        if (Session.token != null) {
            DeviceInfo.getPrefs().edit().putString("access_token", Session.token).apply();
        }
    }


    /**
     * Synchronized on AccountHelper.class. Stored keys are removed first, and a CyanSdk logout
     * failure is only printed. The per-user "signInDate_" key is removed before Session.user is
     * cleared because its name needs the uid, and the uid check is repeated under a lock on
     * Session.class.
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
                if (Session.user != null && Session.user.uid != null) {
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
            // A requestCode of -1 starts the intent without waiting for a result; any other value
            // starts it for a result under that code.
            if (requestCode == -1) {
                activity.startActivity(taskIntent);
            } else {
                activity.startActivityForResult(taskIntent, requestCode);
            }
        } else {
            // When not logged in, the target intent is not started here. It travels to
            // LoginActivity as the "taskIntent" extra, together with the request code and the
            // caller's hashCode, and LoginActivity itself is started without a result.
            SystemUtils.blurActivity(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("hashCode", activity.hashCode());
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("taskIntent", taskIntent);
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the fixed request code 1001, so the login result reaches the caller's onActivityResult
     * under that code.
     */
    public static void requireLogin(Activity activity) {
        AccountHelper.login(activity, 1001);
    }

    public static void login(Activity activity, int requestCode) {

        // restoreSession runs first so that a session stored in preferences counts as logged in,
        // in which case only a toast appears.
        restoreSession();
        if (Session.token != null && Session.user != null) {
            ToastUtil.showBottom("您已登录账户");
        } else {
            // Nothing opens for a destroyed activity. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
            // existing LoginActivity in the task forward instead of stacking a new one.
            if (!StatusBarUtil.isActivityDestroyed(activity)) {
                SystemUtils.blurActivity(activity);
                Intent switchAccount = new Intent(activity, LoginActivity.class);
                switchAccount.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(switchAccount, requestCode);
            }
        }
    }

    public static boolean hasValidToken() {
        // True only when the app session is complete and CyanSdk also holds an access token.
        if (AccountHelper.isLoggedIn() && CyanSdk.getInstance(AppContextHolder.getInstance().getContext()).getAccessToken() != null) {
            return true;
        }
        return false;
    }

    public static void syncCyanAccount(Context context, CallBack callBack) {
        // With no user, a login screen (request code 1006) opens only when the context is an
        // Activity and a callback was given. Otherwise the call does nothing, and in this branch
        // the callback is never invoked.
        if (Session.user == null) {
            if (context instanceof Activity) {
                if (callBack != null)
                    AccountHelper.login((Activity) context, 1006);
            }
        } else {
            // A missing callback is replaced by one that only logs success or prints the error.
            if (callBack == null) {
                callBack = new CallBack() {
                    @Override
                    public void success() {
                        LogUtil.info("sync cyan user infor successful.");
                    }

                    @Override
                    public void error(CyanException e) {
                        e.printStackTrace();
                    }
                };
            }

            // Copies the uid into isv_refer_id, plus nickname and avatar, from the current user.
            AccountInfo info = new AccountInfo();
            info.isv_refer_id = Session.user.uid;
            info.nickname = Session.user.nickname;
            info.img_url = Session.user.avatar;

            CyanSdk.getInstance(context).setAccountInfo(info, callBack);
        }
    }

    public static Uri getCacheImageUri() throws ApiException {
        return Uri.fromFile(new File(getCacheImagePath()));
    }

    /**
     * The suffix is appended directly, with no separator added here. An ApiException from
     * FileUtils propagates to getCacheImageUri and from there to startCrop.
     */
    public static String getCacheImagePath() throws ApiException {
        return FileUtils.getExternalDirPath("photo") + "_user_cache.jpg";
    }

    /**
     * 裁剪头像
     * @param fixedRatio 是否固定宽高比为width/height
     */
    public static void startCrop(final Activity activity, Uri uri, int width, int height, boolean fixedRatio) {
        // With fixedRatio false the crop frame is 1:1, yet the output is always width x height.
        // The cropped image goes to the cache file, and callers must handle request code
        // PersonalActivity.PHOTO_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", fixedRatio ? width : 1); // 裁剪框比例
        intent.putExtra("aspectY", fixedRatio ? height : 1);
        intent.putExtra("outputX", width); // 输出图片大小
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // 裁剪后是否返回bitmap
        intent.putExtra("return-data", false);
        // If the cache file location cannot be resolved, the crop never starts and the exception
        // message is shown as a toast.
        try {
            // 保存到本地
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCacheImageUri());
        } catch (ApiException e) {
            ToastUtil.showCenter(e.getMessage());
            return;
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Checking resolveActivity first avoids the ActivityNotFoundException that
        // startActivityForResult throws when no app handles the crop action.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, PersonalActivity.PHOTO_CROP);
        } else {
            ToastUtil.showCenter("找不到合适的裁剪程序");
        }
    }

    public static void refreshNotifications(final Refreshable refreshable) {
        // Here "message_refresh_timemillis" is a boolean gate, not a timestamp. Once it is set
        // true, every later call returns without work, and nothing in this class resets it.
        if (!DeviceInfo.getPrefs().getBoolean("message_refresh_timemillis", false)) {
            if (!AccountHelper.isLoggedIn()) {
                // Logged out: the count is reset to 0 with a synchronous commit before the UI is
                // told to refresh.
                DeviceInfo.getPrefs().edit().putInt("new_notification_num", 0).commit();
                refreshable.refreshUserInfo();
            } else {
                // Set before posting, so calls made while the request is in flight do not post
                // again.
                DeviceInfo.getPrefs().edit().putBoolean("message_refresh_timemillis", true).apply();

                HttpClient.postSigned("my/newNotificationNum", null, new ResponseCallback() {
                    @Override
                    protected boolean shouldShowError() {
                        return false;
                    }

                    @Override
                    public void onDataObject(JSONObject obj) {
                        // A response without the field stores 0.
                        DeviceInfo.getPrefs().edit().putInt("new_notification_num", obj.optInt("new_notification_num", 0)).commit();
                        if (refreshable != null) {
                            refreshable.refreshUserInfo();
                        }
                    }
                });
            }
        }
    }

    public static void refreshProfile(final Refreshable refreshable) {
        if (!AccountHelper.isLoggedIn()) {
            if (refreshable != null) {
                refreshable.refreshUserInfo();
            }
        } else {
            // The window is 1000 * 60 * 20 = 1,200,000 ms. Inside it, the UI refreshes from the
            // current Session data without a request.
            if (!isRefreshDue("profile_refresh_timemillis", 1000 * 60 * 20)) {
                if (refreshable != null) {
                    refreshable.refreshUserInfo();
                }
            } else {
                // Marked before the request so that repeated calls within the window do not post
                // again; onError and shouldIgnoreCode remove the mark so the next call retries.
                markRefreshed("profile_refresh_timemillis");
                HttpClient.postSigned("my/updateprofile", null, new ResponseCallback() {
                    @Override
                    public void onDataObject(JSONObject obj) {
                        // Reloads the stored session first, then overwrites only the fields the
                        // response gives as non-empty strings, and saves. Absent fields keep their
                        // old values.
                        AccountHelper.restoreSession();
                        if (Session.user != null) {
                            String point = obj.optString("point", null);
                            if (!TextUtils.isEmpty(point)) {
                                Session.user.point = point;
                            }
                            String oldpoint = obj.optString("oldpoint", null);
                            if (!TextUtils.isEmpty(oldpoint)) {
                                Session.user.oldpoint = oldpoint;
                            }
                            String money = obj.optString("money", null);
                            if (!TextUtils.isEmpty(money)) {
                                Session.user.money = money;
                            }
                            String totalMoney = obj.optString("total_money", null);
                            if (!TextUtils.isEmpty(totalMoney)) {
                                Session.user.total_money = totalMoney;
                            }
                            AccountHelper.saveSession();
                        }
                        if (refreshable != null) {
                            refreshable.refreshUserInfo();
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    protected boolean shouldShowError() {
                        return false;
                    }

                    @Override
                    public void onError() {
                        clearRefreshMark("profile_refresh_timemillis");
                    }

                    @Override
                    public boolean shouldIgnoreCode(int returnCode) {
                        clearRefreshMark("profile_refresh_timemillis");
                        if (refreshable != null) {
                            refreshable.refreshUserInfo();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * A missing key reads as 0, so the first call is due. Example: last refresh 1,000,000 and now
     * 2,300,000 give 1,300,000 > 1,200,000, so it is due; a difference exactly equal to the
     * threshold is not.
     */
    public static boolean isRefreshDue(String key, int threshold) {
        long lastRefreshTime = DeviceInfo.getPrefs().getLong(key, 0);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastRefreshTime > threshold;
    }

    public static void markRefreshed(String key) {
        long currentTime = System.currentTimeMillis();
        DeviceInfo.getPrefs().edit().putLong(key, currentTime).apply();
    }

    /**
     * Removing the key makes the next isRefreshDue call treat the last refresh as time 0.
     */
    public static void clearRefreshMark(String key) {
        DeviceInfo.getPrefs().edit().remove(key).apply();
    }
}
