/*
 * Holds one notification parsed from a JSON object: its type, text, time, target id, jump link, a
 * new-flag and a list of keywords to colour. The empty constructor leaves every string null and
 * the keyword list empty.
 */
package com.obvovik.news.libs.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notice {
    private String type;
    private String note;//通知内容
    private String createdAt;//通知时间
    private String nid;//目标id
    private String jumpUrl;//跳转链接
    private String isNew;//是否有新通知
    private List<String> colorKeywords = new ArrayList<>();//标注颜色的关键字

    public Notice(){}

    public Notice(JSONObject object){
        type = object.optString("type", null);
        note = object.optString("note", null);
        createdAt = object.optString("created_at", null);
        nid = object.optString("nid", null);
        jumpUrl = object.optString("jump_url", null);
        isNew = object.optString("isnew", null);

        // A missing color_keyword array leaves the list empty; otherwise every element is added in
        // order, with a missing element giving null.
        JSONArray array = object.optJSONArray("color_keyword");
        for(int i = 0; array != null && i < array.length(); i++){
            colorKeywords.add(array.optString(i, null));
        }
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public List<String> getColorKeywords() {
        return colorKeywords;
    }
}
