/*
 * Shows a web page in a fragment through MyWebView, and registers the fragment itself as the
 * listener for page loads, progress, errors, URL overrides and script-interface calls. The URL
 * comes from the "loadUrl" argument or, failing that, from saved state. It is loaded in
 * onViewCreated once bindViews has applied settings and clients. Later loads go through loadUrl,
 * which keeps url current for sharing and retries. Two progress bars follow load progress, an
 * error panel with a retry button appears on host-lookup failures, and an up-top button appears
 * after scrolling past one view height. Subclasses adjust cache mode, progress display, the up-top
 * button and the client and script objects through protected hooks.
 */
package com.obvovik.news.libs.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebViewConfig;
import com.brivonia.app.web.innerjs.JsCallback;
import com.brivonia.app.web.innerjs.WebJavaScript;
import com.brivonia.app.web.webclient.BaseWebChromeClient;
import com.brivonia.app.web.webclient.BaseWebViewClient;
import com.brivonia.app.web.webclient.RedirectListener;
import com.brivonia.app.web.webclient.ProgressListener;
import com.brivonia.app.web.webclient.WebContentLoadListener;
import com.brivonia.app.web.webclient.WebPageVisibleListener;
import com.brivonia.app.web.webclient.WebErrorListener;
import com.brivonia.network.NetworkUtils;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.view.MyWebView;
import com.obvovik.news.libs.view.ScrollListener;

public class WebFragment extends PersonalBaseFragment implements JsCallback, WebContentLoadListener,
                                                                 WebErrorListener, WebPageVisibleListener, ProgressListener, RedirectListener {

    public static final String TAG = WebFragment.class.getCanonicalName();
    private MyWebView webView;
    private View upTopButton;
    private ViewGroup webContainer;
    private View errorView;
    private View retryButton;
    /**
     * Last URL handed to the view; onViewCreated, the retry button, getShareUrl and
     * onPageCommitVisible all read it, and it is saved across state loss.
     */
    private String url = null;
    /**
     * Assigned here only from saved state, so getShareTitle returns null unless a saved title was
     * restored.
     */
    private String title;

    /**
     * Visible only while progress runs from 2 to 70; progressBar shows the numeric progress
     * instead and is governed by shouldShowProgress.
     */
    private ProgressBar loadProgressBar;
    private ProgressBar progressBar;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("loadUrl", url);
            outState.putString("title", title);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Arguments win over saved state, and when they supply the URL the saved title is not
        // restored.
        if (data != null && data.containsKey("loadUrl")) {
            url = data.getString("loadUrl");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("loadUrl")) {
            url = savedInstanceState.getString("loadUrl");
            title = savedInstanceState.getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The load runs only after bindViews has set up settings and clients, so the first page
        // already uses them.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.debug("initLoadUrl:" + url);
            webView.loadUrl(url);
        }

    }


    private void bindViews(View fragmentView) {
        webView = (MyWebView) fragmentView.findViewById(R.id.webview);
        loadProgressBar = (ProgressBar) fragmentView.findViewById(R.id.loadProgressBar);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        upTopButton = fragmentView.findViewById(R.id.upTop);
        webContainer = (ViewGroup) fragmentView.findViewById(R.id.fragment_web);
        errorView = fragmentView.findViewById(R.id.web_error);
        retryButton = fragmentView.findViewById(R.id.error_retry);
        // Without a network the error panel stays up and only a toast appears; with one, the panel
        // is hidden and the stored url is requested again through loadUrl.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    ToastUtil.showResource(R.string.check_network_power);
                } else {
                    errorView.setVisibility(View.GONE);
                    loadUrl(url);
                }
            }
        });

        // Network images stay enabled, and the cache mode comes from the overridable getCacheMode
        // hook.
        WebViewConfig config = new WebViewConfig();
        config.setJavascriptInterface(createJsInterface());
        config.setBlockNetworkImage(false);
        config.setCacheMode(getCacheMode());
        WebLauncher.applyWebSettings(webView, config);

        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());

        // The button and scroll listener are wired only when the hook allows it; otherwise the
        // button keeps its layout visibility.
        if (hasUpTopButton()) {
            upTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
            webView.setOnScrollListener(new ScrollListener() {
                @Override
                public void onScroll(float y) {
                    // With a view height of 800, scrolling to y = 1200 shows the button and y =
                    // 600 hides it.
                    if (y > webView.getHeight()) {
                        upTopButton.setVisibility(View.VISIBLE);
                    } else {
                        upTopButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Read once in bindViews, so the returned mode applies for the life of this view.
     */
    protected int getCacheMode() {
        return WebSettings.LOAD_DEFAULT;
    }


    /**
     * Needs the fragment to be added; it hides the button as well as moving the view to the
     * origin.
     */
    public final void scrollToTop() {
        if (isAdded() && upTopButton != null) {
            upTopButton.setVisibility(View.GONE);
            webView.scrollTo(0, 0);
        }
    }


    /**
     * Reloads only when the error panel is showing, yet hides the panel in every case; reload
     * repeats the view's current page rather than the stored url.
     */
    protected final void retryLoad() {
        if (errorView.getVisibility() == View.VISIBLE) {
            webView.reload();
        }
        errorView.setVisibility(View.GONE);
    }


    protected boolean hasUpTopButton() {
        return true;
    }

    /**
     * Checked on each progress and page-visible event; returning false leaves progressBar
     * untouched there, though onPageFinished still hides it.
     */
    protected boolean shouldShowProgress() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is detached from its container before destroy, and only when bindViews found
        // the container.
        if (webContainer != null) {
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            // Cleared so that loadUrl and scrollToTop skip the destroyed view.
            webView = null;
            upTopButton = null;
        }
    }

    /**
     * The fragment receives load progress through onProgressChanged; setGeoPer(true) is passed
     * through to the base client.
     */
    protected WebChromeClient createChromeClient() {
        DefaultWebChromeClient chromeClient = new DefaultWebChromeClient();
        chromeClient.setGeoPer(true);
        chromeClient.setProgressListener(this);
        return chromeClient;
    }


    /**
     * The same fragment is registered for URL-override, page-visible, error and content-load
     * callbacks. A subclass that returns another client without these calls loses the fragment's
     * handlers.
     */
    protected WebViewClient createWebViewClient() {
        DefaultWebViewClient webViewClient = new DefaultWebViewClient();
        webViewClient.setRedirectListener(this);
        webViewClient.setWebPageVisibleListener(this);
        webViewClient.setWebErrorListener(this);
        webViewClient.setWebContentLoadListener(this);
        return webViewClient;
    }

    /**
     * Wraps this fragment as the callback of the script interface installed in bindViews.
     */
    protected Object createJsInterface() {
        return new WebJavaScript(this);
    }

    /**
     * Every call is logged, but url changes only when the load actually runs. Empty input or a
     * destroyed view leaves the stored value as it was.
     */
    public void loadUrl(String url) {
        LogUtil.debug("initLoadUrl:" + url);
        if (!TextUtils.isEmpty(url) && webView != null) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareUrl() {
        return url;
    }

    /**
     * Opens the received item through Navigator, using the host activity.
     */
    @Override
    public void onLinkReceived(FeedItem content) {
        Navigator.openContent(getActivity(), content);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Only host-lookup failures show the error panel; any other error code leaves the page as
        // the view rendered it.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // Progress 0, 1 or 100 hides both bars. At 50, loadProgressBar shows and progressBar is
        // set to 50. At 85, loadProgressBar hides but progressBar is still set to 85.
        if (progress == 100 || progress <= 1) {
            if (shouldShowProgress()) {
                progressBar.setVisibility(View.GONE);
            }
            loadProgressBar.setVisibility(View.GONE);
        } else {
            if (progress > 70) {
                loadProgressBar.setVisibility(View.GONE);
            } else {
                loadProgressBar.setVisibility(View.VISIBLE);
            }
            if (shouldShowProgress()) {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Answers true for every URL, whatever view or url is passed.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Bars are hidden here only when the committed page is the stored url and fully loaded. A
        // redirected address or partial progress leaves them to onPageFinished.
        if (this.url != null && this.url.equals(url) && view.getProgress() == 100) {
            if (shouldShowProgress()) {
                progressBar.setVisibility(View.GONE);
            }

            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hides progressBar without consulting shouldShowProgress.
        progressBar.setVisibility(View.GONE);
        loadProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    /**
     * Adds nothing to BaseWebViewClient; it gives createWebViewClient a concrete type to
     * configure.
     */
    private static class DefaultWebViewClient extends BaseWebViewClient {

    }

    /**
     * Adds nothing to BaseWebChromeClient; it gives createChromeClient a concrete type to
     * configure.
     */
    private static class DefaultWebChromeClient extends BaseWebChromeClient {

    }

}
