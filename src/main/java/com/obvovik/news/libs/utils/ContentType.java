/*
 * Lists the feed content kinds, each paired with the string label that Navigator.openContent
 * compares with a feed item's type.
 */
package com.obvovik.news.libs.utils;

public enum ContentType {
    AD("ad"),
    NEWS("news"),
    VIDEO("video"),
    COMPLAIN("complain"),
    SOURCE("source"),
    CHANNEL("channel"),
    LINK("link"),
    IMAGE("imageNews"),
    MUTIPLEIMAGES("mutipleImages");

    private String label;

    private ContentType(String lab) {
        this.label = lab;
    }

    public String getLabel(){
        return label;
    }
}
