package com.obvovik.news.libs.model;

import org.json.JSONObject;

/**
 * A link a web page hands over: its type label (see ContentType) and its url.
 */
public class FeedItem {
    private String type;
    private String url;

    public FeedItem(JSONObject json) {
        this(json.optString("type", null), json.optString("url", null));
    }

    public FeedItem(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
