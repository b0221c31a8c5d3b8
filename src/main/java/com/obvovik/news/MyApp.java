/*
 * Sets up the app at start-up. onCreate lets the base class run, then registers the app and a
 * ProfileProvider with AppContextHolder. After that it sets up session ids, activity tracking,
 * image loading and the key-value store with two String tables. The nested provider answers
 * AppContextHolder's requests for user, device, app, share and login details. User fields come
 * from Session.user, the other details from DeviceInfo, AppUtils and the constants here.
 * getContext and Logout are static shortcuts into AppContextHolder.
 */
package com.obvovik.news;

import android.app.Activity;
import android.content.Context;

import com.brivonia.app.AppConfig;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.BaseApplication;
import com.brivonia.app.ExtraInfo;
import com.brivonia.app.ProfileProvider;
import com.brivonia.util.AppUtils;
import com.brivonia.util.ImageOptionsHelper;
import com.obvovik.news.libs.MyActivityMonitor;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.zentenix.kvstore.KVManager;

/**
 * The application: sets up the app-wide holders before any screen starts.
 */
public class MyApp extends BaseApplication {

    /** Local broadcast sent on logout; AppContextHolder.logout sends package name + ".AppLogout". */
    public static final String LOGOUT = "com.obvovik.news.AppLogout";

    /**
     * The id and secret are read by both getShareInfo and getWeixinConfig, so changing them here
     * changes both.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * getLoginInfo and getWeiboConfig both read the redirect URL and scope, so the two stay in
     * step.
     */
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext and DeviceInfo read the context back from the holder, so init runs before
        // anything that may use them.
        AppContextHolder.getInstance().init(this);
        AppContextHolder.getInstance().setProvider(new AppProfileProvider());
        initSessionsId();
        registerActivityLifecycleCallbacks(MyActivityMonitor.getInstance());
        ImageOptionsHelper.initImageLoader(this);
        KVManager.getInstance().init(this);
        // Two String-valued tables are created on each process start, after the manager has been
        // initialised.
        KVManager.getInstance().createTable("read_history", String.class);
        KVManager.getInstance().createTable("greendao_resource", String.class);
    }

    public static Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    /** Clears the user's data and broadcasts {@link #LOGOUT}. */
    public static void Logout(Activity activity) {
        AppContextHolder.logout(activity);
    }

    private static class AppProfileProvider implements ProfileProvider {

        @Override
        public ExtraInfo getUserInfo() {
            // With nobody logged in, the info carries a null uid and no title or url. Otherwise
            // the nickname fills the title and the avatar fills the url.
            ExtraInfo info = new ExtraInfo(Session.user == null ? null : Session.user.uid);
            if (Session.user != null) {
                info.setTitle(Session.user.nickname);
                info.setUrl(Session.user.avatar);
            }
            return info;
        }

        @Override
        public ExtraInfo getShareInfo() {
            return new ExtraInfo(WECHAT_APP_ID, WECHAT_APP_SECRET);
        }

        @Override
        public ExtraInfo getDeviceInfo() {
            return new ExtraInfo(DeviceInfo.getDeviceId());
        }

        @Override
        public ExtraInfo getAppInfo() {
            return new ExtraInfo(AppUtils.getAppPackageName(), AppUtils.getVersionName(getContext()));
        }

        @Override
        public ExtraInfo getWechatInfo() {
            return new ExtraInfo(WECHAT_APP_ID);
        }

        @Override
        public ExtraInfo getLoginInfo() {
            // Next to the key, the redirect URL goes in the subtitle field and the scope in the
            // url field.
            ExtraInfo info = new ExtraInfo(WEIBO_APP_KEY);
            info.setSubtitle(WEIBO_REDIRECT_URL);
            info.setUrl(WEIBO_SCOPE);
            return info;
        }

        @Override
        public AppConfig getWeixinConfig() {
            // Going by the three configs, the AppConfig arguments are id, secret, redirect URL and
            // scope, with null in each unused slot.
            return new AppConfig(WECHAT_APP_ID, WECHAT_APP_SECRET, null, null);
        }

        @Override
        public AppConfig getQqConfig() {
            return new AppConfig(QQ_APP_ID, null, null, null);
        }

        @Override
        public AppConfig getWeiboConfig() {
            return new AppConfig(WEIBO_APP_KEY, null, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
        }
    }
}
