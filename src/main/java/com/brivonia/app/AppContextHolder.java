/*
 * Process-wide singleton that holds the application Context and a ProfileProvider. Both stay null
 * until init and setProvider are called, and the getters return whatever was last set. The static
 * logout clears account data through AccountHelper and then announces it with a local broadcast.
 */
package com.brivonia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obvovik.news.libs.activity.account.AccountHelper;

/**
 * 用于存放APP全局信息
 */
public class AppContextHolder {

    private static AppContextHolder instance;
    private Context appContext;
    private ProfileProvider provider;

    private AppContextHolder() {

    }

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    // Created on the first call. The inner null check stops a thread that waited
                    // on the lock from creating a second instance.
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context, not the one passed in, avoids holding an Activity for
        // the life of the process.
        appContext = context.getApplicationContext();
    }

    public void setProvider(ProfileProvider provider) {
        this.provider = provider;
    }

    public ProfileProvider getProvider() {
        return provider;
    }

    public Context getContext() {
        return appContext;
    }

    public static void logout(Activity activity) {
        // 清除用户数据
        AccountHelper.logout(activity);
        // 发送apk logout的广播
        String action = activity.getPackageName() + ".AppLogout";
        // Receivers must register through LocalBroadcastManager for the same
        // package-name-plus-".AppLogout" action, because local broadcasts do not reach globally
        // registered receivers.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
    }
}
