/*
 * Wraps a reply notice from the Cyan SDK, copying the topic title and id, the replied-to and reply
 * texts, the time stamp, the topic link and the replier's nickname and avatar. It has no setters,
 * so its values are fixed once built, and it is Serializable.
 */
package com.obvovik.news.libs.model;

import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.entity.ReplyRcvComment;

import java.io.Serializable;

public class ReplyMessage implements Serializable {
    /**
     * topic_title 话题标题
     * topic_source_id  话题id
     * replied_content   评论回复的内容
     * content    回复内容
     * create_time  回复的时间戳
     * topic_url 话题链接
     * passport 回复者
     */
    private String topicTitle;
    private String topicSourceId;
    private String repliedContent;
    private String content;
    private String nickname;
    private String avatar;
    private long createTime;
    private String topicUrl;


    /**
     * Values are copied straight from the SDK getters without conversion; createTime keeps the
     * SDK's long value as is.
     */
    public ReplyMessage(ReplyRcvComment rcvComment){
        topicTitle = rcvComment.getTopic_title();
        topicSourceId = rcvComment.getTopic_source_id();
        repliedContent = rcvComment.getReplied_content();
        content = rcvComment.getContent();
        createTime = rcvComment.getCreate_time();
        topicUrl = rcvComment.getTopic_url();
        // Without a passport the nickname and avatar stay null.
        Passport passport = rcvComment.getPassport();
        if (passport != null) {
            nickname = passport.nickname;
            avatar = passport.img_url;
        }
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getRepliedContent() {
        return repliedContent;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }
}
