/*
 * Runs one batch on a pool thread: each item is fetched in turn, retried when it fails, and its
 * path or null collected under its key. Files are named by an MD5 of the URL or by its last path
 * segment, and an existing file is reused without any network call. Results and the failure count
 * are posted through the config's handler.
 */
package com.brivonia.app.download;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DownloadTask implements Runnable {
	private final DownloadConfig config;
	private final DownloadCallback callback;
	private List<DownloadItem> items;
	/**
	 * Kept as fields so closeStreams can release whatever the current downloadFile attempt opened.
	 */
	InputStream inputStream = null;
	FileOutputStream outputStream = null;
	HttpURLConnection connection = null;
	public DownloadTask(List<DownloadItem> items, DownloadConfig config, DownloadCallback callback) {
		this.items = items;
		this.config = config;
		this.callback = callback;
	}

	@Override
	public void run() {
		final Map<String, String> results = new HashMap<String, String>();
		int failCount = 0;
		// Iterates a copy, so changes to the caller's list during the run don't affect this batch.
		for (DownloadItem item : new ArrayList<DownloadItem>(items)) {
			String url = item.getUrl();
			String file = downloadFile(url, item.isSkipCache(), item.isUseLastSegment());
			// A failed first try gets up to getRetryCount more; with the manager's value of 1 an
			// item is fetched at most twice.
			if (file == null)
				for (int retryCount = 0; retryCount < config.getRetryCount(); retryCount++) {
					file = downloadFile(url, item.isSkipCache(), item.isUseLastSegment());
					if (file != null)
						break;
				}
			if (file == null)
				failCount++;
			// Failed items are still recorded, mapped to null.
			results.put(item.getKey(), file);
		}
		if (config.handler != null && callback != null) {
			// Copied into a final local so the anonymous Runnable can capture it.
			final int count = failCount;
			// Posting moves the callback off the pool thread onto the handler's thread.
			config.handler.post(new Runnable() {
				public void run() {
					callback.onDownloadComplete(results, count);
				}
			});
		}
	}

	/** 下载文件，返回文件路径 */
	private String downloadFile(String strUrl, boolean skipCache, boolean useLastSegment) {
		String fileStrPath = null;
		String filename = buildFileName(strUrl, skipCache, useLastSegment);// 文件名
		File targetFile = new File(config.cacheDir, filename);
		// The same URL always yields the same name, so a second request for it returns here.
		if (targetFile.exists()) {// 如果文件存在,返回该文件
			return targetFile.getPath();
		}
		try {
			URL url = new URL(strUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(5000);
			connection.connect();
			// Any other status skips writing and ends with null.
			if (connection.getResponseCode() == 200) {
				inputStream = connection.getInputStream();
				// 先写入临时文件，完成后再重命名为目标文件
				File tmpCacheFile = new File(targetFile.getPath() + "_cache");
				outputStream = new FileOutputStream(tmpCacheFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				// If the rename fails, control falls through to closeStreams and null.
				if(tmpCacheFile.renameTo(targetFile)){
					closeStreams();
					return targetFile.getPath();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on an exception, a non-200 status or a failed rename; fileStrPath is still null.
		closeStreams();
		return fileStrPath;
	}

	private String buildFileName(String url, boolean skipCache, boolean useLastSegment) {
		// skipCache does not change the name; with useLastSegment, a URL ending in a/b/c.png gives
		// c.png.
		return useLastSegment
				? Uri.parse(url).getLastPathSegment()
				: Md5Util.md5(url);
	}

	/** 关闭各种流 */
	private void closeStreams(){
		// Each close error is swallowed so the remaining resources still get closed.
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		if (connection != null) {
			connection.disconnect();
		}
	}
}
