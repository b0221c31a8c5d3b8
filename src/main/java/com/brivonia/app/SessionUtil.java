/*
 * Keeps a session id and the time the app went to the background in DeviceInfo's shared
 * preferences. A new id is the MD5 of the current time in milliseconds. checkSessionTimeout
 * replaces the id when the stored back time is more than 6,000,000 ms old (100 minutes). It then
 * always clears the back time, so each stay in the background is measured once.
 */
package com.brivonia.app;

import com.brivonia.app.download.Md5Util;
import com.obvovik.news.libs.common.DeviceInfo;

public class SessionUtil {

    private static final String KEY_SESSION_ID = "_key_for_session_id";
    private static final String KEY_BACK_TIME = "_key_for_session_back_time";

    /**
     * 获取会话ID，不存在时先创建
     */
    public static String getSessionId() {
        String sessionId = DeviceInfo.getPrefs().getString(KEY_SESSION_ID, null);
        // When no id exists, one is created and read back. apply() updates the in-memory
        // preferences at once, so the re-read sees the new value.
        if (sessionId == null) {
            createSessionId();
            sessionId = DeviceInfo.getPrefs().getString(KEY_SESSION_ID, null);
        }

        return sessionId;
    }

    public static void createSessionId() {
        DeviceInfo.getPrefs().edit()
                .putString(KEY_SESSION_ID, Md5Util.md5(Long.toString(System.currentTimeMillis())))
                .apply();
    }

    public static void saveBackTime() {
        DeviceInfo.getPrefs().edit()
                .putLong(KEY_BACK_TIME, System.currentTimeMillis())
                .apply();
    }

    public static void clearBackTime() {
        DeviceInfo.getPrefs().edit().remove(KEY_BACK_TIME).apply();
    }

    // 在后台停留超时后，创建一段新的会话
    public static void checkSessionTimeout() {
        long currentTime = System.currentTimeMillis();
        // With no stored back time the default is the current time, giving zero elapsed. Example:
        // back time 1,000 and now 6,002,000 gives 6,001,000, which is over 6,000,000, so a new id
        // is created.
        long backTime = DeviceInfo.getPrefs().getLong(KEY_BACK_TIME, currentTime);
        if ((currentTime - backTime) > 6000000L) {
            createSessionId();
        }
        // The app is in use again: the next timeout counts from its next stay in the background.
        clearBackTime();
    }
}
