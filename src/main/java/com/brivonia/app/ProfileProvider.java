package com.brivonia.app;

/**
 * Registered through AppContextHolder.setProvider. Each getter supplies one ExtraInfo block.
 */
public interface ProfileProvider {

    ExtraInfo getUserInfo();
    ExtraInfo getShareInfo();
    ExtraInfo getDeviceInfo();
    ExtraInfo getAppInfo();
    /** WeChat app id block, read at launch. */
    ExtraInfo getWechatInfo();
    /** Weibo login: id is the app key, subtitle the redirect URL, url the scope. */
    ExtraInfo getLoginInfo();
    AppConfig getWeixinConfig();
    AppConfig getQqConfig();
    AppConfig getWeiboConfig();

}
