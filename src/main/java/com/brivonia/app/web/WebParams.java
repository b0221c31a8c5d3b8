/*
 * A serializable holder for the page URL, passed through intent extras and saved instance state.
 */
package com.brivonia.app.web;

import java.io.Serializable;

public class WebParams implements Serializable {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
