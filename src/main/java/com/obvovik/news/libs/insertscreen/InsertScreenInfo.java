/*
 * Reads a picture URL, type, link, position and related news id from a JSON object, giving null
 * for missing strings and 0 for a missing type; only the picture URL and link have getters.
 */
package com.obvovik.news.libs.insertscreen;

import org.json.JSONObject;

public class InsertScreenInfo {
    private String picUrl;
    private int type;
    private String link;
    private String position;
    private String newsId;


    public InsertScreenInfo(JSONObject jsonObject) {
        this.picUrl = jsonObject.optString("pic", null);
        this.type = jsonObject.optInt("type", 0);
        this.link = jsonObject.optString("link", null);
        this.position = jsonObject.optString("position", null);
        //关联的新闻id
        this.newsId = jsonObject.optString("nid", null);
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getLink() {
        return link;
    }

}
