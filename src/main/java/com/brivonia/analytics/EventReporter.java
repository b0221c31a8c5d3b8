/*
 * Sends named analytics events through MobclickAgent, each optionally with a string map and an
 * integer value. The shortcut methods fill in the default prefix "1_0_0_" or wrap one key/value
 * pair in a one-entry map. Every call then ends in one of three core methods. Each core method
 * joins prefix and name. When LogUtil is enabled the event is only written to the log and not
 * sent. Otherwise it is sent only if the name is non-empty.
 */
package com.brivonia.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import logging.core.LogWriter;

import com.brivonia.app.util.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * event track
 */

public class EventReporter {

    public static void trackEvent(Context context, String eventName) {
        trackNamedEvent(context, "1_0_0_", eventName);
    }

    public static void trackKeyValueEvent(Context context, String eventName, String key, String value) {
        // Sized for exactly the one pair put next.
        Map<String, String> data = new ArrayMap<>(1);
        data.put(key, value);
        trackEventWithData(context, "1_0_0_", eventName, data);
    }

    public static void trackCategoryKeyValueEvent(Context context, String category, String eventName, String key, String value) {
        Map<String, String> data = new ArrayMap<>(1);
        data.put(key, value);
        trackEventWithData(context, category, eventName, data);
    }

    public static void trackEventWithValue(Context context, String eventName, Map<String, String> data, int value) {
        trackEventWithDataAndValue(context, "1_0_0_", eventName, data, value);
    }

    public static void trackNamedEvent(Context context, @NonNull String category, @NonNull String eventName) {
        // For example, category "1_0_0_" and name "share" give "1_0_0_share".
        String trackEvent = category + eventName;
        if (LogUtil.isEnabled()) {
            LogWriter.write("umeng event:%s", trackEvent);
        } else if (!TextUtils.isEmpty(eventName)) {
            MobclickAgent.onEvent(context, category + eventName);
        }
    }

    /**
     * The category is the prefix and eventName the name. Only eventName is checked for
     * emptiness.
     */
    public static void trackEventWithData(Context context, @NonNull String category, @NonNull String eventName, Map<String, String> data) {
        String trackEvent = category + eventName;
        if (LogUtil.isEnabled()) {
            LogWriter.write("umeng event: %s, data: %s", trackEvent, data);
        } else if (!TextUtils.isEmpty(eventName)) {
            MobclickAgent.onEvent(context, category + eventName, data);
        }
    }

    public static void trackEventWithDataAndValue(Context context, @NonNull String category, @NonNull String eventName, Map<String, String> data, int value) {
        String trackEvent = category + eventName;
        if (LogUtil.isEnabled()) {
            LogWriter.write("umeng event: %s, data: %s", trackEvent, data);
        } else if (!TextUtils.isEmpty(eventName)) {
            // onEventValue sends the integer together with the map under the joined event name.
            MobclickAgent.onEventValue(context, category + eventName, data, value);
        }
    }
}
