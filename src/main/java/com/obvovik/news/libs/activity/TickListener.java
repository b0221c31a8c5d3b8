/*
 * Callback that receives a single long time value through onTick.
 */
package com.obvovik.news.libs.activity;

public interface TickListener {

    void onTick(long time);
}
