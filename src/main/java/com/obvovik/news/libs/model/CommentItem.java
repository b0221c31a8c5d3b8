/*
 * Represents one comment for display, built empty, as a copy of another CommentItem, or from a
 * comment entity of the Cyan SDK. The SDK constructor turns numeric times, counts and ids into
 * strings, decodes emoji in the content and walks the nested comments recursively, so replies
 * mirrors the SDK's reply tree. The supported, expanded and extra fields are not filled from the
 * SDK entity; callers set them through the setters.
 */
package com.obvovik.news.libs.model;

import com.brivonia.util.EmojiUtils;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentItem {
    
    private String nickname;
    private String avatar;
    private String createTime;
    private String supportCount;
    private String content;
    private String commentId;
    /**
     * Starts as an empty list and is filled only by the SDK constructor; getReplies hands out this
     * live list, not a copy.
     */
    private List<CommentItem> replies = new ArrayList<>();

    private String extra;
    private boolean supported = false;
    private boolean expanded = false;

    public CommentItem(){}

    /**
     * Copies every scalar field but not the replies, so the new item begins with an empty replies
     * list.
     */
    public CommentItem(CommentItem commentItem){
        this.nickname = commentItem.getNickname();
        this.createTime = commentItem.getCreateTime();
        this.supportCount = commentItem.getSupportCount();
        this.content = commentItem.getContent();
        this.avatar = commentItem.getAvatar();
        this.extra = commentItem.getExtra();
        this.commentId = commentItem.getCommentId();
        this.supported = commentItem.isSupported();
        this.expanded = commentItem.expanded;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }


    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(String supportCount) {
        this.supportCount = supportCount;
    }

    public List<CommentItem> getReplies() {
        return replies;
    }

    /**
     * A null passport leaves nickname and avatar null. Numbers become their decimal text: a
     * support_count of 3 is stored as "3", and a comment_id of 42 as "42".
     */
    public CommentItem(Comment rcvComment){
        if (rcvComment.passport != null) {
            this.nickname = rcvComment.passport.nickname;
            this.avatar = rcvComment.passport.img_url;
        }
        this.createTime = Long.toString(rcvComment.create_time);
        this.supportCount = Integer.toString(rcvComment.support_count);
        // The SDK content is passed through EmojiUtils.decodeEmoji before storing, so content
        // holds the decoded text rather than the raw SDK string.
        this.content = EmojiUtils.decodeEmoji(rcvComment.content);
        this.commentId = Long.toString(rcvComment.comment_id);

        List<Comment> comments = rcvComment.comments;
        // The null test in the loop condition skips comments without replies; each reply goes
        // through this same constructor, so nesting of any depth is carried over.
        for(int i = 0; comments != null && i < comments.size(); i++){
            replies.add(new CommentItem(comments.get(i)));
        }
    }
}
