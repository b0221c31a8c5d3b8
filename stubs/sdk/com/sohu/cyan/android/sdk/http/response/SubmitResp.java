// Stand-in for the Sohu Changyan comment SDK's SubmitResp: id of the comment just posted.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
    public long id;
}
