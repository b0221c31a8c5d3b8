/*
 * Subclass of com.brivonia.app.stack.BaseActivity that adds no behaviour of its own.
 */
package com.obvovik.news.libs.activity.base;

public class BaseActivity extends com.brivonia.app.stack.BaseActivity {
}
