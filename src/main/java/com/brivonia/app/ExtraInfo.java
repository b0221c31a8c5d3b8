/*
 * Serializable holder of five optional strings: id, title, content, subtitle and url. Each stays
 * null until set. id has no setter, so only a constructor can give it a value. ProfileProvider
 * reuses these same fields with different meanings per block; for the login block, id holds the
 * app key.
 */
package com.brivonia.app;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be put into Intent extras or a Bundle as a whole.
 */
public class ExtraInfo implements Serializable {

    private String id;
    private String title;
    private String content;
    private String subtitle;
    private String url;

    public ExtraInfo() {
    }

    public ExtraInfo(String id) {
        this.id = id;
    }

    public ExtraInfo(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
