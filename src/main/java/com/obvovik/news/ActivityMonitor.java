/*
 * Suppresses back-to-back launches of the same web page activity by remembering the last intent
 * checked through forbbidenActivity. A caller asks forbbidenActivity before starting an activity.
 * It answers true when three things hold: the intent targets the same class as the remembered one,
 * that class is one of the four known to getType, and both intents carry the same non-null "url"
 * extra. Through the lifecycle callbacks, onActivityCreated drops the remembered intent when an
 * activity of a different kind appears. onActivityDestroyed and onActivityFinish drop it when an
 * activity of the same kind goes away, so the same page can be opened again after it closes.
 */
package com.obvovik.news;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvovik.news.news.AdWebActivity;
import com.obvovik.news.news.NewsVideoWebActivity;
import com.obvovik.news.news.NewsWebActivity;
import com.obvovik.news.web.WebActivity;

public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Copy of the last intent accepted by forbbidenActivity; null means nothing is remembered, so
     * the next check passes and is recorded.
     */
    private Intent mLastIntent = null;

    private static volatile ActivityMonitor instance = null;

    /**
     * Double-checked lazy creation; the volatile field keeps another thread from seeing a
     * half-built instance.
     */
    public static ActivityMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityMonitor.class) {
                if (instance == null) {
                    instance = new ActivityMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mLastIntent != null) {
            // The remembered intent is kept only while the new activity has the same getType code
            // as the intent's target. An intent that no longer resolves is dropped. Two activities
            // outside the known four both have code 0, so they keep it.
            ComponentName componentName = mLastIntent.resolveActivity(activity.getPackageManager());
            int activityType = getType(activity.getClass().getName());
            if (componentName == null) {
                mLastIntent = null;
            } else if (activityType != getType(componentName.getClassName())) {
                mLastIntent = null;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        reset(activity);
    }

    public boolean forbbidenActivity(Context context, Intent intent) {
        boolean isSame = false;
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        String className = componentName == null ? null : componentName.getClassName();
        if (mLastIntent == null) {
            mLastIntent = new Intent(intent);
        } else {
            ComponentName lastComponentName = mLastIntent.resolveActivity(context.getPackageManager());
            if (className != null && lastComponentName != null && TextUtils.equals(className, lastComponentName.getClassName())) {
                int type = getType(className);
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        String url = intent.getStringExtra("url");
                        String lastUrl = mLastIntent.getStringExtra("url");
                        if (url != null && TextUtils.equals(url, lastUrl)) {
                            // A duplicate returns before the record is replaced, so the remembered
                            // intent stays the first one; e.g. two checks of the same page with
                            // url "a" record on the first and return true on the second.
                            return true;
                        }
                    }
                }
            }
            mLastIntent = new Intent(intent);
        }
        return isSame;
    }

    /**
     * Maps the four known activity classes to codes 1 to 4, and any other name, including null, to
     * 0.
     */
    private int getType(String className) {
        int type = 0;
        if (NewsWebActivity.class.getName().equals(className)) {
            type = 1;
        } else if (NewsVideoWebActivity.class.getName().equals(className)) {
            type = 2;
        } else if (AdWebActivity.class.getName().equals(className)) {
            type = 3;
        } else if (WebActivity.class.getName().equals(className)) {
            type = 4;
        }
        return type;
    }


    public void onActivityFinish(Activity activity) {
        reset(activity);
    }

    private void reset(Activity activity) {
        if (mLastIntent != null) {
            ComponentName componentName = mLastIntent.resolveActivity(activity.getPackageManager());
            int activityType = getType(activity.getClass().getName());
            if (componentName != null && activityType == getType(componentName.getClassName())) {
                mLastIntent = null;
            }
        }
    }
}
