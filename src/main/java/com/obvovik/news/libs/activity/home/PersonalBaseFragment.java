package com.obvovik.news.libs.activity.home;

import com.brivonia.app.base.BaseFragment;

/**
 * 个人中心
 */
public abstract class PersonalBaseFragment extends BaseFragment {
}
