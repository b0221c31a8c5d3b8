/*
 * Bridge object for the article WebView. Each of its three script-callable methods shows the
 * string passed from the page as a bottom toast.
 */
package com.obvovik.news.news;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.obvovik.news.proguarded.KeepClass;
import com.brivonia.app.util.ToastUtil;

@Deprecated
public class NewsJavaScript implements KeepClass {
	
	private static final String TAG = "NewsJavaScript";

	
	private Activity activity;

	
	public NewsJavaScript(Activity context) {
		super();
		this.activity = context;
	}
	
	
	@JavascriptInterface
	public void changeFontsize(final String message) {
		// Bridge calls arrive on a WebView background thread, so the toast is posted to the
		// activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showBottom(message);
			}
		});
	}

	@JavascriptInterface
	public void ViewImage(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showBottom(message);
			}
		});
		
	}
	
	@JavascriptInterface
	public void SearchHotWord(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showBottom(message);
			}
		});
	}

}
