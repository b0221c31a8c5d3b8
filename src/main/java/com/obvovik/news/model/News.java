/*
 * Extends the parsed news list item with its "nid" and every entry of the "images" array, kept in
 * array order.
 */
package com.obvovik.news.model;

import com.obvovik.news.libs.model.Image;
import com.obvovik.news.libs.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A news list entry with its id ("nid") and all its images.
 */
public class News extends NewsItem {
    private String id;
    /**
     * Never reassigned, so getImages never returns null.
     */
    private List<Image> images = new ArrayList<>();

    public News(JSONObject info) {
        super(info);
        id = info.optString("nid", null);
        JSONArray array = info.optJSONArray("images");
        // A missing or non-array "images" leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            images.add(new Image(array.optJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public List<Image> getImages() {
        return images;
    }
}
