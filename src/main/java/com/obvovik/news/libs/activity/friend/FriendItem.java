/*
 * Read-only record of one friend, parsed from a server JSON object. Missing numbers default to 0
 * and missing strings to null.
 */
package com.obvovik.news.libs.activity.friend;

import org.json.JSONObject;

public class FriendItem {
    /**
     * FriendViewHolder reads both times as seconds and multiplies them by 1000.
     */
    private long actionTime;
    private long registerTime;
    private String mobile;
    private int uid;
    
    private String totalPoint;
    private String totalPointIntro;
    private int type;

    public FriendItem(JSONObject json) {
        actionTime = json.optLong("action_time", 0);
        registerTime = json.optLong("register_time", 0);
        mobile = json.optString("mobile", null);
        totalPoint = json.optString("total_point", null);
        totalPointIntro = json.optString("total_point_intro", null);
        type = json.optInt("type", 0);
        // A friend with no uid gets 0. loadFriends treats 0 as no cursor, so loading more after
        // such a row fetches the first page again.
        uid = json.optInt("uid", 0);
    }

    public long getActionTime() {
        return actionTime;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public String getMobile() {
        return mobile;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Type 1 makes FriendViewHolder show the points text in red.
     */
    public boolean isSpecialType() {
        return type == 1;
    }

    public String getTotalPointIntro() {
        return totalPointIntro;
    }
}
