/*
 * Shows one share tab of the invite screen: the tabType argument picks which of the user's share
 * page URLs is loaded into a fixed-size web view. Once a page finishes loading, the rendered view
 * is captured as a bitmap and saved as a picture under the tab's shareType key. Capture needs the
 * tab to be visible; if a page finishes while the tab is hidden, pendingCapture records it and
 * setUserVisibleHint performs the capture later. The share button shares that saved picture with
 * the user's share title and summary, and the rules button opens the reward dialog.
 */
package com.obvovik.news.libs.activity.invite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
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
import com.brivonia.app.web.webclient.ReceiveTitleListener;
import com.brivonia.app.web.webclient.WebUploadListener;
import com.brivonia.app.web.webclient.WebUpdateListener;
import com.brivonia.app.web.webclient.WebErrorListener;
import com.brivonia.callback.ResultObserver;
import com.brivonia.util.AppContext;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.dialog.InviteRewordDialog;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.model.Share;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InviteShareFragment extends PersonalBaseFragment implements View.OnClickListener, WebContentLoadListener,
        WebErrorListener, WebPageVisibleListener, ProgressListener, ReceiveTitleListener, RedirectListener,
        WebUpdateListener, WebUploadListener {
    public static final String CLASS_NAME = InviteShareFragment.class.getCanonicalName();
    private FitWidthWebView webView;
    private BaseWebChromeClient chromeClient;
    private BaseWebViewClient webViewClient;
    private ImageView qrImage;
    private TextView rewardButton;
    private InviteRewordDialog rewardDialog;
    private TextView baskButton;
    /**
     * Key passed to both saveBitmapToPictures and getSavedPicturePath, so a tab's capture and its
     * later share refer to the same picture; it stays null when no logged-in user with share data
     * was found.
     */
    private String shareType;
    private int tabType;
    /**
     * Set when a page finished loading while this tab was not visible; cleared once
     * setUserVisibleHint performs the deferred capture.
     */
    private boolean pendingCapture;
    /**
     * Null unless the session has share data; an empty or null value means no page is loaded.
     */
    private String shareUrl;

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must be non-null here; NewInviteActivity passes tabType 1 for the tab
        // titled 晒收益 and 2 for the next, and any value other than 1 selects the heiheihei page.
        tabType = this.getArguments().getInt("tabType");
        AccountHelper.restoreSession();
        if (AccountHelper.isLoggedIn() && Session.user != null && Session.user.share != null) {
            Share share = Session.user.share;
            if (tabType == 1) {
                shareUrl = share.getShare_webview_shai();
                shareType = "shai";
            } else {
                shareUrl = share.getShare_webview_heiheihei();
                shareType = "heiheihei";
            }
        }
        baskButton = findChildView(R.id.bask);
        webView = findChildView(R.id.web);
        qrImage = findChildView(R.id.qr_cache);
        rewardButton = findChildView(R.id.reward);
        baskButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        WebViewConfig config = new WebViewConfig();
        // Bridge for page scripts: the share URL and title come from the web view's current page
        // at call time, and received links are ignored.
        config.setJavascriptInterface(new WebJavaScript(new JsCallback() {
            @Override
            public void onLinkReceived(FeedItem item) {
            }

            @Override
            public String getShareUrl() {
                return webView.getUrl();
            }

            @Override
            public String getShareTitle() {
                return webView.getTitle();
            }

            @Override
            public Activity getHostActivity() {
                return getActivity();
            }
        }));
        WebLauncher.applyWebSettings(webView, config);
        webViewClient = createWebViewClient();
        webView.setWebViewClient(webViewClient);
        chromeClient = createChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setVerticalScrollBarEnabled(false);
        // The cast requires FrameLayout.LayoutParams on the web view; the view is then fixed at
        // 274 by 301 dp, which FitWidthWebView keeps because its factor stays at the default of 1.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
        lp.height = SystemUtils.dpToPx(getContext(), 301.0f);
        lp.width = SystemUtils.dpToPx(getContext(), 274.0f);
        webView.setLayoutParams(lp);
        // Without a URL no page finishes loading, so no capture is triggered from here.
        if (!TextUtils.isEmpty(shareUrl)) {
            webView.loadUrl(shareUrl);
        }
    }

    /**
     * Runs the capture deferred by onPageFinished once the tab becomes visible, then clears the
     * flag so it happens once per deferral.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && pendingCapture) {
            saveShareImage();
            pendingCapture = false;
        }
    }

    /**
     * Calls setGeoPer(true) and registers this fragment for progress, upload and title callbacks,
     * all of which are empty here.
     */
    protected BaseWebChromeClient createChromeClient() {
        BaseWebChromeClient chromeClient = new BaseWebChromeClient();
        chromeClient.setGeoPer(true);
        chromeClient.setProgressListener(this);
        chromeClient.setWebUploadListener(this);
        chromeClient.setReceiveTitleListener(this);
        return chromeClient;
    }

    /**
     * Of the callbacks implemented below, only shouldOverrideUrlLoading and onPageFinished do
     * anything.
     */
    protected BaseWebViewClient createWebViewClient() {
        BaseWebViewClient webViewClient = new BaseWebViewClient();
        webViewClient.setRedirectListener(this);
        webViewClient.setWebPageVisibleListener(this);
        webViewClient.setWebErrorListener(this);
        webViewClient.setWebContentLoadListener(this);
        webViewClient.setWebUpdateListener(this);
        return webViewClient;
    }

    @Override
    public void onClick(View v) {
        // Both buttons report a tab-specific event: tabType 1 uses the ssy names, and any other
        // value uses the hhh names.
        if (v.getId() == R.id.reward) {
            if (tabType == 1) {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_ssy_rule");
            } else {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_hhh_rule");
            }
            // Same lazy dialog handling as InviteCodeFragment: created once, reused, and dropped
            // only when its cancel listener runs.
            if (rewardDialog == null)
                rewardDialog = new InviteRewordDialog(getActivity());
            rewardDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardDialog != null) {
                        rewardDialog.dismiss();
                        rewardDialog = null;
                    }
                }
            });
            rewardDialog.show();
            rewardDialog.setCanceledOnTouchOutside(true);
        } else if (v.getId() == R.id.bask) {
            if (tabType == 1) {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_ssy_share");
            } else {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_hhh_share");
            }
            share();
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    @Override
    public void onReceivedTitle(WebView view, String text) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * A page that finishes while the tab is shown is captured 800 ms later on the thread that
     * called this method. If pendingCapture is already set, a later finish also captures right
     * away while the flag stays set, so the tab is captured again when it becomes visible.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // While the tab is hidden, defer the capture until it becomes visible
        if (getUserVisibleHint() || pendingCapture) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveShareImage();
                }
            }, 800);
        } else {
            pendingCapture = true;
        }
    }

    @Override
    public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    /**
     * Builds the view's drawing cache and takes the bitmap on the calling thread, then writes it
     * under shareType on an io thread. The empty string emitted only signals completion, and the
     * observer just passes it to ResultObserver; the drawing cache stays enabled afterwards.
     */
    private void saveShareImage() {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        final Bitmap finalBitmap = webView.getDrawingCache(true);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                ImageOptionsHelper.saveBitmapToPictures(finalBitmap, shareType);
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
            @Override
            public void onResult(String result) {
                super.onResult(result);
            }
        });
    }

    private void share() {
        // Shares this tab's saved picture. Nothing is shared when no picture path exists for
        // shareType, or when no user with share data is logged in any more.
        AccountHelper.restoreSession();
        // Looks up the picture under the same shareType key that saveShareImage writes to.
        final String filePath = ImageOptionsHelper.getSavedPicturePath(shareType);
        if (!TextUtils.isEmpty(filePath) && Session.user != null && Session.user.share != null) {
            ShareHelper.share(Session.user.share.getTitle(), "", filePath, Session.user.share.getSummary(),
                    SharePlatform.NOLINK);
        }
    }
}
