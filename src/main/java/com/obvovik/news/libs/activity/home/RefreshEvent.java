package com.obvovik.news.libs.activity.home;

/**
 * 需要刷新个人中心面板
 */
public class RefreshEvent {
}
