package com.obvovik.news.libs.data;

import com.obvovik.news.libs.common.Session;

/**
 * Session 的另一个名字：UserData.user 就是 Session.user。
 */
public class UserData extends Session {
}
