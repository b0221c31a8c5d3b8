package com.obvovik.news.libs.activity.base;

import com.obvovik.news.activity.abstracts.BaseActionBarActivity;

/**
 * The action-bar activity base under the name the libs screens use.
 */
public class BaseNewsBarActivity extends BaseActionBarActivity {
}
