/*
 * Callback contract that delivers a result of any object type.
 */
package com.obvovik.news.libs.activity;

public interface ObjectCallback {
    void onResult(Object info);
}
