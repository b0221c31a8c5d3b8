package com.brivonia.app;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.obvovik.news.libs.ActivityIntentTracker;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Not called from onCreate here, so a subclass must call it. It starts a new session and drops
     * any stale back time, so the first start cannot time out.
     */
    protected void initSessionsId() {
        SessionUtil.createSessionId();
        SessionUtil.clearBackTime();

        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
    }

    @Override
    public void startActivity(Intent intent) {
        // The base class hands this call straight to its base context; route it through the filter below.
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Duplicate starts are dropped silently.
        if (!ActivityIntentTracker.getInstance().isDuplicate(this, intent)) {
            super.startActivity(intent, options);
        }
    }
}
