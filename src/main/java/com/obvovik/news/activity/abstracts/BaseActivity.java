/*
 * Base activity that starts the push agent in onCreate and reports each resume and pause to
 * analytics with a debug log. finish() and startActivityForResult both go through ActivityMonitor
 * before they reach the framework.
 */
package com.obvovik.news.activity.abstracts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.obvovik.news.ActivityMonitor;
import com.brivonia.app.util.log.LogUtil;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LogUtil.debug("status:onResume=>" + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtil.debug("status:onPause=>" + getClass().getSimpleName());
    }

    @Override
    public void finish() {
        // The monitor is told before super.finish(), while the activity is still alive.
        ActivityMonitor.getInstance().onActivityFinish(this);
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // When the monitor forbids the intent, the launch is dropped without error and no result
        // will ever arrive for requestCode.
        if (!ActivityMonitor.getInstance().forbbidenActivity(this, intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
