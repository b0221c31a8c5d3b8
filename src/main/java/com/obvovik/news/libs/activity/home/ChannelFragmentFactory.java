/*
 * Builds a ChannelWebFragment for one channel and tab position, setting both through setters and
 * also storing them in its arguments Bundle under "ChannelTitle" and "position".
 */
package com.obvovik.news.libs.activity.home;

import android.os.Bundle;

import com.obvovik.news.libs.activity.ChannelWebFragment;
import com.obvovik.news.libs.model.ChannelTitle;

public class ChannelFragmentFactory {

    public static ChannelWebFragment newInstance(ChannelTitle channel, int position){
        ChannelWebFragment fragment = new ChannelWebFragment();
        fragment.setPosition(position);
        fragment.setChannel(channel);

        Bundle args = new Bundle();
        args.putSerializable("ChannelTitle", channel);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }
}
