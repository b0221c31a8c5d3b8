/*
 * Keeps one intercepted navigation intent so that a repeat request for the same url can be
 * refused, and drops it as activities come and go. forbbidenActivity compares each new intent's
 * url extra with the stored one. The lifecycle callbacks and onActivityFinish decide when the
 * stored intent stops counting, by comparing getType of the stored intent's resolved target class
 * with getType of the activity being created or destroyed. The stored intent is a single field on
 * a lazily built singleton.
 */
package com.obvovik.news.libs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivonia.app.web.WebActivity;
import com.obvovik.news.news.AdWebActivity;
import com.obvovik.news.libs.activity.NewsVideoWebActivity;
import com.obvovik.news.libs.activity.NewsWebActivity;

/**
 * 检测当前app所有的activity每个页面在进入和出栈之前的动作
 */
public class MyActivityMonitor implements Application.ActivityLifecycleCallbacks {

    private static volatile MyActivityMonitor instance = null;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock keep
     * two threads from each building a monitor.
     */
    public static MyActivityMonitor getInstance() {
        if (instance == null) {
            synchronized (MyActivityMonitor.class) {
                if (instance == null) {
                    instance = new MyActivityMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A new activity of a different type than the stored intent's target drops the stored
        // intent, while one of the same type keeps it. Classes not listed in getType all map to 0,
        // so two unlisted classes count as the same type.
        if (mLastIntent != null) {
            ComponentName componentName = mLastIntent.resolveActivity(activity.getPackageManager());
            String fromName = activity.getClass().getName();
            int fromType = getType(fromName);

            // An intent that resolves to no activity is dropped here, whereas reset leaves it in
            // place in that case.
            if (componentName == null) {
                mLastIntent = null;
            } else {
                if (fromType == getType(componentName.getClassName())) {
                    //同类型页面保留参数，待其销毁时再清空
                } else {
                    mLastIntent = null;
                }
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

    //用来保存用户封禁使用的遗嘱intent
    private Intent mLastIntent = null;

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        reset(activity);
    }

    /**
     * 是否禁止打开
     *
     * @param intent 拦截的intent
     * @return true:禁止 false:不禁止
     */
    public boolean forbbidenActivity(Context context, Intent intent) {
        boolean isForbbiden = false;
        // A null url never blocks, because the null check fails and the stored intent is replaced.
        // Example: store url a, then a returns true and keeps the stored copy, then b returns
        // false and stores b.
        if (mLastIntent == null) {
            //第一次拦截 不阻止 直接保存下来用于比较
            mLastIntent = new Intent(intent);
        } else {
            //只要有一次的url一样，就会被拦截当前的intent
            String url = intent.getStringExtra("url");
            String mLastUrl = mLastIntent.getStringExtra("url");
            if (url != null && TextUtils.equals(url, mLastUrl)) {
                //与上次的url相同 阻止
                isForbbiden = true;
            } else {
                //不同的就重置当前的intent
                mLastIntent = new Intent(intent);
            }
        }
        return isForbbiden;
    }

    //定义全局唯一识别的type
    //四种类型
    private int getType(String name) {
        //新闻
        if (NewsWebActivity.class.getName().equals(name)) {
            return 1;
        } else if (NewsVideoWebActivity.class.getName().equals(name)) {//新闻视频
            return 2;
        } else if (AdWebActivity.class.getName().equals(name)) {//广告页面
            return 3;
        } else if (WebActivity.class.getName().equals(name)) {//普通的WebActivity
            return 4;
        }
        return 0;
    }

    /**
     * 清空对比数据的intent
     */
    public void onActivityFinish(Activity activity) {
        reset(activity);
    }

    /**
     * Clears the stored intent only when the activity has the same type as the intent's target. An
     * unresolvable intent or a different type leaves it in place.
     */
    private void reset(Activity activity) {
        if (mLastIntent != null) {
            ComponentName componentName = mLastIntent.resolveActivity(activity.getPackageManager());
            String fromName = activity.getClass().getName();
            int fromType = getType(fromName);

            if (componentName == null) {
                return;
            }

            if (fromType == getType(componentName.getClassName())) {
                //页面与拦截的目标同类型时清空封禁参数
                mLastIntent = null;
            }
        }
    }
}
