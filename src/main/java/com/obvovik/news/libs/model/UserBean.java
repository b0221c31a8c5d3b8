/*
 * Holds the user's profile, points, money and settings parsed from a JSON object into public
 * fields, plus an optional Share and a first-login flag. There are no accessors, so callers read
 * and change the fields directly; status is not set by the constructor and stays null.
 */
package com.obvovik.news.libs.model;

import com.brivonia.proguarded.KeepClass;

import org.json.JSONObject;

public class UserBean implements KeepClass {
    public String status;
    public String uid;//用户ID
    public String up_uid;
    public String nickname;
    public String gender;
    public String mobile;
    public String avatar;
    public String open_sina;
    public String open_wechat;
    public String open_qq;

    public String device_type;
    public String point;
    public String oldpoint;
    public String money;
    public String total_money;
    public String regtime;
    public String lastvisit;
    public String updated_at;
    public String fontsize;
    public String qr_image;

    public int fund;
    public int new_num = 0;
    public boolean is_first;

    public Share share;

    public UserBean(JSONObject json) {
        uid = json.optString("uid", null);
        up_uid = json.optString("up_uid", null);
        nickname = json.optString("nickname", null);
        gender = json.optString("gender", null);
        mobile = json.optString("mobile", null);
        avatar = json.optString("avatar", null);
        // The three open_ values default to the string "0" when missing, unlike most other strings
        // here, which default to null.
        open_sina = json.optString("open_sina", "0");
        open_wechat = json.optString("open_wechat", "0");
        open_qq = json.optString("open_qq", "0");
        device_type = json.optString("device_type", null);
        point = json.optString("point", null);
        oldpoint = json.optString("oldpoint", null);
        // Both money values default to "0.00", so a missing key still yields an amount in the same
        // two-decimal form.
        money = json.optString("money", "0.00");
        total_money = json.optString("total_money", "0.00");
        regtime = json.optString("regtime", null);
        lastvisit = json.optString("lastvisit", null);
        updated_at = json.optString("updated_at", null);
        fontsize = json.optString("fontsize", null);
        qr_image = json.optString("qr_image", null);

        // share stays null unless the "share" key holds an object.
        if (json.optJSONObject("share") != null) {
            share = new Share(json.optJSONObject("share"));
        }
        // optInt without a fallback gives 0 when fund is missing or not a number.
        fund = json.optInt("fund");
        new_num = json.optInt("new_num", 0);
        JSONObject value = json.optJSONObject("first_login_info");
        if (null != value) {
            // is_first becomes true only when first_login_info holds is_first equal to 1; a
            // missing object, a missing key or any other number leaves it false.
            is_first = value.optInt("is_first", 0) == 1 ? true : false;
        }
    }


}
