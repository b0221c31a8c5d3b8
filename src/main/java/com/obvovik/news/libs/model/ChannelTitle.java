/*
 * Holds one channel entry parsed from a JSON object: its id, name, news count, picture address, js
 * content and a select flag. The KEY_ constants name the JSON fields the constructor reads, and
 * every field can be replaced afterwards through its setter.
 */
package com.obvovik.news.libs.model;

import com.brivonia.proguarded.KeepClass;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 类型   类型说明
 * chaid    频道id
 * chaname  频道名称
 * newsnum  频道新闻个数
 * url  频道图片地址
 * js_content   js内容
 */
public class ChannelTitle implements KeepClass,Serializable {

    /**
     * These names are the exact JSON keys the constructor reads, so changing one changes which
     * field of the server data is picked up.
     */
    public final static String KEY_CHAID = "chaid";
    public final static String KEY_CHANAME = "chaname";
    public final static String KEY_NEWSNUM = "newsnum";
    public final static String KEY_URL = "url";
    public final static String KEY_JS_CONTENT = "js_content";
    public final static String KEY_SELECT = "select";

    private String chaid = null;
    private String chaname = null;
    private String newsnum = null;
    private String url = null;
    private String js_content = null;
    private boolean select = true;

    /**
     * A missing string key leaves its field null, because optString is given null as the fallback;
     * a numeric newsnum is kept as its text.
     */
    public ChannelTitle(JSONObject object){
        chaid = object.optString(KEY_CHAID, null);
        chaname = object.optString(KEY_CHANAME, null);
        newsnum = object.optString(KEY_NEWSNUM, null);
        url = object.optString(KEY_URL, null);
        js_content = object.optString(KEY_JS_CONTENT, null);
        // A missing select key gives true, so a channel counts as selected unless the JSON says
        // otherwise.
        select = object.optBoolean(KEY_SELECT, true);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJs_content() {
        return js_content;
    }

    public void setJs_content(String js_content) {
        this.js_content = js_content;
    }

    public void setChaid(String chaid) {
        this.chaid = chaid;
    }

    public String getChaid() {
        return chaid;

    }

    public void setChaname(String chaname) {
        this.chaname = chaname;
    }

    public String getChaname() {
        return chaname;
    }

    public void setNewsnum(String newsnum) {
        this.newsnum = newsnum;
    }

    public String getNewsnum() {
        return newsnum;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
