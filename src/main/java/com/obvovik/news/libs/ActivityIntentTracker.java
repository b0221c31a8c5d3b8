package com.obvovik.news.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The duplicate-start filter of MyActivityMonitor under the names the base activity and the
 * application use. The state lives in MyActivityMonitor.
 */
public class ActivityIntentTracker {
    private static final ActivityIntentTracker instance = new ActivityIntentTracker();

    public static ActivityIntentTracker getInstance() {
        return instance;
    }

    public boolean isDuplicate(Context context, Intent intent) {
        return MyActivityMonitor.getInstance().forbbidenActivity(context, intent);
    }

    public void clearPending(Activity activity) {
        MyActivityMonitor.getInstance().onActivityFinish(activity);
    }
}
