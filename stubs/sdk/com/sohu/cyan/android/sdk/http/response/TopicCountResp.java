// Stand-in for the Sohu Changyan comment SDK's TopicCountResp: number of comments on a topic.
package com.sohu.cyan.android.sdk.http.response;

public class TopicCountResp {
    public int count;
}
