package com.obvovik.news.libs.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of news/getMyFavoriteList. created_at is in seconds and doubles as the paging cursor.
 */
public class CollectItem implements Serializable {
    private String id;
    private String type;
    private String title;
    private String url;
    private String createdAt;
    private long time;

    public CollectItem(JSONObject json) {
        id = json.optString("nid", null);
        type = json.optString("type", null);
        title = json.optString("title", null);
        url = json.optString("url", null);
        createdAt = json.optString("created_at", null);
        time = json.optLong("created_at") * 1000;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * created_at in milliseconds; 0 when it is missing.
     */
    public long getTime() {
        return time;
    }
}
