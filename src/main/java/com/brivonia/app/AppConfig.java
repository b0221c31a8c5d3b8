package com.brivonia.app;

/**
 * Credentials of one sign-in/share platform (WeChat, QQ or Weibo). Values not used by a platform
 * are null.
 */
public class AppConfig {

    private final String appId;
    private final String appSecret;
    private final String redirectUrl;
    private final String scope;

    public AppConfig(String appId, String appSecret, String redirectUrl, String scope) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
