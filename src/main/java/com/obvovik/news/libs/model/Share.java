/*
 * Holds share data (title, summary, picture, link and two webview values) read from a JSON object
 * that may use either of two key spellings. Parsing runs through the JSON constructor or by
 * calling parse on an existing instance, and every field also has a setter. The callback flag is
 * not read from JSON and changes only through setCallback.
 */
package com.obvovik.news.libs.model;

import com.brivonia.proguarded.KeepClass;

import java.io.Serializable;

import org.json.JSONObject;

public class Share implements KeepClass,Serializable {
    private String title;
    private String summary;
    private String sharepic;
    private String shareurl;
    private String share_webview_shai;
    private String share_webview_heiheihei;

    /**
     * Starts false and is left alone by parse.
     */
    private boolean callback = false;

    public Share(){}

    public Share(JSONObject object){
        parse(object);
    }

    /**
     * For each value the first key wins over the alternative: with both title and share_title
     * present, title is used. A value absent under both keys leaves the field unchanged, so a
     * second parse on a filled instance overwrites only what the new object carries.
     */
    public void parse(JSONObject object){
        if (object.has("title")) {
            title = object.optString("title", null);
        } else if(object.has("share_title")){
            title = object.optString("share_title", null);
        }
        if (object.has("summary")) {
            summary = object.optString("summary", null);
        } else if (object.has("share_summary")){
            summary = object.optString("share_summary", null);
        }

        // The picture's alternative key is share_image, not a share_ prefixed form of sharepic.
        if (object.has("sharepic")) {
            sharepic = object.optString("sharepic", null);
        } else if (object.has("share_image")){
            sharepic = object.optString("share_image", null);
        }

        if (object.has("shareurl")) {
            shareurl = object.optString("shareurl", null);
        }
        else if(object.has("share_url")){
            shareurl = object.optString("share_url", null);
        }
        // The two webview values have one key each and are copied only when that key is present.
        if(object.has("share_webview_shai")){
            share_webview_shai = object.optString("share_webview_shai",null);
        }
        if(object.has("share_webview_heiheihei")){
            share_webview_heiheihei = object.optString("share_webview_heiheihei",null);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCallback(boolean callback) {
        this.callback = callback;
    }

    public boolean isCallback() {
        return callback;
    }

    public String getSharepic() {
        return sharepic;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getShare_webview_shai() {
        return share_webview_shai;
    }

    public String getShare_webview_heiheihei() {
        return share_webview_heiheihei;
    }

    public void setShare_webview_heiheihei(String share_webview_heiheihei) {
        this.share_webview_heiheihei = share_webview_heiheihei;
    }

    public void setShare_webview_shai(String share_webview_shai) {
        this.share_webview_shai = share_webview_shai;
    }
}
