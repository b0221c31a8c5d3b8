/*
 * Delivers a finished batch: each item key maps to its file path, or null if that item failed.
 */
package com.brivonia.app.download;

import java.util.Map;

public interface DownloadCallback {
	void onDownloadComplete(Map<String, String> keyToPathMap, int failCount);
}
