package com.obvovik.news.libs.data;

import android.content.SharedPreferences;

import com.obvovik.news.libs.common.DeviceInfo;

public class PreferenceStore {

    public static SharedPreferences getPreferences() {
        return DeviceInfo.getPrefs();
    }
}
