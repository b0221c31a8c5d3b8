package com.obvovik.news.libs.activity.account.personal;

/**
 * 通知个人中心重新加载任务
 */
public class ReloadTasksEvent {
}
