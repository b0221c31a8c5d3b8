// Stand-in for the Sohu Changyan comment SDK's UserReplyResp: one page of replies to the user's comments.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.ReplyRcvComment;

import java.util.List;

public class UserReplyResp {
    public int total_num;
    public List<ReplyRcvComment> replies;
}
