/*
 * Shows one ad page in a WebView. The address comes from the launching intent's "url" extra, falls
 * back to saved state, and is written back on save; with neither, the activity finishes at once.
 * onCreate configures the WebView, installs chrome and view clients that report back to this
 * activity as listener, and loads the page. A refresh icon in the action bar reloads the same
 * address. Network images stay blocked until progress reaches 100, and the loading overlay fades
 * out when the page first becomes visible.
 */
package com.obvovik.news.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obvovik.news.R;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.web.CustomWebViewDownloadListener;
import com.brivonia.app.web.webclient.BaseWebChromeClient;
import com.brivonia.app.web.webclient.BaseWebViewClient;
import com.brivonia.app.web.webclient.RedirectListener;
import com.brivonia.app.web.webclient.ProgressListener;
import com.brivonia.app.web.webclient.WebPageVisibleListener;
import com.brivonia.app.web.webclient.ReceiveTitleListener;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;

public class AdWebActivity extends BaseActionBarActivity implements WebPageVisibleListener, ProgressListener,
		ReceiveTitleListener, RedirectListener {
	private WebView wView;
	private View loading;
	private String url;
	/**
	 * Appended to the app's private files directory to form the app cache path.
	 */
	private final static String AD_CACAHE_DIRNAME = "/ad_cacahe_dirname";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The key must match the "url" key read back in onCreate.
			outState.putString("url", url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window hardware acceleration on KitKat and later matches the hardware layer type set
		// further down.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		setContentView(R.layout.activity_ad_web, false);
		setDividerVisible(View.GONE);
		// An intent extra takes priority over saved state, so a recreated activity keeps using the
		// extra from its original intent.
		if (getIntent() != null && getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
		} else if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
			url = savedInstanceState.getString("url", null);
		}
		// Without a URL nothing else is set up, and wView and loading stay null.
		if (url == null) {
			finish();
		} else {
			EventReporter.trackEvent(this, "read_news_ads");
			wView = (WebView) findViewById(R.id.webView);
			loading = findViewById(R.id.loading);
			ImageView imgRight = (ImageView) findViewById(R.id.actionbar_right);
			imgRight.setVisibility(View.VISIBLE);
			imgRight.setImageResource(R.mipmap.web_refresh);
			// A 10 dp padding converted to pixels for the refresh icon.
			int pad10 = SystemUtils.dpToPx(this, 10.0f);
			imgRight.setPadding(pad10, 0, pad10, 0);
			imgRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reloads whatever the url field holds at click time, which getUrl can
					// reassign.
					wView.loadUrl(url);
				}
			});
			WebSettings webSettings = wView.getSettings();
			webSettings.setAllowContentAccess(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowContentAccess(true);
			webSettings.setAllowFileAccess(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + AD_CACAHE_DIRNAME);
			webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", MODE_PRIVATE).getPath());
			webSettings.setDomStorageEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// Every request goes to the network instead of the cache, even though the app cache is
			// enabled above.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			wView.setDownloadListener(new CustomWebViewDownloadListener((Activity) wView.getContext()));
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Images are blocked for the first load and unblocked in onProgressChanged.
			webSettings.setBlockNetworkImage(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				wView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				wView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// These clients report progress, titles, page visibility and redirects back to this
			// activity through the listener setters.
			AdWebChromeClient webChromeClient = new AdWebChromeClient();
			webChromeClient.setProgressListener(this);
			webChromeClient.setReceiveTitleListener(this);
			wView.setWebChromeClient(webChromeClient);
			UrlLoadingWebViewClient webViewClient = new UrlLoadingWebViewClient();
			webViewClient.setWebPageVisibleListener(this);
			webViewClient.setRedirectListener(this);
			wView.setWebViewClient(webViewClient);
			wView.loadUrl(url);
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only an exact 100 unblocks images, and the check skips a redundant settings write on
		// later 100s.
		if (newProgress == 100) {
			if (view.getSettings().getBlockNetworkImage())// 加载完成后恢复图片加载
				view.getSettings().setBlockNetworkImage(false);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		setTitle(title);
	}

	@Override
	public void onPageCommitVisible(WebView view, String url) {
		if (loading != null) {
			// Fades the overlay from full opacity to 0.3 over 500 ms and plays once, because the
			// repeat count is 0.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
			alphaAnimation.setDuration(500);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			alphaAnimation.setRepeatCount(0);
			alphaAnimation.setStartOffset(0);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loading.setVisibility(View.GONE);
					// Clearing the field makes page commits after the first skip the fade.
					loading = null;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			loading.startAnimation(alphaAnimation);
		}
	}

	private static class AdWebChromeClient extends BaseWebChromeClient {
	}

	private static class UrlLoadingWebViewClient extends BaseWebViewClient {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every navigation is loaded here, in this same WebView, and only once.
		view.loadUrl(url);
		return true;
	}

	/**
	 * Rereads the intent extra and overwrites the url field before returning it, so it returns the
	 * extra even after in-page navigation.
	 */
	public String getUrl() {
		if (getIntent() != null && getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
		}
		return url;
	}
}
