/*
 * Asks the server for the latest version and decides how to prompt. An empty JSON reply is stored
 * as a "reviewing" flag and shows nothing. Otherwise a higher server versionCode leads to one of
 * two prompts. A non-"n" forceUpdate starts UpdateActivity as a new task from the application
 * context. "n" shows an UpdateDialog on the caller's context. isUpdateCheckDue reads the
 * LAST_UPDATE_CHECK time, which this class resets to 0 for forced updates and UpdateDialog sets
 * when the user picks "later".
 */
package com.obvovik.news.libs.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.ResponseCallback;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Preference key for a millisecond time, shared with UpdateDialog.
     */
    static final String LAST_UPDATE_CHECK = "last_update";

    public static boolean isUpdateCheckDue() {
        // A check is due once more than 86,400,000 ms (24 hours) have passed. A missing value
        // reads as 0, so the first check is always due.
        return System.currentTimeMillis() - DeviceInfo.getPrefs().getLong(LAST_UPDATE_CHECK, 0) > 24 * 60 * 60 * 1000;
    }

    /**
     * The context is cast to Activity, so callers must pass one. clickToggle marks a check the
     * user started: it skips the per-version ignore flag and shows a toast when already up to
     * date.
     */
    public static void checkUpdate(final Context context, final boolean clickToggle) {
        HttpClient.postSigned("tool/androidVersionUp", null, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject object) {
                if (object == null) {
                    return;
                }
                // An empty object is read as the app being under review. The flag is saved even
                // when the activity has gone.
                boolean reviewing = JsonUtil.isEmptyJson(object.toString());
                DeviceInfo.getPrefs().edit().putBoolean("reviewing_119", reviewing).apply();
                if (!StatusBarUtil.isActivityDestroyed((Activity) context) && !reviewing) {
                    final String version = object.optString("versionName", null);
                    final int versionCode = object.optInt("versionCode", 0);
                    final String url = object.optString("url", null);
                    final String forceUpdate = object.optString("forceUpdate");
                    JSONArray msgArray = object.optJSONArray("msg");

                    // For anything but an optional update the time is reset to 0, so
                    // isUpdateCheckDue stays true and the next check prompts again.
                    if (!"n".equals(forceUpdate)) {
                        DeviceInfo.getPrefs().edit().putLong(LAST_UPDATE_CHECK, 0).apply();
                    }
                    // Per-version ignore key, such as "versioncode_update_ignore_42". Automatic
                    // checks stop here when it is set.
                    if (DeviceInfo.getPrefs().getBoolean("versioncode_update_ignore_" + versionCode, false) && !clickToggle) {
                        return;
                    }
                    // Prompts only for a named version with a higher code. For example, server 120
                    // over installed 118 prompts, while 118 over 118 falls to the else branch.
                    if (!TextUtils.isEmpty(version) && versionCode > DeviceInfo.getVersionCode(AppContextHolder.getInstance().getContext())) {
                        final Version versionObject = new Version(versionCode, version, url, forceUpdate);
                        final List<String> des = new ArrayList<>();
                        for (int i = 0; msgArray != null && i < msgArray.length(); i++) {
                            des.add(msgArray.optString(i, null));
                        }
                        versionObject.setDeses(des);
                        if (!"n".equals(forceUpdate)) {
                            Intent intent = new Intent(AppContextHolder.getInstance().getContext(), UpdateActivity.class);
                            intent.putExtra("version", versionObject);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContextHolder.getInstance().getContext().startActivity(intent);
                        } else {
                            versionObject.setForceUpdate("n");
                            new UpdateDialog(context, versionObject).show();
                        }
                    } else {
                        // Only a check the user started reports that the app is current.
                        // Background checks stay silent.
                        if (clickToggle) {
                            ToastUtil.showCenter("当前已是最新版");
                        }
                    }
                }
            }
        });
    }
}
