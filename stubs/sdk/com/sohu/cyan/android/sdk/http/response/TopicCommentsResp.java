// Stand-in for the Sohu Changyan comment SDK's TopicCommentsResp: one page of a topic's comments.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicCommentsResp {
    public long topic_id;
    public List<Comment> comments;
}
