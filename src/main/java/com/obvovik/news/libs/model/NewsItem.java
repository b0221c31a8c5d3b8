/*
 * Holds one news list entry parsed from a JSON object, including tags and two image lists built
 * through Tag and Image. While parsing it also asks ReadRecord whether the entry's id is in the
 * read history and keeps the answer in flagged. The lists start empty and are filled only in the
 * constructor; the getters return the live lists.
 */
package com.obvovik.news.libs.model;

import com.obvovik.news.libs.utils.ReadRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItem implements Serializable{

    private String nid;//新闻id
    private String chaid;//频道id
    private String title;//标题
    private String summary;//摘要
    private List<Image> images = new ArrayList<>();//图片集合
    private String createdAt;//创建时间
    private String fromSource;//消息来源

    private List<Tag> tags = new ArrayList<>();
    private List<Image> frontImages = new ArrayList<>();
    private int viewNum;
    private int frontImageNum;
    private int imageNum;
    /**
     * Set once during construction from the read history and not updated afterwards by this class.
     */
    private boolean flagged;//是否已读过

    public NewsItem(JSONObject info){
        nid = info.optString("nid", null);
        chaid = info.optString("chaid", null);
        title = info.optString("title", null);
        summary = info.optString("summary", null);
        JSONArray tagArray = info.optJSONArray("tags");

        // A missing tags array leaves tags empty; the same null test in the loop condition guards
        // the images and front_images arrays below.
        for(int i = 0; tagArray != null && i < tagArray.length(); i++){
            tags.add(new Tag(tagArray.optJSONObject(i)));
        }
        nid = info.optString("nid", null);
        viewNum = info.optInt("viewnum", 0);
        JSONArray imageArray = info.optJSONArray("images");
        for(int i = 0; imageArray != null && i < imageArray.length(); i++){
            images.add(new Image(imageArray.optJSONObject(i)));
        }
        JSONArray frontImageArray = info.optJSONArray("front_images");
        for(int i = 0; frontImageArray != null && i < frontImageArray.length(); i++){
            frontImages.add(new Image(frontImageArray.optJSONObject(i)));
        }
        // The counts are read separately from the arrays, so frontImageNum need not equal the size
        // of frontImages; missing counts give 0.
        frontImageNum = info.optInt("front_imagenum", 0);
        imageNum = info.optInt("imagenum", 0);
        createdAt = info.optString("created_at", null);
        fromSource = info.optString("from_source", null);
        // Runs after nid is parsed so the lookup uses this entry's id, which is null when the nid
        // key is absent.
        flagged = ReadRecord.isReadHistory(nid);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFromSource() {
        return fromSource;
    }

    public int getFrontImageNum() {
        return frontImageNum;
    }

    public List<Image> getFrontImages() {
        return frontImages;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getViewNum() {
        return viewNum;
    }
}
