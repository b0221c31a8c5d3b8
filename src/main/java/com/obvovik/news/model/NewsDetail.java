/*
 * Builds on the libs NewsDetail parse of the same JSON, adding the page url, title, category and
 * the related entries from "relevant", each parsed as a News. The superclass has the same simple
 * name, so it is named in full in the extends clause.
 */
package com.obvovik.news.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article from "news/read": the news info plus its page url, title, category and related news.
 */
public class NewsDetail extends com.obvovik.news.libs.model.NewsDetail {
    private String url;
    private String title;
    private String category;
    /**
     * Empty, not null, when "relevant" is missing or not an array.
     */
    private List<News> relevant = new ArrayList<>();

    public NewsDetail(JSONObject json) {
        // The superclass reads its own keys first; the fields below read further keys of the same
        // object.
        super(json);
        url = json.optString("url", null);
        title = json.optString("title", null);
        category = json.optString("category", null);
        JSONArray array = json.optJSONArray("relevant");
        for (int i = 0; array != null && i < array.length(); i++) {
            relevant.add(new News(array.optJSONObject(i)));
        }
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public List<News> getRelevant() {
        return relevant;
    }
}
