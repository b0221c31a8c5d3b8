/*
 * Serializable holder for a history entry's index, title and URL, which default to 0, null and
 * null; WebHistoryUtil fills it in.
 */
package com.brivonia.app.web.model;

import java.io.Serializable;

public class HistoryState implements Serializable {

    private int index = 0;
    private String title = null;
    private String url = null;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
