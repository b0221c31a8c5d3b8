package com.obvovik.news.libs.common;

import com.obvovik.news.libs.model.UserBean;

/**
 * 当前登录会话。AccountHelper 把 token 存在 prefs 的 "access_token"，用户 JSON 存在 "user"。
 */
public class Session {
    public static String token;
    public static UserBean user;
}
