/*
 * Holds one news tag parsed from a JSON object; a missing tagid or tagname leaves that field null,
 * and only the name has a getter.
 */
package com.obvovik.news.libs.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Tag implements Serializable {
    private String tagName;//标签名称
    private String tagId;//标签id

    public Tag(JSONObject object){
        tagId = object.optString("tagid", null);
        tagName = object.optString("tagname", null);
    }

    public String getTagName() {
        return tagName;
    }
}
