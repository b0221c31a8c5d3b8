package com.obvovik.news.model;

import com.obvovik.news.libs.model.NewsDetail;

import org.json.JSONObject;

/**
 * The news info of an article page, with the scroll share of the page ("height_for_read_success")
 * that counts as read.
 */
public class Article extends NewsDetail {
    private String readRatio;

    public Article(JSONObject json) {
        super(json);
        readRatio = json.optString("height_for_read_success", null);
    }

    public String getReadRatio() {
        return readRatio;
    }
}
