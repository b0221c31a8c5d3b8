/*
 * Shows one web page in a WebView with an action bar, a progress bar and a loading dialog.
 * onCreate reads the URL from the launching intent or from saved state. It then configures the
 * WebView through WebLauncher.applyWebSettings and installs a BaseWebChromeClient and a
 * BaseWebViewClient, which call back into this activity for progress, titles, uploads, redirects
 * and page visibility. Back presses and the left action-bar button go through WebHistoryUtil to
 * either step through history or close the activity. The WebView follows the activity's resume,
 * pause and destroy.
 */
package com.brivonia.app.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivonia.app.web.innerjs.JsCallback;
import com.brivonia.app.web.innerjs.WebJavaScript;
import com.brivonia.app.web.model.HistoryState;
import com.brivonia.app.web.view.QMWebView;
import com.brivonia.app.web.webclient.BaseWebChromeClient;
import com.brivonia.app.web.webclient.BaseWebViewClient;
import com.brivonia.app.web.webclient.RedirectListener;
import com.brivonia.app.web.webclient.ProgressListener;
import com.brivonia.app.web.webclient.WebContentLoadListener;
import com.brivonia.app.web.webclient.WebHistoryUtil;
import com.brivonia.app.web.webclient.WebPageVisibleListener;
import com.brivonia.app.web.webclient.ReceiveTitleListener;
import com.brivonia.app.web.webclient.WebUploadListener;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.model.FeedItem;

import java.io.File;

public class WebActivity extends BaseActivity implements JsCallback, RedirectListener, WebUploadListener, WebContentLoadListener, ProgressListener, ReceiveTitleListener, WebPageVisibleListener {

    private View actionbar;

    private View divider;

    private TextView actionbarTitle;
    private ImageView actionbarLeft;//本页actionbar左侧返回
    private ImageView actionbarLeftSecond;
    private ImageView actionbarRight;
    private ImageView actionbarRightSecond;
    private TextView actionbarRightText;


    private QMWebView webView;

    private FrameLayout webLayout;

    private String url;
    private WebParams params;

    private BaseWebViewClient webViewClient;

    private BaseWebChromeClient webChromeClient;

    private ProgressBar progressBar;

    private ProgressDialog progressDialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the intent extras written by WebLauncher, so onCreate reads either source
        // the same way.
        if (outState != null) {
            outState.putString("url", url);
            outState.putSerializable("params", params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web, true);

        Intent intent = getIntent();
        // The intent wins whenever it carries a url extra; saved state is read only when it does
        // not.
        if (intent != null && intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
            params = (WebParams) intent.getSerializableExtra("params");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
            url = savedInstanceState.getString("url", null);
            params = (WebParams) savedInstanceState.getSerializable("params");
        }

        // With neither a URL nor params there is nothing to load, so the activity closes before
        // any view is found. The lifecycle methods below null-check webView and webLayout for this
        // case.
        if (url == null && params == null) { //判断是否有Url
            finish();
            return;
        } else if (url == null) {
            url = params.getUrl();
        }

        // Views must be found first, because the settings and clients below are applied to
        // webView.
        initViews();

        WebViewConfig config = new WebViewConfig();
        config.setDownloadListener(new CustomWebViewDownloadListener(this));
        // Both paths sit under the app's cache directory. Passing non-null paths is what makes
        // applyWebSettings turn on geolocation and the app cache.
        config.setGeolocationPath(new File(getCacheDir(), "QM_GEO_CACHE").getPath());
        config.setAppCachePath(new File(getCacheDir(),"QM_APP_CACHE").getPath());
        config.setJavascriptInterface(new WebJavaScript(this));
        WebLauncher.applyWebSettings(webView, config);

        // The clients are installed before loadUrl, so progress and title events for the first
        // page reach this activity.
        webChromeClient = new BaseWebChromeClient();
        webChromeClient.setProgressListener(this);
        webChromeClient.setReceiveTitleListener(this);
        webChromeClient.setWebUploadListener(this);
        webView.setWebChromeClient(webChromeClient);

        webViewClient = new BaseWebViewClient();
        webViewClient.setWebContentLoadListener(this);
        webViewClient.setRedirectListener(this);
        webViewClient.setWebPageVisibleListener(this);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);

        // The dialog is indeterminate and cancelable. onProgressChanged dismisses it once loading
        // reaches 50, and onStop dismisses it in any case.
        progressDialog = ProgressDialog.show(this, "", "加载中...", true, true);
    }

    private void initViews() {
        webLayout = findViewById(R.id.webLayout);
        progressBar = findViewById(R.id.progressBar);
        actionbar = findViewById(R.id.actionbar);
        divider = findViewById(R.id.divider);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarLeft = findViewById(R.id.actionbar_left);
        actionbarLeftSecond = findViewById(R.id.actionbar_left_second);
        actionbarRightSecond = findViewById(R.id.actionbar_right_second);
        actionbarRight = findViewById(R.id.actionbar_right);
        actionbarRightText = findViewById(R.id.actionbar_right_txt);
        webView = findViewById(R.id.webview);

        // The back arrow walks web history first, the second left button closes the page outright,
        // and the right button reloads it.
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrFinish();
            }
        });
        actionbarLeftSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null)
          webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the field stops onProgressChanged from touching a dialog that has already been
        // dismissed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webLayout != null) {
            // A non-null webLayout shows that onCreate got past its early finish(). The WebView is
            // detached from its container and emptied before destroy().
            webLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unchanged to the chrome client, which holds this activity as
        // its upload listener.
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = false;
        // The back key is always consumed, and returning true keeps the default handling from
        // closing the activity; goBackOrFinish makes that choice instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBackOrFinish();
            isDone = true;
        } else {
            isDone = super.onKeyDown(keyCode, event);
        }
        return isDone;
    }

    private void goBackOrFinish() {
        // Index 0 closes the activity. Any other index is passed to goBackOrForward as a step
        // count relative to the current entry, where negative values move back.
        HistoryState state = WebHistoryUtil.buildHistoryState(webView, webViewClient);
        if (state.getIndex() == 0)
            finish();
        else
            webView.goBackOrForward(state.getIndex());
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns false for every URL, so this activity intercepts no navigation.
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressDialog != null) {
            // Example: progress 30 keeps the dialog and shows the bar at 30. Progress of 50 or
            // more dismisses the dialog. Progress of 100, 0 or 1 hides the bar.
            if (newProgress >= 50) {
                progressDialog.dismiss();
            }
        }

        if (newProgress == 100 || newProgress <= 1) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        //默认title就是页面title
        actionbarTitle.setText(title);
    }

    @Override
    public void onLinkReceived(FeedItem item) {

    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * The share title and URL come from whatever page the WebView shows now, which after
     * navigation can differ from the URL first loaded.
     */
    @Override
    public String getShareTitle() {
        return webView.getTitle();
    }

    @Override
    public String getShareUrl() {
        return webView.getUrl();
    }

}
