/*
 * Holds the views of a reply row and fills them from a ReplyMessage: time, topic title, reply
 * text, replied-to content, nickname and avatar. ReplyAdapter creates it, passes in the inflater
 * and view type, and calls findViews before any bind, which writes into the views found there. The
 * image display options are built once per holder in the constructor and reused for each avatar
 * load.
 */
package com.obvovik.news.libs.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.date.DateUtil;
import com.brivonia.util.ImageOptionsHelper;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;
import com.obvovik.news.libs.model.ReplyMessage;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReplyViewHolder extends BaseViewHolder<ReplyMessage> {
    private LayoutInflater inflater;
    private int viewType;
    private TextView titleView;
    private TextView timeView;
    private TextView replyView;
    private TextView commentView;
    private TextView userNameView;
    private CircleImageView avatarView;
    private DisplayImageOptions imageOptions;

    public ReplyViewHolder(View itemView) {
        super(itemView);
        imageOptions = ImageOptionsHelper.createDisplayOptions(R.mipmap.default_per_icon, false);
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void findViews(View view) {
        timeView = (TextView) view.findViewById(R.id.time);
        titleView = (TextView) view.findViewById(R.id.title);
        replyView = (TextView) view.findViewById(R.id.reply);
        commentView = (TextView) view.findViewById(R.id.comment);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        avatarView = (CircleImageView) view.findViewById(R.id.user_img);
    }


    @Override
    public void bind(ReplyMessage reply) {
        // Tags the root view with the bound message under R.id.adapter_id, so code that holds only
        // the view can read the message back.
        getView().setTag(R.id.adapter_id, reply);
        timeView.setText(DateUtil.formatTime(reply.getCreateTime()));
        titleView.setText(reply.getTopicTitle());
        replyView.setText(reply.getContent());
        commentView.setText(reply.getRepliedContent());
        userNameView.setText(reply.getNickname());
        // Universal Image Loader loads the avatar URL into the view asynchronously, using the
        // per-holder options from the constructor.
        ImageLoader.getInstance().displayImage(reply.getAvatar(),avatarView,imageOptions);
    }
}
