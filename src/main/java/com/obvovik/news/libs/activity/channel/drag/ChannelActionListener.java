/*
 * Contract through which drag handling reports item moves and asks for a drag to start on a
 * holder.
 */
package com.obvovik.news.libs.activity.channel.drag;

import com.chad.library.adapter.base.BaseViewHolder;

public interface ChannelActionListener {

    void onItemMoved(int fromPosition, int destPosition);

    void onStartDrag(BaseViewHolder holder);
}
