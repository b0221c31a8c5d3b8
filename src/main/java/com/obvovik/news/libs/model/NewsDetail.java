/*
 * Holds the detail record of one news article parsed from a JSON object: its id, page address,
 * favourite flag, read-success thresholds, js content, a type and an optional Share. Only the
 * favourite flag and extraInfo can change after construction, and extraInfo is never read from the
 * JSON, so it stays null until setExtraInfo is called.
 */
package com.obvovik.news.libs.model;

import org.json.JSONObject;

public class NewsDetail {

    /**
     * nid  新闻id
     * isfavorite   是否收藏
     * secondsForReadSuccess 阅读成功的停留秒数
     * jsContent:    新闻js内容
     */
    private String nid;
    private String h5Url;//地址
    private String isFavorite;
    private String secondsForReadSuccess;
    private String heightForReadSuccess;
    private String jsContent;
    private int type;

    private Share share;

    private String extraInfo;

    public String getNid() {
        return nid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getFavorite(){
        return isFavorite;
    }

    public void setFavorite(String favorite){
        isFavorite = favorite;
    }

    public String getSecondsForReadSuccess() {
        return secondsForReadSuccess;
    }

    public String getJsContent() {
        return jsContent;
    }

    public Share getShare() {
        return share;
    }


    /**
     * A missing string key leaves its field null and a missing type gives 0. The favourite flag
     * and both thresholds are kept as the strings the JSON delivers, not parsed into numbers or
     * booleans.
     */
    public NewsDetail(JSONObject json){
        nid = json.optString("nid", null);
        h5Url = json.optString("h5url", null);
        isFavorite = json.optString("isfavorite", null);
        secondsForReadSuccess = json.optString("seconds_for_read_success", null);
        heightForReadSuccess = json.optString("height_for_read_success", null);
        jsContent = json.optString("js_content", null);
        type = json.optInt("type", 0);
        // The share object is handed to Share for parsing; without one, share stays null.
        if (json.optJSONObject("share") != null) {
            share = new Share(json.optJSONObject("share"));
        }
    }
}
