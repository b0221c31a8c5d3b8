// Stand-in for the Sohu Changyan comment SDK's CommentActionResp: answer to a like.
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {
}
