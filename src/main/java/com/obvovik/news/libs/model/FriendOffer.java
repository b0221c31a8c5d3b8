/*
 * Holds one friend entry parsed from JSON: uid, avatar, mobile and money, each kept as the raw
 * string.
 */
package com.obvovik.news.libs.model;

import org.json.JSONObject;

/**
 * One friend of my/friendList and the money the friend brought in.
 */
public class FriendOffer {
    private String uid;
    private String avatar;
    private String mobile;
    private String money;

    /**
     * optString with a null fallback leaves a field null when its key is missing, so callers must
     * allow for null; money stays text and is never parsed as a number.
     */
    public FriendOffer(JSONObject json) {
        uid = json.optString("uid", null);
        avatar = json.optString("avatar", null);
        mobile = json.optString("mobile", null);
        money = json.optString("money", null);
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMoney() {
        return money;
    }
}
