/*
 * One file to fetch: the key its result is reported under, and its URL. Both flags stay false
 * because nothing here sets them.
 */
package com.brivonia.app.download;

public class DownloadItem {
	private boolean useLastSegment = false, skipCache = false;
	private String key;
	private String url;
	public DownloadItem(String key, String url) { this.key = key; this.url = url; }
	public boolean isSkipCache() { return skipCache; }
	public boolean isUseLastSegment() { return useLastSegment; }
	public String getKey() { return key; }
	public String getUrl() { return url; }
}
