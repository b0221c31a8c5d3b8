package com.obvovik.news.libs.data;

import com.obvovik.news.libs.common.Session;

/**
 * Session 的另一个名字：UserSession.user 就是 Session.user。
 */
public class UserSession extends Session {
}
