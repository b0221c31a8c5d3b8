/*
 * Plain view holder type for the channel grid, adding only the KeepClass marker to BaseViewHolder.
 */
package com.obvovik.news.libs.activity.channel;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.brivonia.proguarded.KeepClass;

class ChannelBaseViewHolder extends BaseViewHolder implements KeepClass {
    public ChannelBaseViewHolder(View view) {
        super(view);
    }
}
