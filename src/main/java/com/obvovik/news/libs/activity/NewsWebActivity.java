/*
 * Shows a news article or video page in a WebView and wires the bottom bar around it for comments,
 * favorites, sharing and scroll-to-top. onCreate reads the page URL from the intent or saved
 * state, configures and loads the WebView, and asks the server for the page's NewsDetail. Most
 * actions check for that detail and show a wait toast until it arrives. The detail's extra-info
 * field holds the comment topic id: when it is empty, loadTopic fetches it from CyanSdk and stores
 * it, then loadCommentCount caches the count that updateCommentCount shows as a badge. WebView
 * callbacks drive the loading overlay, progress text, image blocking and the page script, and
 * read-operation replies set hasFinished, which stops the page timer calls in onStart and onStop.
 */
package com.obvovik.news.libs.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebViewConfig;
import com.brivonia.app.web.innerjs.JsCallback;
import com.brivonia.app.web.innerjs.WebJavaScript;
import com.brivonia.app.web.webclient.BaseWebChromeClient;
import com.brivonia.app.web.webclient.BaseWebViewClient;
import com.brivonia.app.web.webclient.WebContentLoadListener;
import com.brivonia.app.web.webclient.WebPageVisibleListener;
import com.brivonia.app.web.webclient.ReceiveTitleListener;
import com.brivonia.app.web.webclient.WebErrorListener;
import com.brivonia.app.web.webclient.RedirectListener;
import com.brivonia.app.web.webclient.ProgressListener;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.SystemUtils;
import com.zentenix.warnview.WarnView;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.utils.UrlPathMatcher;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.model.NewsDetail;
import com.obvovik.news.libs.model.Share;
import com.obvovik.news.libs.view.MyWebView;
import com.obvovik.news.libs.view.ScrollListener;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, the JavaScript bridge (JsCallback), WebView client and
 * chrome callbacks, scroll events and ObjectCallback results; subclasses can override getType,
 * isUpTopEnabled, onNewsInfoLoaded and the two client factories.
 */
public class NewsWebActivity extends BaseActivity implements View.OnClickListener, JsCallback, WebContentLoadListener, WebErrorListener, WebPageVisibleListener, ProgressListener, ReceiveTitleListener, RedirectListener, ObjectCallback, ScrollListener {
    private MyWebView webView = null;
    private View finishView = null;
    private View inputView = null;
    private WarnView commentView = null;
    private View collectView = null;
    private View shareView = null;
    private View upTopView = null;
    private View errorView;
    private TextView errorDescText = null;
    private View retryView = null;

    /**
     * Page URL from the intent or saved state; it is also the reference path that decides which
     * navigations stay inside the WebView.
     */
    private String url;
    private CollectItem collectNews = null;
    /**
     * Server-side detail for this page, null until loadNewsInfo succeeds; the click handlers and
     * helpers check it for null before use.
     */
    private NewsDetail newsInfo;
    private Dialog commentDialog = null;
    /**
     * Non-null only after a failed detail request; a later success treats it as the sign to reload
     * the page from the detail's H5 URL.
     */
    private Dialog initErrorDialog = null;
    /**
     * Set when a read-operation reply carries data or codes 10030, 10031 or 10032; it blocks
     * further read reports and the timer calls in onStart and onStop, and is kept across
     * recreation.
     */
    private boolean hasFinished = false;
    /**
     * Keeps sendReadOperation from starting a second request while one is in flight; reset in its
     * onFinished.
     */
    private boolean readOperationSent = false;
    private boolean newsInfoRequested = false;
    /**
     * Guard flags for the two CyanSdk requests, cleared in both their success and failure
     * callbacks.
     */
    private boolean topicLoading = false;
    private boolean commentCountLoading = false;

    /**
     * True after the read report asked for login; onResult skips read reports until
     * onActivityResult finds the user logged in.
     */
    private boolean loginRequired = false;

    /**
     * Set on the first visible commit of the page; runPendingScript needs it as well as newsInfo.
     */
    private boolean pageFinished = false;

    private TextView titleView;
    private View reportView;
    private View layerView;
    private TextView progressText;
    private long commentCount = 0;

    /**
     * URL last opened through onLinkReceived, so the matching navigation callback does not open it
     * again; cleared in onStop.
     */
    private String pendingUrl = null;

    /**
     * Progress dialog shown while the comment account syncs; both sync callbacks dismiss and clear
     * it.
     */
    private Dialog syncDialog = null;



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate's saved-state branch.
        if (outState != null) {
            outState.putString("url", url);
            outState.putSerializable("collectNews", collectNews);
            outState.putSerializable("mHasFinished", hasFinished);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests hardware acceleration for the window on KitKat and later, before the content
        // view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentLayout(R.layout.activity_news_web,true);
        // Intent extras take precedence over saved state; hasFinished is restored only in the
        // saved-state branch.
        if (this.getIntent() != null && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            collectNews = (CollectItem) getIntent().getSerializableExtra("collectNews");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
            url = savedInstanceState.getString("url", null);
            collectNews = (CollectItem) savedInstanceState.getSerializable("collectNews");
            hasFinished = savedInstanceState.getBoolean("mHasFinished", false);
        }
        // Without a URL there is nothing to show, so the activity closes.
        if (url == null) {
            finish();
        } else {
            // getType 1 counts as an article for the event name; any other value counts as a
            // video.
            if (getType() == 1) {
                EventReporter.trackEvent(this, "read_news_article");
            } else {
                EventReporter.trackEvent(this, "read_news_video");
            }
            initViews();
            // When the point switch is off, a report button is shown whose click displays a toast.
            if (!PointHelper.isPointSwitchOn()) {
                reportView.setVisibility(View.VISIBLE);
                reportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showCenter("举报成功");
                    }
                });
            }
            // Network images start blocked and cached content is preferred; onProgressChanged
            // unblocks images at 100 percent, and the bridge routes page calls back to this
            // activity as JsCallback.
            WebViewConfig config = new WebViewConfig();
            config.setJavascriptInterface(new WebJavaScript(this));
            config.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            config.setBlockNetworkImage(true);
            WebLauncher.applyWebSettings(webView,config);

            // Both clients report back to this activity through the listener interfaces it
            // implements.
            webView.setWebViewClient(createWebViewClient());
            webView.setWebChromeClient(createChromeClient());
            webView.loadUrl(url);
            LogUtil.debug("NewsDetail:" + url);
            // Tapping scroll-to-top hides the button and jumps to the top; onScroll shows it again
            // once the page is scrolled past one view height.
            if (isUpTopEnabled()) {
                upTopView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        upTopView.setVisibility(View.GONE);
                        webView.scrollTo(0, 0);
                    }
                });
            }
            loadNewsInfo();
            if (newsInfo != null) {
                // The string "null" and an empty value both mean no topic id yet, so the topic is
                // fetched; otherwise the stored id is parsed and its comment count loaded.
                if (!("null".equals(newsInfo.getExtraInfo()) || TextUtils.isEmpty(newsInfo.getExtraInfo()))) {
                    loadCommentCount(Long.valueOf(newsInfo.getExtraInfo()));
                } else {
                    loadTopic();
                }
            }
            // With comments switched off, the comment bar is replaced by a second bar whose close
            // button finishes the activity.
            if (!PointHelper.isCommentSwitchOn()) {
                findViewById(R.id.bottom).setVisibility(View.GONE);
                findViewById(R.id.bottom2).setVisibility(View.VISIBLE);
                findViewById(R.id.finish2).setOnClickListener(this);
            }
        }

    }

    /**
     * Looks up every view and makes this activity their click handler; it must run before any
     * other code touches the view fields.
     */
    private void initViews() {
        retryView = findViewById(R.id.error_retry);
        errorDescText = (TextView) findViewById(R.id.error_des);
        errorView = findViewById(R.id.web_error);
        titleView = (TextView) findViewById(R.id.web_title);
        reportView = findViewById(R.id.report);
        layerView = findViewById(R.id.layer);
        progressText= (TextView) findViewById(R.id.progress);
        finishView = findViewById(R.id.finish);
        inputView = findViewById(R.id.input);
        commentView = (WarnView) findViewById(R.id.comment);
        collectView = findViewById(R.id.collect);
        shareView = findViewById(R.id.share);
        upTopView = findViewById(R.id.upTop);
        webView = (MyWebView) findViewById(R.id.webView);
        finishView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        inputView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        // Badge icon with a right inset of 3 dp.
        commentView.setWarnImage(R.mipmap.message_detail_icon, new Rect(0, 0, SystemUtils.dpToPx(NewsWebActivity.this, 3.0F), 0));
        commentView.setTextSize(19.0F);
        // Badge text: above 99 shows "99+", below 1 returns null so no number is shown, otherwise
        // the number itself; for example 7 gives "7" and 0 gives nothing.
        commentView.setMake(new WarnView.TextFormatter() {

            @Override
            public String format(int num) {
                String str = null;
                if (num > 99) {
                    str = "99+";
                } else if (num < 1) {
                    str = null;
                } else {
                    str = Integer.toString(num);
                }
                return str;
            }
        });
        webView.setOnScrollListener(this);
    }

    /**
     * Maps the page URL to its server detail through the signed news/urlToNewsInfo call, sending
     * the encoded URL and getType. On success it fills newsInfo, then runs the read-history
     * record, favorite state, topic lookup, subclass hook and page script in that order, all of
     * which need newsInfo, so they come after the assignment.
     */
    private void loadNewsInfo() {
        if (newsInfoRequested) {
            newsInfoRequested = false;
        } else {
            newsInfoRequested = true;
            RequestParams params = new RequestParams();
            // URLEncoder.encode without a charset uses the platform default encoding.
            params.putString("baidu_url", URLEncoder.encode(url));
            params.putObject("type", getType());
            HttpClient.postSigned("news/urlToNewsInfo", params, new ResponseCallback() {
                @Override
                public void onDataObject(JSONObject obj) {
                    // Skips all UI work when the activity was destroyed while the request ran.
                    if (!StatusBarUtil.isActivityDestroyed(NewsWebActivity.this)) {
                        newsInfo = new NewsDetail(obj);
                        // A success after an earlier failure reloads the page from the detail's H5
                        // URL and drops the dialog reference.
                        if (initErrorDialog != null) {
                            ToastUtil.showBottom("初始化成功");
                            initErrorDialog = null;
                            webView.loadUrl(newsInfo.getH5Url());
                        }
                        reportPageInfo();
                        updateCollectState();
                        loadTopic();
                        onNewsInfoLoaded(newsInfo);
                        runPendingScript();
                    }
                }

                @Override
                public void onFinished() {
                    // Clearing the flag here lets a retry send a fresh request.
                    newsInfoRequested = false;
                }

                @Override
                public void onError() {
                    // The dialog offers retry, which calls loadNewsInfo again, or cancel, which
                    // closes the activity.
                    if (!StatusBarUtil.isActivityDestroyed(NewsWebActivity.this)) {
                        initErrorDialog = new AlertDialog.Builder(NewsWebActivity.this).setMessage("初始化失败").setPositiveButton("重试", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadNewsInfo();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create();
                        initErrorDialog.show();
                    }
                }

            });
        }
    }

    /**
     * Hook for subclasses, called after newsInfo is set and before the page script runs; empty
     * here.
     */
    protected void onNewsInfoLoaded(NewsDetail newsInfo) {

    }

    public NewsDetail getNewsInfo() {
        return newsInfo;
    }

    /**
     * Any favorite value other than "0" marks the button selected, so "1" selects it and "0"
     * clears it.
     */
    protected void updateCollectState() {
        if (newsInfo != null) {
            collectView.setSelected(!"0".equals(newsInfo.getFavorite()));
        }
    }

    /**
     * Subclasses return false to turn off the scroll-to-top button; onCreate and onScroll both
     * check it.
     */
    protected boolean isUpTopEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For articles (type 1) not yet finished, resumes the page's timer through its
        // continueTimer function; onStop pauses it with stopTimer.
        if (webView != null && !isHasFinished()) {
            if (getType() == 1) {
                webView.loadUrl("javascript:continueTimer()");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null && !isHasFinished()) {
            if (getType() == 1) {
                webView.loadUrl("javascript:stopTimer()");
            }
        }
        // Forgets the link opened from the page, so a later navigation to that URL is handled
        // normally.
        pendingUrl = null;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown, and the retry dialog is
        // dismissed after it.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        if (initErrorDialog != null) {
            initErrorDialog.dismiss();
            initErrorDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_retry) {
            if (newsInfo != null) {
                webView.loadUrl(newsInfo.getH5Url());
            }
        } else if (v.getId() == R.id.finish) {
            finish();
        } else if (v.getId() == R.id.input) {
            EventReporter.trackEvent(this, "news_input");
            // Writing a comment needs a topic id in the extra info; a login (result 1006) comes
            // first, then an account sync if the token is not valid, and only then does the input
            // screen open with result 1004.
            if (newsInfo != null && !TextUtils.isEmpty(newsInfo.getExtraInfo())) {
                if (!AccountHelper.isLoggedIn()) {
                    AccountHelper.login(this, 1006);
                } else if (!AccountHelper.hasValidToken()) {
                    // Cancelable progress dialog; sync success only shows a toast, so the user
                    // taps input again to reach the input screen.
                    syncDialog = ProgressDialog.show(this, "", "请稍等,信息同步中...", false, true);
                    AccountHelper.syncCyanAccount(this, new CallBack() {


                        @Override
                        public void success() {
                            if(syncDialog!=null)
                            {
                                syncDialog.dismiss();
                                syncDialog=null;
                            }
                            ToastUtil.showBottom("信息同步成功");
                        }

                        @Override
                        public void error(CyanException e) {
                            MobclickAgent.reportError(AppContextHolder.getInstance().getContext(),e);
                            if(syncDialog!=null)
                            {
                                syncDialog.dismiss();
                                syncDialog=null;
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(this, InputActivity.class);
                    intent.putExtra("nid", newsInfo.getNid());
                    startActivityForResult(intent, 1004);
                }
            } else {
                ToastUtil.showBottom("请等待页面参数加载就绪");
            }
        } else if (v.getId() == R.id.collect) {
            // The button's selected state is the current favorite state, so a selected button
            // removes the favorite and an unselected one adds it.
            boolean isCollected = v.isSelected();
            EventReporter.trackEvent(this, !isCollected ? "news_collect_yes" : "news_collect_no");
            if (newsInfo != null) {
                RequestParams params = new RequestParams();
                params.putString("title", webView.getTitle());
                params.putString("h5url", URLEncoder.encode(newsInfo.getH5Url()));
                params.putObject("type", getType());
                // Removal sends the id under "nids", addition under "nid", each to its own
                // endpoint.
                params.putString(isCollected ? "nids" : "nid", newsInfo.getNid());
                HttpClient.postSigned(isCollected ? "news/deleteFavorite" : "news/addFavorite", params, new ResponseCallback() {
                    @Override
                    protected boolean shouldShowError() {
                        return false;
                    }

                    // For any code offered here, a login with request 1001 starts (if the activity
                    // still exists) and true is returned.
                    @Override
                    public boolean shouldIgnoreCode(int code) {
                        if (!StatusBarUtil.isActivityDestroyed(NewsWebActivity.this)) {
                            AccountHelper.login(NewsWebActivity.this, 1001);
                        }
                        return true;
                    }

                    // An object reply is treated as a successful add and takes the new state from
                    // "isfavorite"; an array reply below is treated as a removal and resets the
                    // state to "0".
                    @Override
                    public void onDataObject(JSONObject obj) {
                        if (!StatusBarUtil.isActivityDestroyed(NewsWebActivity.this)) {
                            ToastUtil.showIconToast(NewsWebActivity.this, "收藏成功", R.mipmap.icon_collect_selected);
                            String isFavorite = obj.optString("isfavorite", null);
                            if (newsInfo != null) {
                                newsInfo.setFavorite(isFavorite);
                            }
                            if (collectView != null) {
                                collectView.setSelected(!"0".equals(isFavorite));
                            }
                        }
                    }

                    @Override
                    public void onDataArray(JSONArray arr) {
                        if (!StatusBarUtil.isActivityDestroyed(NewsWebActivity.this)) {
                            ToastUtil.showIconToast(NewsWebActivity.this, "取消收藏成功", R.mipmap.icon_collect_cancel);
                            if (newsInfo != null) {
                                newsInfo.setFavorite("0");
                            }
                            if (collectView != null) {
                                collectView.setSelected(false);
                            }
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.share) {
            EventReporter.trackEvent(this, "news_share");
            if (newsInfo == null) {
                ToastUtil.showBottom("请等待页面参数加载就绪");
            } else {
                // A missing share object means nothing happens; an empty share title is filled
                // from the WebView title.
                Share share = newsInfo.getShare();
                if (share != null) {
                    if (TextUtils.isEmpty(share.getTitle())) {
                        share.setTitle(webView.getTitle());
                    }
                    // The nid is stored under SHARE_NID in preferences before the share screen
                    // opens.
                    DeviceInfo.getPrefs().edit().putString("SHARE_NID", newsInfo.getNid()).apply();
                    share.setCallback(true);
                    ShareHelper.startShareActivity(this,share, SharePlatform.NONE);
                }
            }
        } else if (v.getId() == R.id.comment) {
            EventReporter.trackEvent(this, "news_comment");
            // A missing detail and a missing nid both show the same wait toast.
            if (newsInfo == null) {
                ToastUtil.showBottom("请等待页面参数加载就绪");
            } else if (TextUtils.isEmpty(newsInfo.getNid())) {
                ToastUtil.showBottom("请等待页面参数加载就绪");
            } else {

                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("cy_nid", newsInfo.getNid()); // 文章ID
                intent.putExtra("cy_topicid", newsInfo.getExtraInfo());
                intent.putExtra("cy_title", webView.getTitle()); // 当前页面标题
                intent.putExtra("cy_url", url); // 当前页面URL
                // Result 1002 redraws the badge from the cached count when the comment screen
                // returns.
                startActivityForResult(intent, 1002);
            }
        }
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public String getShareTitle() {
        return webView.getTitle();
    }

    /**
     * Refreshes url from the intent extra when present, then returns the current url.
     */
    @Override
    public String getShareUrl() {
        if (this.getIntent() != null && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        return url;
    }




    /**
     * Chrome client that reports progress and titles back here; subclasses may override to supply
     * their own.
     */
    protected WebChromeClient createChromeClient() {
        ChromeClient client = new ChromeClient();
        client.setGeoPer(true);
        client.setProgressListener(this);
        client.setReceiveTitleListener(this);
        return client;
    }

    private static class ChromeClient extends BaseWebChromeClient {
    }

    /**
     * View client that reports redirects, visibility, errors and content loads back here;
     * subclasses may override it.
     */
    protected WebViewClient createWebViewClient(){
        BaseWebViewClient client = new BaseWebViewClient();
        client.setRedirectListener(this);
        client.setWebPageVisibleListener(this);
        client.setWebErrorListener(this);
        client.setWebContentLoadListener(this);
        return client;
    }


    /**
     * Progress 0 re-blocks network images for a new load. At 100 with images still blocked, they
     * are unblocked and the page script is attempted. Other values show the percentage until
     * onPageCommitVisible tags the overlay; for example 45 shows "45 %".
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (progress == 0) {
            view.getSettings().setBlockNetworkImage(true);
        } else if (progress == 100 && view.getSettings().getBlockNetworkImage()) {
            progressText.setText( "100 %");
            view.getSettings().setBlockNetworkImage(false);
            runPendingScript();
        } else if (layerView.getTag() == null) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(progress + " %");
        }
    }

    /**
     * Returning true keeps the WebView from loading: channel URLs close the activity, a URL
     * already opened by onLinkReceived is ignored, and others go to Navigator.openAd. Only URLs
     * with the same path as the page URL return false and load in place.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        if (Navigator.isChannelUrl(url)) {
            finish();
        } else if (UrlPathMatcher.isSameUrlPath(url, this.url)) {
            // The WebView loads it itself.
            handled = false;
        } else if (url != null && url.equals(pendingUrl)) {
            // already opened through onLinkReceived
        } else {
            Navigator.openAd(this, url);
        }
        return handled;
    }

    @Override
    public void onLinkReceived(FeedItem link) {
        // Recorded before opening, so shouldOverrideUrlLoading skips the same URL when it follows.
        pendingUrl = link.getUrl();
        Navigator.openContent(this, link);
    }

    /**
     * 1 means article; subclasses return other values, which change the event names, the timer
     * calls, the request type and the history label.
     */
    protected int getType() {
        return 1;
    }

    /**
     * Fetches the comment topic only when no topic id is known and no request is pending. The
     * returned topic id is stored as the detail's extra info, which the input, comment and badge
     * code all read, and its comment count is loaded next.
     */
    private void loadTopic() {
        if (newsInfo != null && TextUtils.isEmpty(newsInfo.getExtraInfo()) && !topicLoading) {
            topicLoading = true;
            CyanSdk.getInstance(this).loadTopic(newsInfo.getNid(), url, webView.getTitle(), null, 0, 0, null, null, 0, 0, new CyanRequestListener() {
                @Override
                public void onRequestSucceeded(Object result) {
                    handleTopicLoaded((TopicLoadResp) result);
                }

                public void handleTopicLoaded(TopicLoadResp resp) {
                    topicLoading = false;
                    if (newsInfo != null) {
                        newsInfo.setExtraInfo(Long.toString(resp.topic_id));
                    }
                    loadCommentCount(resp.topic_id);
                }

                @Override
                public void onRequestFailed(CyanException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(AppContextHolder.getInstance().getContext(),e);
                    topicLoading = false;
                }
            });
        }
    }

    /**
     * Requests the count for a topic id, one request at a time; the result is cached by topic id
     * and the badge is redrawn from that cache rather than from the reply.
     */
    private void loadCommentCount(long topicId) {
        if (!commentCountLoading) {
            commentCountLoading = true;
            CyanSdk.getInstance(this).getCommentCount(null, null, topicId, new CyanRequestListener() {
                @Override
                public void onRequestSucceeded(Object result) {
                    handleCommentCount((TopicCountResp) result);
                }

                public void handleCommentCount(TopicCountResp resp) {
                    commentCountLoading = false;
                    commentCount = resp.count;
                    CacheHelper.saveCommentCount(topicId, resp.count);
                    updateCommentCount();
                }

                @Override
                public void onRequestFailed(CyanException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(AppContextHolder.getInstance().getContext(),e);
                    commentCountLoading = false;
                }
            });
        }
    }

    /**
     * Reads the cached count for the stored topic id and caps it at 100 so the badge formatter
     * shows "99+"; for example 250 becomes 100 and 42 stays 42.
     */
    private void updateCommentCount() {
        if (newsInfo != null && !TextUtils.isEmpty(newsInfo.getExtraInfo()) && commentView != null) {
            int count = (int) CacheHelper.loadCommentCount(Long.valueOf(newsInfo.getExtraInfo()));
            int num = 0;
            if (count > 99) {
                num = 100;
            } else {
                num = count;
            }
            commentView.setNums(num);
        }
    }

    /**
     * y is compared with the WebView's height: with a height of 1800, a y of 2000 shows the button
     * and 1500 hides it.
     */
    @Override
    public final void onScroll(float y) {
        if (isUpTopEnabled()) {
            if (y > webView.getHeight()) {
                upTopView.setVisibility(View.VISIBLE);
            } else {
                upTopView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isHasFinished() {
        return hasFinished;
    }
    
 
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Hides any earlier error page when a new load starts.
        errorView.setVisibility(View.GONE);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // The fade runs only on the first commit: the tag blocks later runs and also stops
        // onProgressChanged from updating the percentage. The overlay goes from alpha 1 to 0 over
        // 410 ms.
        pageFinished = true;
        if (layerView != null &&  layerView.getTag() == null) {
            layerView.setTag("tag");
                progressText.setVisibility(View.VISIBLE);
                progressText.setText("100 %");
                ObjectAnimator anim= ObjectAnimator.ofFloat(layerView, "alpha", 1f, 0f);
                anim.setDuration(410);
                anim.start();

        }
    }

    @Override
    public void onHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

    }
    
    /**
     * Runs the detail's script in the page once both the detail and a visible page exist; it is
     * called from the detail callback and from full progress, so it runs when the later of the two
     * arrives.
     */
    protected void runPendingScript() {
        if (newsInfo != null && pageFinished) {
            String jsContent = newsInfo.getJsContent();

            webView.loadUrl("javascript:" + jsContent);
        }
    }

    /**
     * Records read history as the type label, title and URL joined by "::", such as 文章::title::url
     * for an article. It is skipped until both the detail and a non-empty title exist, so it is
     * called from both the detail load and onReceivedTitle.
     */
    private void reportPageInfo() {
        String title = webView.getTitle();
        if (newsInfo != null && !TextUtils.isEmpty(title)) {
            StringBuilder builder = new StringBuilder();
            builder.append(getType() == 1 ? "文章" : "视频").append("::").append(title).append("::").append(url);
            ReadRecord.saveReadHistory(newsInfo.getNid(), builder.toString());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 with OK submits the text returned under "input"; 1002 redraws the badge; 1001 and
        // 1006 are login returns and recompute loginRequired.
        if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                String content = data.getStringExtra("input");
                submitComment(content);
            }
        } else if (requestCode == 1002) {
            updateCommentCount();
        } else if (requestCode == 1001 || requestCode == 1006) {
            loginRequired = !AccountHelper.isLoggedIn();
        }
    }

    /**
     * Reports the read to the server, one request at a time. A list reply sets hasFinished, clears
     * the profile refresh mark and passes the list to PointHelper under the read-reward label.
     * Codes 10030, 10031 and 10032 also set hasFinished, and 10031 marks the daily finish-toast
     * record if it is not set for today.
     */
    protected void sendReadOperation() {
        if (!readOperationSent && newsInfo != null) {
            readOperationSent = true;
            RequestParams params = new RequestParams();
            params.putString("action_type", "read");
            params.putString("nid", newsInfo.getNid());
            params.putObject("type", getType());
            HttpClient.postSigned("my/userOperation", params, new ResponseCallback() {
                @Override
                protected boolean shouldShowError() {
                    return false;
                }

                @Override
                public boolean shouldIgnoreCode(int code) {
                    // A code routed here starts login with request 1001 and sets loginRequired,
                    // which stops onResult from reporting again.
                    AccountHelper.login(NewsWebActivity.this, 1001);
                    loginRequired = true;
                    return true;
                }

                @Override
                public void onErrorCode(int code) {
                    if (code == 10030) {
                        hasFinished = true;
                    } else if (code == 10031) {
                        hasFinished = true;
                        if (!ReadRecord.isReadToday("jifen_status_finish_toast_", "read")) {
                            ReadRecord.markRead("jifen_status_finish_toast_", "read");
                        }
                    } else if (code == 10032) {
                        hasFinished = true;
                    }
                }

                @Override
                public void onFinished() {
                    readOperationSent = false;
                }

                @Override
                public void onDataArray(JSONArray arr) {
                    hasFinished = true;
                    AccountHelper.clearRefreshMark("profile_refresh_timemillis");
                    PointHelper.showTaskPoints(arr, "阅读奖励");
                }
            });
        }
    }

    /**
     * Applies the same login and token checks as the input button before posting. The comment
     * dialog is not cancelable and is dismissed on success, on failure and on a thrown
     * CyanException.
     */
    private void submitComment(String content) {
        EventReporter.trackEvent(this, "comment_publish");
        if (!AccountHelper.isLoggedIn()) {
            AccountHelper.login(this, 1006);
        } else if (!AccountHelper.hasValidToken()) {
            syncDialog = ProgressDialog.show(this, "", "请稍等,信息同步中...", false, true);
            AccountHelper.syncCyanAccount(this, new CallBack() {
                @Override
                public void success() {
                    if(syncDialog!=null)
                    {
                        syncDialog.dismiss();
                        syncDialog=null;
                    }
                    ToastUtil.showBottom("信息同步成功");
                }

                @Override
                public void error(CyanException e) {
                    MobclickAgent.reportError(AppContextHolder.getInstance().getContext(),e);
                    if(syncDialog!=null)
                    {
                        syncDialog.dismiss();
                        syncDialog=null;
                    }
                }
            });
        } else {
            if (newsInfo != null && !TextUtils.isEmpty(newsInfo.getExtraInfo())) {
                try {
                    commentDialog = ProgressDialog.show(this, "", "评论中...", false, false);
                    // The topic id is parsed from the stored extra info.
                    final long topicId = Long.valueOf(newsInfo.getExtraInfo());
                    CyanSdk.getInstance(this).submitComment(topicId, content, 0L, null, 0, 43.0F, null, new CyanRequestListener() {
                        @Override
                        public void onRequestSucceeded(Object result) {
                            handleSubmitResult((SubmitResp) result);
                        }

                        public void handleSubmitResult(SubmitResp resp) {
                            ToastUtil.showBottom("评论成功");
                            // The cached count is raised locally instead of being fetched again,
                            // so 7 becomes 8, and the badge is redrawn from it.
                            long count = CacheHelper.loadCommentCount(topicId);
                            CacheHelper.saveCommentCount(topicId, count + 1);
                            updateCommentCount();
                            sendCommentOperation();
                            dismissCommentDialog();
                        }

                        @Override
                        public void onRequestFailed(CyanException e) {
                            e.printStackTrace();
                            MobclickAgent.reportError(AppContextHolder.getInstance().getContext(),e);
                            ToastUtil.showBottom("评论失败");
                            dismissCommentDialog();
                        }
                    });
                } catch (CyanException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(AppContextHolder.getInstance().getContext(),e);
                    ToastUtil.showBottom("评论失败");
                    dismissCommentDialog();
                }
            }
        }

    }

    /**
     * Reports the comment to the server; a list reply clears the profile refresh mark and shows
     * points under the comment-reward label, and code 10031 marks the same daily record as the
     * read report.
     */
    private void sendCommentOperation() {
        if (newsInfo != null) {
            RequestParams params = new RequestParams();
            params.putString("action_type", "comment");
            params.putString("nid", newsInfo.getNid());
            HttpClient.postSigned("my/userOperation", params, new ResponseCallback() {
                @Override
                protected boolean shouldShowError() {
                    return false;
                }

                @Override
                public boolean shouldIgnoreCode(int code) {
                    return true;
                }

                @Override
                public void onDataArray(JSONArray arr) {
                    AccountHelper.clearRefreshMark("profile_refresh_timemillis");
                    PointHelper.showTaskPoints(arr, "评论奖励");
                }

                @Override
                public void onErrorCode(int code) {
                    if (code == 10031) {
                        if (!ReadRecord.isReadToday("jifen_status_finish_toast_", "read")) {
                            ReadRecord.markRead("jifen_status_finish_toast_", "read");
                        }
                    }
                }
            });
        }
    }

    private void dismissCommentDialog() {
        if (commentDialog != null) {
            commentDialog.dismiss();
            commentDialog = null;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errCode, String desp, String url) {
        Log.d("NewsWebActivity", "onWebError: " + errCode + " " + desp + " " + url);
        // Only a host-lookup failure shows the error page with a network message; other codes are
        // just logged.
        switch (errCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
                errorView.setVisibility(View.VISIBLE);
                errorDescText.setText("网络异常");
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // A title also completes the read-history record, which needs a non-empty title.
        titleView.setText(title);
        reportPageInfo();
    }

    @Override
    public void onResult(Object info) {
        // Reports the read only when no login is pending, the detail is loaded and the task is not
        // finished.
        if (!loginRequired && newsInfo != null && !isHasFinished()) {
            sendReadOperation();
        }
    }

}
