/*
 * Holds one points or money record parsed from a JSON object, with all values kept as strings.
 * Most fields fall back to null when their key is missing, while the two intro texts fall back to
 * an empty string.
 */
package com.obvovik.news.libs.model;

import org.json.JSONObject;

public class PointInfo {

    private String displayName;
    private String point;
    private String type;
    private String money;
    private String status;
    private String createdAt;

    private String rate;
    private String showPointIntro;
    private String showMoneyIntro;

    public PointInfo(JSONObject object){
        displayName = object.optString("display_name", null);
        point = object.optString("point", null);
        type = object.optString("type", null);
        money = object.optString("money", null);
        rate = object.optString("rate", null);
        status = object.optString("status", null);
        createdAt = object.optString("created_at", null);

        // The empty-string fallback means these two intro fields are not null after construction
        // when their keys are absent, unlike the other fields.
        showPointIntro = object.optString("show_point_intro","");
        showMoneyIntro = object.optString("show_money_intro","");

    }

    public String getType() {
        return type;
    }

    public String getRate() {
        return rate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getShowMoneyIntro() {
        return showMoneyIntro;
    }

    public String getShowPointIntro() {
        return showPointIntro;
    }
}
