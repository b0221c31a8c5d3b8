package com.obvovik.news.libs.activity.account;

/**
 * Session calls of AccountHelper under the names InviteActivity and PersonalActivity use.
 */
public class LoginManager {

    public static void init() {
        AccountHelper.restoreSession();
    }

    public static void loadUserInfo() {
        AccountHelper.restoreSession();
    }

    public static void saveUserInfo() {
        AccountHelper.saveSession();
    }

    public static boolean isLogin() {
        return AccountHelper.isLoggedIn();
    }

    public static boolean isLoggedIn() {
        return AccountHelper.isLoggedIn();
    }
}
