/*
 * Ties session tracking to activity lifecycle events. When an activity stops and the app is no
 * longer in the foreground, SessionUtil stores the back time. When any activity starts,
 * SessionUtil checks how long the app was away and may begin a new session. The other callbacks do
 * nothing.
 */
package com.brivonia.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brivonia.util.AppUtils;

/**
 * 注册App生命周期的回调函数
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // This runs on every start, including moves between the app's own activities. With no
        // stored back time the check sees zero elapsed time and keeps the session.
        SessionUtil.checkSessionTimeout();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // at the back of the foreground
        if (!AppUtils.isAppForeground(activity, activity.getPackageName())) {
            SessionUtil.saveBackTime();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
