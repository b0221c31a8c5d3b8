/*
 * Holds an offered release: version code and name, download url, a force-update flag kept as text,
 * and optional description lines. The constructor sets the first four, and the flag can be changed
 * later through setForceUpdate.
 */
package com.obvovik.news.libs.update;

import java.io.Serializable;
import java.util.List;

/**
 * A release offered by tool/androidVersionUp. forceUpdate "n" means the update may be skipped.
 */
public class Version implements Serializable {
    private int versionCode;
    private String versionName;
    private String url;
    private String forceUpdate;
    /**
     * Not set by the constructor, so getDeses returns null until setDeses is called; readers must
     * allow for that.
     */
    private List<String> deses;

    public Version(int versionCode, String versionName, String url, String forceUpdate) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.forceUpdate = forceUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public List<String> getDeses() {
        return deses;
    }

    public void setDeses(List<String> deses) {
        this.deses = deses;
    }
}
