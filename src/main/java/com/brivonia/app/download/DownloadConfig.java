/*
 * Per-batch settings a download task reads: the context, the handler that delivers results, the
 * directory for downloaded files, and how many extra attempts a failed item gets (zero by
 * default).
 */
package com.brivonia.app.download;

import android.content.Context;
import android.os.Handler;

public class DownloadConfig {
	public final Context context;
	public final Handler handler;
	public final String cacheDir;
	private int retryCount = 0;

	public DownloadConfig(Context context, Handler handler, String cacheDir) {
		this.context = context;
		this.handler = handler;
		this.cacheDir = cacheDir;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getRetryCount() {
		return retryCount;
	}
}
