// Stand-in for the Sohu Changyan comment SDK's ReplyRcvComment: a reply the user received.
package com.sohu.cyan.android.sdk.entity;

public class ReplyRcvComment {
    public String topic_title;
    public String topic_source_id;
    public String topic_url;
    public String replied_content;
    public String content;
    public long create_time;
    public Passport passport;

    public String getTopic_title() {
        return topic_title;
    }

    public String getTopic_source_id() {
        return topic_source_id;
    }

    public String getTopic_url() {
        return topic_url;
    }

    public String getReplied_content() {
        return replied_content;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public Passport getPassport() {
        return passport;
    }
}
