/*
 * Shows a news article or video page in a web view, with a bottom bar for commenting, favoriting,
 * sharing and jumping back to the top. On creation the page URL from the intent or saved state is
 * loaded, and loadNid asks the server to map that URL to an Article. Read history, favorite state,
 * the comment topic and the injected script all follow from that Article. Comments go through
 * CyanSdk: the article's extra info holds the topic id, which drives both the count badge and
 * comment submission. Scroll depth plus time since the page became visible decide when submitRead
 * claims a read reward, and a set of boolean flags keeps requests from overlapping.
 */
package com.obvovik.news.news;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentenix.warnview.WarnView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.obvovik.news.MyApp;
import com.obvovik.news.R;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebViewConfig;
import com.brivonia.app.web.webclient.BaseWebChromeClient;
import com.brivonia.app.web.webclient.BaseWebViewClient;
import com.brivonia.app.web.webclient.RedirectListener;
import com.brivonia.app.web.webclient.ProgressListener;
import com.brivonia.app.web.webclient.WebPageVisibleListener;
import com.brivonia.app.web.webclient.ReceiveTitleListener;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.model.Share;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.utils.UrlPathMatcher;
import com.obvovik.news.libs.view.MyWebView;
import com.obvovik.news.libs.view.ScrollListener;
import com.obvovik.news.model.Article;
import com.obvovik.news.web.WebJavaScript;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NewsWebActivity extends BaseActionBarActivity implements
		View.OnClickListener, ScrollListener, WebJavaScript.WebJsListener,
		WebPageVisibleListener, ProgressListener, ReceiveTitleListener,
		RedirectListener {

	/**
	 * Toast text asking the user to wait until page parameters have loaded; onClick shows it when
	 * mDetail or the id it needs is not yet available.
	 */
	private static final String ERROR = "请等待页面参数加载就绪";

	private static final String TAG = "NewsWebActivity";

	/**
	 * Overlay that covers the web view until the page first becomes visible. Its tag doubles as a
	 * "fade already ran" marker, which also stops onProgressChanged from updating the percentage
	 * text.
	 */
	private View mLayer;

	private TextView mProgress;

	private MyWebView mWebView = null;

	private View mFinish = null;

	private View mInput = null;

	private WarnView mComment = null;

	private View mCollect = null;

	private View mShare = null;

	/**
	 * Back-to-top button, shown only while the scroll position is more than one web view height
	 * down.
	 */
	private View upTop = null;

	/**
	 * Page URL loaded in the web view. It is saved across instance state and reused for history
	 * records, same-path redirect matching and the comment screen.
	 */
	private String url;

	/**
	 * Taken from the intent extra "collect" and carried through saved instance state.
	 */
	private CollectItem collect = null;

	/**
	 * Article returned by the server for this URL; null until loadNid succeeds. Its extra info
	 * holds the comment topic id as a decimal string.
	 */
	private Article mDetail;

	private Dialog mCommentDialog = null;

	/**
	 * Retry dialog built when loadNid fails; while it is non-null, a later success also shows a
	 * success toast.
	 */
	private Dialog initDialog = null;

	/**
	 * Set once the server accepts the read claim or answers with certain error codes; it is saved
	 * across instance state so the claim is not repeated.
	 */
	private boolean mHasFinished = false;

	private boolean isSubmiting = false;

	private boolean mRequesting = false;

	private boolean mBinding = false;

	private boolean mCounting = false;

	/**
	 * True when a login screen returned without a logged-in user, or when a read claim hit an auth
	 * error; it blocks further read claims.
	 */
	private boolean mLogout = false;

	/**
	 * Set in onPageCommitVisible. injectJs needs both this and mDetail, so whichever of the two
	 * arrives second triggers the injection.
	 */
	private boolean mWebReady = false;

	private long mCommentCount = 0;

	/**
	 * Millisecond timestamp of when the page became visible; the read delay is measured from it.
	 */
	private long onVisibleTime = 0;

	/**
	 * URL last opened through a JS link. A redirect to this same URL is swallowed instead of being
	 * opened again; onStop clears it.
	 */
	private String mRecordUrl = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores url, collect and mHasFinished so onCreate can restore them when the activity is
		// recreated without a "url" extra.
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putString("url", url);
			outState.putSerializable("collect", collect);
			outState.putSerializable("mHasFinished", mHasFinished);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		setContentView(R.layout.activity_news_web, true);
		// The intent extra takes precedence over saved state, and mHasFinished is restored only
		// from saved state.
		if (getIntent() != null && getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
			collect = (CollectItem) getIntent().getSerializableExtra("collect");
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey("url")) {
			url = savedInstanceState.getString("url", null);
			collect = (CollectItem) savedInstanceState.getSerializable("collect");
			mHasFinished = savedInstanceState
					.getBoolean("mHasFinished", false);
		}

		// Without a URL the activity finishes before any view is bound, and the rest of the class
		// assumes those views exist.
		if (url == null) {
			finish();
		} else {
			// getType returns 1 here for articles; any other value a subclass returns is tracked
			// as a video read.
			if (getType() == 1) {
				EventReporter.trackEvent(this, "read_news_article");
			} else {
				EventReporter.trackEvent(this, "read_news_video");
			}

			initView();
			// Sets up the JS bridge and cache-first loading. Network images stay blocked until
			// onProgressChanged sees 100 %.
			WebViewConfig webConfig = new WebViewConfig();
			webConfig.setJavascriptInterface(new WebJavaScript(this));
			webConfig.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webConfig.setBlockNetworkImage(true);
			WebLauncher.applyWebSettings(mWebView, webConfig);
			mWebView.setWebViewClient(getWebViewClient());
			mWebView.setWebChromeClient(getWebChrome());
			mWebView.loadUrl(url);

			LogUtil.debug("NewsDetail:" + url);

			if (showStick()) {
				upTop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						upTop.setVisibility(View.GONE);
						mWebView.scrollTo(0, 0);
					}
				});
			}

			loadNid();

			if (mDetail != null) {
				// An empty or literal "null" extra info goes to initCyTopic. Any other value is
				// parsed as a numeric topic id to fetch the count.
				if ("null".equals(mDetail.getExtraInfo())
						|| TextUtils.isEmpty(mDetail.getExtraInfo())) {
					initCyTopic();
				} else {
					loadCyCommentCount(Long.valueOf(mDetail.getExtraInfo()));
				}
			}

		}
	}

	private void initView() {
		mLayer = findViewById(R.id.layer);
		mProgress = (TextView) findViewById(R.id.progress);
		mFinish = findViewById(R.id.finish);
		mInput = findViewById(R.id.input);
		mComment = (WarnView) findViewById(R.id.comment);
		mCollect = findViewById(R.id.collect);
		mShare = findViewById(R.id.share);
		upTop = findViewById(R.id.upTop);
		mWebView = (MyWebView) findViewById(R.id.webView);
		mFinish.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mInput.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		// The formatter below shows 99+ for counts above 99 and returns null for counts below 1.
		// For example, 5 displays "5" and 150 displays "99+".
		mComment.setWarnImage(R.mipmap.message_detail_icon,
				new Rect(0, 0, SystemUtils.dpToPx(this, 3.0F), 0));
		mComment.setTextSize(22.0F);
		mComment.setMake(new WarnView.TextFormatter() {

			@Override
			public String format(int i) {
				if (i > 99) {
					return "99+";
				} else if (i < 1) {
					return null;
				}
				return Integer.toString(i);
			}
		});
		mWebView.setOnScrollListener(this);

	}

	private void loadNid() {
		// A call made while mRequesting is set only clears the flag and sends nothing. Otherwise
		// the URL-encoded page URL and type are posted, and onFinish clears the flag.
		if (mRequesting) {
			mRequesting = false;
		} else {
			mRequesting = true;
			RequestParams params = new RequestParams();
			params.put("baidu_url", URLEncoder.encode(url));
			params.put("type", getType());
			HttpClient.request("news/urlToNewsInfo", params,
					new ResponseCallback() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							if (!StatusBarUtil
									.isActivityDestroyed(NewsWebActivity.this)) {
								// A non-null initDialog means an earlier attempt failed, so this
								// success is announced with a toast.
								if (initDialog != null) {
									ToastUtil.showBottom("初始化成功");
								}
								// The order matters: history and favorite state need mDetail,
								// initCyTopic needs its nid, and injectJs needs its script.
								mDetail = new Article(jsonObject);
								newHistory();
								invalidate();
								initCyTopic();
								onArticle(mDetail);
								injectJs();

							}
						}

						@Override
						public void onFailure() {
							if (!StatusBarUtil
									.isActivityDestroyed(NewsWebActivity.this)) {
								// On failure, a dialog offers a retry (calls loadNid again) or
								// cancel (finishes the activity).
								initDialog = new AlertDialog.Builder(
										NewsWebActivity.this)
										.setMessage("初始化失败")
										.setPositiveButton(
												"重试",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														loadNid();
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														finish();
													}
												}).create();
								initDialog.show();
							}
						}

						@Override
						public void onFinish() {
							mRequesting = false;
						}
					});
		}
	}

	/**
	 * Empty hook that subclasses can override; it runs after each successful article load.
	 */
	protected void onArticle(Article detail) {

	}

	public Article getDetail() {
		return mDetail;
	}

	protected void invalidate() {
		if (mDetail != null) {
			// A favorite value of "0" means not favorited; any other value, including null, shows
			// the button as selected.
			mCollect.setSelected(!"0".equals(mDetail.getFavorite()));
		}
	}

	/**
	 * Subclasses return false to leave the back-to-top button without a click handler.
	 */
	protected boolean showStick() {
		return true;
	};

	@Override
	protected void onStop() {
		super.onStop();
		mRecordUrl = null;
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before super.onDestroy; a pending retry dialog is dismissed
		// afterwards.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
		if (initDialog != null) {
			initDialog.dismiss();
			initDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.finish) {
			finish();
		} else if (v.getId() == R.id.input) {
			EventReporter.trackEvent(this, "news_input");
			// Writing a comment needs a topic id. A user who is not logged in goes to login
			// (request 1006), and an invalid token forces logout first. Otherwise InputActivity
			// opens with request 1004, and its text is posted in onActivityResult.
			if (mDetail == null || TextUtils.isEmpty(mDetail.getExtraInfo())) {
				ToastUtil.showBottom(ERROR);
				return;
			}
			if (!AccountHelper.isLoggedIn()) {
				AccountHelper.login(this, 1006);
			} else if (!AccountHelper.hasValidToken()) {
				MyApp.Logout(this);
				AccountHelper.login(this, 1006);
			} else {
				Intent intent = new Intent(this, InputActivity.class);
				intent.putExtra("nid", mDetail.getNid());
				startActivityForResult(intent, 1004);
			}

		} else if (v.getId() == R.id.collect) {
			// The current selected state picks the action. Selected sends deleteFavorite with the
			// key "nids"; unselected sends addFavorite with "nid".
			final boolean cancle = v.isSelected();
			EventReporter.trackEvent(this, cancle ? "news_collect_no"
					: "news_collect_yes");
			if (mDetail != null) {
				RequestParams params = new RequestParams();
				params.put("title", mWebView.getTitle());
				params.put("h5url", URLEncoder.encode(mDetail.getH5Url()));
				params.put("type", getType());
				params.put(cancle ? "nids" : "nid", mDetail.getNid());

				HttpClient.request(cancle ? "news/deleteFavorite"
						: "news/addFavorite", params, new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						if (!StatusBarUtil
								.isActivityDestroyed(NewsWebActivity.this)) {
							ToastUtil.showIconToast(NewsWebActivity.this, "收藏成功",
									R.mipmap.icon_collect_selected);
							// The object response carries the new isfavorite value, which updates
							// both the model and the button.
							String isfavorite = jsonObject.optString(
									"isfavorite", null);
							if (mDetail != null) {
								mDetail.setFavorite(isfavorite);
							}
							if (mCollect != null) {
								mCollect.setSelected(!"0".equals(isfavorite));
							}
						}
					}

					@Override
					protected boolean shouldToastError() {
						return false;
					}

					@Override
					public boolean onAuthError(int errorCode) {
						if (!StatusBarUtil
								.isActivityDestroyed(NewsWebActivity.this)) {
							// Auth failures open login with request 1001, which later refreshes
							// mLogout in onActivityResult.
							AccountHelper.login(NewsWebActivity.this, 1001);
						}
						return true;
					}

					@Override
					public void onSuccess(JSONArray jsonArray) {
						if (!StatusBarUtil
								.isActivityDestroyed(NewsWebActivity.this)) {
							ToastUtil.showIconToast(NewsWebActivity.this, "取消收藏成功",
									R.mipmap.icon_collect_cancel);

							if (mDetail != null) {
								// The array response resets the state to not favorited.
								mDetail.setFavorite("0");
							}
							if (mCollect != null) {
								mCollect.setSelected(false);
							}

						}
					}
				});
			}
		} else if (v.getId() == R.id.share) {
			EventReporter.trackEvent(this, "news_share");
			if (mDetail == null) {
				ToastUtil.showBottom(ERROR);
				return;
			}
			Share share = mDetail.getShare();
			if (share != null) {
				// The share title falls back to the web page title. The nid is stored under
				// SHARE_NID in preferences before the share screen opens.
				if (TextUtils.isEmpty(share.getTitle())) {
					share.setTitle(mWebView.getTitle());
				}
				DeviceInfo.getPrefs().edit()
						.putString("SHARE_NID", mDetail.getNid()).apply();
				share.setCallback(true);
				ShareHelper.startShareActivity(this, share, SharePlatform.NONE);
			}
		} else if (v.getId() == R.id.comment) {
			EventReporter.trackEvent(this, "news_comment");
			if (mDetail == null) {
				ToastUtil.showBottom(ERROR);
				return;
			}
			String nid = mDetail.getNid();
			if (TextUtils.isEmpty(nid)) {
				ToastUtil.showBottom(ERROR);
				return;
			}
			// CommentActivity gets the nid, topic id, title and URL. Request 1002 refreshes the
			// badge when it returns.
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("nid", nid);
			intent.putExtra("topicid", mDetail.getExtraInfo());
			intent.putExtra("title", mWebView.getTitle());
			intent.putExtra("url", url);
			startActivityForResult(intent, 1002);
		}
	}

	@Override
	public void onJsLink(FeedItem info) {
		// Remembering the URL lets shouldOverrideUrlLoading ignore a redirect to the page just
		// opened.
		mRecordUrl = info.getUrl();
		Navigator.openContent(this, info);
	}

	@Override
	public Activity getActivityInstance() {
		return this;
	}

	@Override
	public String getWebTitle() {
		return mWebView.getTitle();
	}

	@Override
	public String getUrl() {
		// Re-reads the intent extra on each call, so the intent value replaces url whenever it is
		// present.
		if (getIntent() != null && getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
		}
		return url;
	}

	private static class NewsWebChromeClient extends BaseWebChromeClient {
	}

	protected WebChromeClient getWebChrome() {
		NewsWebChromeClient client = new NewsWebChromeClient();
		// Progress and title callbacks are routed back to this activity.
		client.setGeoPer(true);
		client.setProgressListener(this);
		client.setReceiveTitleListener(this);
		return client;
	}

	protected WebViewClient getWebViewClient() {
		BaseWebViewClient client = new BaseWebViewClient();
		// Redirect and page-visible callbacks come back to shouldOverrideUrlLoading and
		// onPageCommitVisible.
		client.setRedirectListener(this);
		client.setWebPageVisibleListener(this);
		return client;
	}

	@Override
	public void onProgressChanged(WebView webView, int newProgress) {
		// Progress 0 blocks network images again. The first 100 with images blocked shows "100 %"
		// and unblocks them, so images load after the text. Other values, for example 45, show "45
		// %" only until mLayer is tagged.
		if (newProgress == 0) {
			webView.getSettings().setBlockNetworkImage(true);
		} else if (newProgress == 100
				&& webView.getSettings().getBlockNetworkImage()) {
			mProgress.setText("100 %");
			webView.getSettings().setBlockNetworkImage(false);
		} else if (mLayer.getTag() == null) {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.setText(newProgress + " %");
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Channel URLs close this screen, and URLs with the same path as the page load in place
		// (false). A repeat of mRecordUrl is ignored, and anything else opens through
		// Navigator.openAd; all three of these return true.
		boolean shouldRedirect = true;
		if (Navigator.isChannelUrl(url)) {
			finish();
		} else if (UrlPathMatcher.isSameUrlPath(url, this.url)) {
			webView.loadUrl(url);
			shouldRedirect = false;
		} else if (url != null && url.equals(mRecordUrl)) {
			// 防止重复Url跳转
		} else {
			Navigator.openAd(this, url);
		}
		return shouldRedirect;
	}

	protected int getType() {
		// 1 marks an article; other values are treated as video in events and history.
		return 1;
	}

	private void initCyTopic() {
		// Returns early if there is no article, the topic id is already known, or a load is
		// already running. A failed load only clears mBinding, so a later call can retry.
		if (mDetail == null || !TextUtils.isEmpty(mDetail.getExtraInfo())
				|| mBinding)
			return;
		mBinding = true;
		CyanSdk.getInstance(this).loadTopic(mDetail.getNid(), url,
				mWebView.getTitle(), null, 0, 0, null, null, 0, 0,
				new CyanRequestListener<TopicLoadResp>() {

					@Override
					public void onRequestSucceeded(TopicLoadResp resp) {
						onTopicLoaded(resp);
					}

					public void onTopicLoaded(TopicLoadResp resp) {
						mBinding = false;
						if (mDetail != null) {
							// Stores the topic id as a decimal string in extra info, which
							// comment, input and updateCommentCount all read.
							mDetail.setExtraInfo(Long.toString(resp.topic_id));
						}
						loadCyCommentCount(resp.topic_id);
					}

					@Override
					public void onRequestFailed(CyanException e) {
						mBinding = false;
						e.printStackTrace();
					}
				});
	}

	private void loadCyCommentCount(long topicId) {
		// mCounting prevents parallel count requests; on success the count is stored and the badge
		// is redrawn.
		if (mCounting)
			return;
		mCounting = true;
		CyanSdk.getInstance(this).getCommentCount(null, null, topicId,
				new CyanRequestListener<TopicCountResp>() {

					@Override
					public void onRequestSucceeded(TopicCountResp resp) {
						onCommentCountLoaded(resp);
					}

					public void onCommentCountLoaded(TopicCountResp resp) {
						mCounting = false;
						mCommentCount = resp.count;
						updateCommentCount();
					}

					@Override
					public void onRequestFailed(CyanException e) {
						mCounting = false;
						e.printStackTrace();
					}
				});
	}

	private void updateCommentCount() {
		// The badge is drawn only once a topic id exists. Counts are clamped to 100, so 250
		// becomes 100 and displays as "99+".
		if (mDetail != null && !TextUtils.isEmpty(mDetail.getExtraInfo())
				&& mComment != null) {
			int nums = (int) mCommentCount;
			if (nums > 99) {
				nums = 100;
			}
			mComment.setNums(nums);
		}
	}

	@Override
	public final void onScroll(float y) {
		// For example, with a web view height of 1800, y = 2000 shows the button and y = 1500
		// hides it.
		if (y > mWebView.getHeight()) {
			upTop.setVisibility(View.VISIBLE);
		} else {
			upTop.setVisibility(View.GONE);
		}
		onScrollHeight(y);
	}
	
	protected void onScrollHeight(float y) {
		// The claim needs a read delay from the server, no earlier completion and no failed login.
		// An unparsable delay becomes 0, which skips the claim entirely.
		if (mDetail != null && !TextUtils.isEmpty(mDetail.getSecondsForReadSuccess())
				&& !isUserFinished() && !mLogout) {
			int readDelay = 0;
			try {
				readDelay = Integer.valueOf(mDetail.getSecondsForReadSuccess());
			} catch (NumberFormatException e) {
			}
			if (readDelay == 0) {
				return;
			}
			// The threshold is (ratio − 1) × screen height. With ratio "2.5" and a 1920-pixel
			// screen, y must exceed 2880.
			double readRatio = Double.valueOf(mDetail.getReadRatio()) - 1.0;
			if (y > readRatio * SystemUtils.getScreenHeight()) {
				// Integer division truncates elapsed time, so with a delay of 10 seconds, 10999 ms
				// gives 10 and does not claim, while 11000 ms does.
				if ((System.currentTimeMillis() - onVisibleTime) / 1000 > readDelay) {
					submitRead();
				}
			}
		}
	}

	public boolean isUserFinished() {
		return mHasFinished;
	}

	@Override
	public void onPageCommitVisible(WebView webView, String url) {
		// Starts the read timer and marks the page ready; the script is injected now if the
		// article is already known.
		onVisibleTime = System.currentTimeMillis();
		mWebReady = true;
		injectJs();
		// Runs only the first time the page is visible: it tags the layer, shows "100 %" and fades
		// the overlay out over 410 ms.
		if (mLayer != null && mLayer.getTag() == null) {
			mLayer.setTag("tag");
			mProgress.setVisibility(View.VISIBLE);
			mProgress.setText("100 %");
			ObjectAnimator animator = ObjectAnimator.ofFloat(mLayer, "alpha",
					1, 0);
			animator.setDuration(410);
			animator.start();
		}
	}

	protected void injectJs() {
		if (mDetail == null) {
			return;
		}
		if (!mWebReady) {
			return;
		}
		String jsContent = mDetail.getJsContent();
		// The script from the server runs through a javascript: URL.
		mWebView.loadUrl("javascript:" + jsContent);
	}

	private void newHistory() {
		final String title = mWebView.getTitle();
		// Needs both a title and an article, which is why it is called both on article arrival and
		// on onReceivedTitle. It writes entries such as "文章::Title::url" keyed by the nid.
		if (mDetail != null && !TextUtils.isEmpty(title)) {
			StringBuilder sb = new StringBuilder();
			sb.append(getType() == 1 ? "文章" : "视频");
			sb.append("::");
			sb.append(title);
			sb.append("::");
			sb.append(url);
			ReadRecord.saveReadHistory(mDetail.getNid(), sb.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1004 with RESULT_OK posts the typed text, and 1002 redraws the badge from the
		// stored count without refetching. Both login requests set mLogout from the current login
		// state.
		if (requestCode == 1004) {
			if (resultCode == RESULT_OK) {
				comment(data.getStringExtra("input"));
			}
		} else if (requestCode == 1002) {
			updateCommentCount();
		} else if (requestCode == 1001 || requestCode == 1006) {
			mLogout = !AccountHelper.isLoggedIn();
		}
	}

	protected void submitRead() {
		// isSubmiting keeps only one claim in flight; onFinish clears it.
		if (isSubmiting || mDetail == null)
			return;
		isSubmiting = true;
		RequestParams params = new RequestParams();
		params.put("action_type", "read");
		params.put("nid", mDetail.getNid());
		params.put("type", getType());
		HttpClient.request("my/userOperation", params, new ResponseCallback() {

			@Override
			protected boolean shouldToastError() {
				return false;
			}

			@Override
			public boolean onAuthError(int errorCode) {
				// An auth error opens login and sets mLogout, which stops onScrollHeight from
				// claiming again until the login result arrives.
				AccountHelper.login(NewsWebActivity.this, 1001);
				mLogout = true;
				return true;
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {
				mHasFinished = true;
				AccountHelper.clearRefreshMark("profile_refresh_timemillis");
				PointHelper.showTaskPoints(jsonArray, "阅读奖励");
			}

			@Override
			public void onErrorCode(int errorCode) {
				// Codes 10030, 10031 and 10032 all mark the read as finished. 10031 also shows the
				// server's message once, guarded by the same ReadRecord key pair used by
				// submitComment.
				if (errorCode == 10030) {
					mHasFinished = true;
				} else if (errorCode == 10031) {
					mHasFinished = true;
					if (!ReadRecord.isReadToday("jifen_status_finish_toast_", "read")) {
						ToastUtil.showCenter(getErrorMessage());
						ReadRecord.markRead("jifen_status_finish_toast_", "read");
					}
				} else if (errorCode == 10032) {
					mHasFinished = true;
				}
			}

			@Override
			public void onFinish() {
				isSubmiting = false;
			}
		});
	}

	private void comment(String input) {
		EventReporter.trackEvent(this, "comment_publish");
		// Posting needs a numeric topic id; a non-cancelable progress dialog stays up until
		// success or failure dismisses it.
		if (mDetail == null || TextUtils.isEmpty(mDetail.getExtraInfo())) {
			return;
		}
		try {
			mCommentDialog = ProgressDialog.show(this, "", "评论中...", false, false);
			final long topicId = Long.valueOf(mDetail.getExtraInfo());
			CyanSdk.getInstance(this).submitComment(topicId, input, 0, null, 0,
					43, null, new CyanRequestListener<SubmitResp>() {

						@Override
						public void onRequestSucceeded(SubmitResp resp) {
							onCommentSubmitted(resp);
						}

						public void onCommentSubmitted(SubmitResp resp) {
							ToastUtil.showBottom("评论成功");

							// Success increments the cached count for this topic in CacheHelper
							// and reports the comment for points; mCommentCount itself is left
							// unchanged.
							final long count = CacheHelper
									.loadCommentCount(topicId);
							CacheHelper.saveCommentCount(topicId, count + 1);
							submitComment();
							dismissComment();
						}

						@Override
						public void onRequestFailed(CyanException e) {
							ToastUtil.showBottom("评论失败");
							dismissComment();
						}
					});
		} catch (CyanException e) {
			// A CyanException thrown synchronously by submitComment gets the same toast and
			// dismissal as an asynchronous failure.
			e.printStackTrace();
			ToastUtil.showBottom("评论失败");
			dismissComment();
		}
	}

	/**
	 * Reports a posted comment to the server. Auth errors are consumed without opening login.
	 */
	private void submitComment() {
		if (mDetail == null)
			return;
		RequestParams params = new RequestParams();
		params.put("action_type", "comment");
		params.put("nid", mDetail.getNid());

		HttpClient.request("my/userOperation", params, new ResponseCallback() {

			@Override
			protected boolean shouldToastError() {
				return false;
			}

			@Override
			public boolean onAuthError(int errorCode) {
				return true;
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {
				AccountHelper.clearRefreshMark("profile_refresh_timemillis");
				PointHelper.showTaskPoints(jsonArray, "评论奖励");
			}

			@Override
			public void onErrorCode(int errorCode) {
				// Uses the same "jifen_status_finish_toast_"/"read" key as submitRead, so
				// whichever message shows first suppresses the other.
				if (errorCode == 10031) {
					if (!ReadRecord.isReadToday("jifen_status_finish_toast_", "read")) {
						ToastUtil.showCenter(getErrorMessage());
						ReadRecord.markRead("jifen_status_finish_toast_", "read");
					}
				}
			}
		});
	}

	private void dismissComment() {
		if (mCommentDialog != null) {
			mCommentDialog.dismiss();
			mCommentDialog = null;
		}
	}

	@Override
	public void onReceivedTitle(WebView webView, String title) {
		// The title can arrive after the article, so the history entry is retried here.
		newHistory();
	}

}
