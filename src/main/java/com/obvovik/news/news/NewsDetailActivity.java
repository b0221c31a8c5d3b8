/*
 * Shows one news article: it reads an article id, fetches the article's details, loads its page
 * URL into a WebView and lists related articles below it. The fetched NewsDetail in mDetail is the
 * state most handlers share. Its extra info holds the comment topic id, which is created through
 * the comment SDK when absent and then used to fetch the comment count. That count is kept in a
 * shared preference and shown on a badge, minus the total saved when comments were last opened.
 * The bottom bar handles back, comment input, favorites, font size and expanding the web content.
 */
package com.obvovik.news.news;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentenix.warnview.WarnView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.app.stack.StatusBarUtil;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.dialog.FontSizeDialog;
import com.obvovik.news.libs.model.Image;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.model.News;
import com.obvovik.news.model.NewsDetail;
import com.obvovik.news.news.adapter.NewsViewHolder;
import com.obvovik.news.news.view.FlexWebView;
import com.obvovik.news.news.view.NewsScrollView;
import com.obvovik.news.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class NewsDetailActivity extends BaseActionBarActivity implements View.OnClickListener {
	
	private static final int INPUT = 101;
	private static final String TAG = "NewsDetailActivity";
	
	/**
	 * Appended to the app's files directory to form the WebView's app cache path.
	 */
	private static final String CACHE = "/news_caches";
	
	
	private NewsScrollView detail;
	private View mLayer; // 页面加载完成前的遮罩层
	private ImageView mLoading; // 加载图标
	private View mFinish; // 返回键
	private View mInput; // 输入评论
	private WarnView mComment; // 评论数字
	private View mCollect; // 收藏
	private View mShare; // 分享
	private View mFont; // 调整字体大小
	private View mFlex;
	private TextView mFlexUp;
	
	private FlexWebView mWeb; // 文章Web
	
	private String mId = null;
	
	private ArrayList<Image> front_images = new ArrayList<Image>();
	
	private View mRelevant_list; // 相关推荐title
	private LinearLayout mRelevant; // 相关推荐文章列表
	
	/**
	 * Null until news/read succeeds; handlers check it because clicks can arrive before the
	 * response.
	 */
	private NewsDetail mDetail = null;
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(null != outState){
			outState.putString("id", mId);
			outState.putParcelableArrayList("previews", front_images);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_news_detail, true);
		
		final Intent intent = getIntent();
		// The launching intent's id takes precedence; the saved bundle is read only when the
		// intent has no "id" extra.
		if(null != intent && intent.hasExtra("id")){
			mId = intent.getStringExtra("id");
			front_images = intent.getParcelableArrayListExtra("previews");
		}else if(null != savedInstanceState && savedInstanceState.containsKey("id")){
			mId = savedInstanceState.getString("id", null);
			front_images = savedInstanceState.getParcelableArrayList("previews");
		}
		
		// With no id there is nothing to load, so the screen closes before any view is set up.
		if(TextUtils.isEmpty(mId)){
			finish();
		}else{
			
			// Resets the shared comment total to 0 before this article's count is fetched;
			// updateCommentCount reads this key.
			DeviceInfo.getPrefs().edit().putLong("cache_topic_count", 0).apply();
			
			initView();
			loadAnimation();
			loadDetail();
			
			// When the web view leaves the flex state, the expand control mFlex is shown again;
			// the flex_up click hides it.
			mWeb.setFlexListener(new FlexWebView.FlexListener() {
				@Override
				public void onFlexChanged(boolean flex) {
					if(!flex){
						mFlex.setVisibility(View.VISIBLE);
					}
				}
			});
			
			detail.setTaskFinishListener(new NewsScrollView.TaskFinishListener(){
				@Override
				public void onTaskFinished() {
					if(null != mDetail){
					}
				}
			});
			
		}
	}
	
	private void initView(){
		
		detail = (NewsScrollView) findViewById(R.id.detail);
		mLayer = findViewById(R.id.layer);
		mLoading = (ImageView) findViewById(R.id.loading);
		mFinish = findViewById(R.id.finish);
		mInput = findViewById(R.id.input);
		mComment = (WarnView) findViewById(R.id.comment);
		mCollect = findViewById(R.id.collect);
		mShare = findViewById(R.id.share);
		mFont = findViewById(R.id.font);
		mFlex = findViewById(R.id.flex);
		mFlexUp = (TextView) findViewById(R.id.flex_up);
		mWeb = (FlexWebView) findViewById(R.id.web);
		mRelevant_list = findViewById(R.id.relevant_list);
		mRelevant = (LinearLayout) findViewById(R.id.relevant);
		
		mFinish.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mInput.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mFont.setOnClickListener(this);
		mFlexUp.setOnClickListener(this);
		
		mComment.setWarnImage(R.mipmap.message_detail_icon);
		mComment.setTextSize(22F);
		// Badge text: above 99 shows "99+", below 1 gives null, otherwise the plain number. For
		// example, 5 shows "5" and 150 shows "99+".
		mComment.setMake(new WarnView.TextFormatter() {
			@Override
			public String format(int nums) {
				return nums > 99 ? "99+" : nums < 1 ? null : Integer.toString(nums);
			}
		});
		
		WebSettings settings = mWeb.getSettings();
		
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js打开新的window
		settings.setDefaultTextEncodingName("utf-8");// 设置编码格式
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(false);
		settings.setDatabaseEnabled(true);
		settings.setAppCachePath(getFilesDir().getAbsolutePath() + CACHE); // 默认储存路径
		settings.setGeolocationDatabasePath(getDir("database", MODE_PRIVATE).getPath());
		settings.setDomStorageEnabled(true);//是否开启可以使JS模拟存储
		settings.setAppCacheEnabled(true);//是否开启应用的缓存架构
		settings.setGeolocationEnabled(true);//使用定位服务
		// A cached copy is used whenever one exists, even if stale; the network is used only when
		// nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Exposes NewsJavaScript to page scripts as the global "native" object.
		mWeb.addJavascriptInterface(new NewsJavaScript(this), "native");		
		mWeb.setWebViewClient(new PageVisibleWebViewClient());
		mWeb.setWebChromeClient(new ProgressWebChromeClient());
	}
	
	private void loadAnimation(){
	}
	
	/**
	 * Guards initCyTopic so that only one topic load is in flight at a time; both callbacks clear
	 * it.
	 */
	private boolean binding = false;
	
	/**
	 * Also runs again after a successful login (request 1001) to refetch and rebuild the page.
	 */
	private void loadDetail(){
		RequestParams params = new RequestParams();
		params.put("nid", mId);
		HttpClient.request("news/read", params, new ResponseCallback() {
			@Override
			public void onFinish() {
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(JSONObject data) {
				mDetail = new NewsDetail(data);
				invalidate();
			}
		});
	}
	
	private void invalidate(){
		if(null != mDetail){
			
			// Both an empty value and the literal text "null" mean no topic exists yet, so one is
			// created first. Otherwise the stored id is parsed and its count fetched directly.
			if("null".equals(mDetail.getExtraInfo()) || TextUtils.isEmpty(mDetail.getExtraInfo())){
				initCyTopic();
			}else{
				loadCyCommentCount(Long.valueOf(mDetail.getExtraInfo()));
			}
			
			mWeb.loadUrl(mDetail.getUrl());
			
			// Favorite is stored as a string; anything other than "0" marks the collect button
			// selected.
			mCollect.setSelected(!"0".equals(mDetail.getFavorite()));
			
			// Cleared first so that a second invalidate, such as after loadDetail reruns, does not
			// duplicate the related list.
			mRelevant.removeAllViews();
			final List<News> relevant_news = mDetail.getRelevant();
			
			if(!relevant_news.isEmpty()){
				mRelevant_list.setVisibility(View.VISIBLE);
				
				LayoutInflater inflater = LayoutInflater.from(this);
				NewsViewHolder holder;
				for (int i = 0; i < relevant_news.size(); i++) {
					News news = relevant_news.get(i);
					View view = null;
					// The layout is picked by image count. An article with 0 or more than 3 images
					// gets no view and is skipped, so the list can be shorter than getRelevant().
					int imageCount = news.getImages().size();
					if (imageCount == 1) {
						view = inflater.inflate(R.layout.layout_adapter_news_1, mRelevant, false);
					} else if (imageCount == 2) {
						view = inflater.inflate(R.layout.layout_adapter_news_2, mRelevant, false);
					} else if (imageCount == 3) {
						view = inflater.inflate(R.layout.layout_adapter_news_3, mRelevant, false);
					}
					if (view != null) {
						holder = new NewsViewHolder(view);
						holder.setInflater(inflater);
						holder.setRelevant(true);
						holder.prepare();
						holder.bind(news);
						view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads the article from the view's adapter_id tag rather than the
								// loop variable, then opens a fresh detail screen for it with its
								// images as previews.
								News news = (News) v.getTag(R.id.adapter_id);
								Intent intent = new Intent(NewsDetailActivity.this, NewsDetailActivity.class);
								intent.putExtra("id", news.getId());
								intent.putExtra("previews", new ArrayList<Image>(news.getImages()));
								startActivity(intent);
							}
						});
						mRelevant.addView(view);
					}
				}
				
			}else{
				mRelevant_list.setVisibility(View.GONE);
			}
			
		}
	}
	
	private void initCyTopic(){
		// Checks again that no topic id exists, since an earlier load may have stored one, and
		// returns while a load is still running.
		if(null != mDetail && ("null".equals(mDetail.getExtraInfo()) || TextUtils.isEmpty(mDetail.getExtraInfo())) && !binding){
			binding = true;
			
			// Captured before the async call so the topic id is saved against this article even if
			// mDetail is replaced in the meantime.
			final String nid = mDetail.getNid();
			
			CyanSdk.getInstance(this).loadTopic(mDetail.getNid(), mDetail.getUrl(), mDetail.getTitle(), mDetail.getCategory(), 10, 10
					, null, null, 1, 10, new CyanRequestListener<TopicLoadResp>() {
				
				@Override
				public void onRequestFailed(CyanException ex) {
					binding = false;
					ex.printStackTrace();
				}
				
				@Override
				public void onRequestSucceeded(TopicLoadResp result) {
					binding = false;
					
					if(null != mDetail){
						// The new topic id becomes the extra info, so later calls to invalidate or
						// openComment see an existing topic.
						mDetail.setExtraInfo(Long.toString(result.topic_id));
					}
					
					ListUtils.saveTopicId(nid, result.topic_id);
					loadCyCommentCount(result.topic_id);
				}
			});
		}
	}
	
	private boolean counting = false;
	/**
	 * Like binding, counting keeps at most one count request in flight; a call made while one is
	 * running is dropped, not queued.
	 */
	private void loadCyCommentCount(long topicId){
		if(!counting){
			counting = true;
			
			CyanSdk.getInstance(this).getCommentCount(null, null, topicId, new CyanRequestListener<TopicCountResp>() {
				
				@Override
				public void onRequestFailed(CyanException exception) {
					counting = false;
					exception.printStackTrace();
				}
				
				@Override
				public void onRequestSucceeded(TopicCountResp topicCountResp) {
					counting = false;
					Log.d(TAG, "onRequestSucceeded: "+topicCountResp.count);
					// The total goes to the shared preference, not a field. updateCommentCount reads it
					// back.
					DeviceInfo.getPrefs().edit().putLong("cache_topic_count", topicCountResp.count).apply();
					updateCommentCount();
				}
			});
		}
	}
	
	private void updateCommentCount(){
		// The badge shows only the comments newer than the snapshot that openComment saved for
		// this topic.
		if(null != mDetail && !TextUtils.isEmpty(mDetail.getExtraInfo()) && null != mComment){
			long cache_count = CacheHelper.loadCommentCount(Long.valueOf(mDetail.getExtraInfo()));
			// Example: a total of 120 with a snapshot of 15 gives 105, clamped to 100, which the
			// formatter shows as "99+". A total of 3 with a snapshot of 5 gives -2, clamped to 0,
			// for which the formatter returns null.
			long current_count = DeviceInfo.getPrefs().getLong("cache_topic_count", 0) - cache_count;
			if(current_count < 0){
				current_count = 0;
			}else if(current_count > 99){
				current_count = 100;
			}
			mComment.setNums((int) current_count);
		}
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.finish){
			finish();
		}else if(id == R.id.input){
			processInput();
		}else if(id == R.id.collect){
			final RequestParams params = new RequestParams();
			final boolean selected = v.isSelected();
			// The button's selected state decides the call: removing uses "nids" with
			// news/deleteFavorite, adding uses "nid" with news/addFavorite.
			params.put(selected? "nids" : "nid", mId);
			HttpClient.request(selected? "news/deleteFavorite": "news/addFavorite", params, new ResponseCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					// The response can arrive after the screen is gone, so the UI and the detail
					// are touched only while the activity is alive.
					if(!StatusBarUtil.isActivityDestroyed(NewsDetailActivity.this)){
						String value = data.optString("isfavorite", null);
						if(null != mDetail){
							mDetail.setFavorite(value);
						}
						if(null != mCollect){
							mCollect.setSelected(!"0".equals(value));
						}
					}
				}
				
				@Override
				public boolean onAuthError(int code) {
					if(!StatusBarUtil.isActivityDestroyed(NewsDetailActivity.this)){
						// Opens login with request 1001; onActivityResult reloads the detail when
						// that returns RESULT_OK.
						AccountHelper.login(NewsDetailActivity.this, 1001);
					}
					return super.onAuthError(code);
				}
				@Override
				public void onSuccess(JSONArray data) {
					if(!StatusBarUtil.isActivityDestroyed(NewsDetailActivity.this)){
						if(null != mDetail){
							mDetail.setFavorite("0");
						}
						if(null != mCollect){
							mCollect.setSelected(false);
						}
					}
				}
			});
			
		} else if (id != R.id.share) {
			if (id == R.id.font) {
				new FontSizeDialog(this, new FontSizeDialog.FontSizeListener() {
					@Override
					public void onFontSizeSelected(int sizeIndex) {
						// The session is restored before the font index is written and saved
						// afterwards; the web view is then reloaded.
						AccountHelper.restoreSession();
						Session.user.fontsize = Integer.toString(sizeIndex);
						AccountHelper.saveSession();
						if(!StatusBarUtil.isActivityDestroyed(NewsDetailActivity.this)){
							if(null != mWeb){
								mWeb.reload();
							}
						}
					}
				}).show();
			} else if (id == R.id.comment) {
				if (null != mDetail) {
					if (!TextUtils.isEmpty(mDetail.getNid())) {
						openComment();
					}
				}
			} else if (id == R.id.flex_up){
				// Expands only when the web view is not already in the flex state; the listener
				// set in onCreate shows the control again later.
				if(!mWeb.isFlex()){
					mWeb.startFlex();
					mFlex.setVisibility(View.GONE);
				}
			}
		}
	}
	
	// 去评论
	private void openComment() {
		// Snapshots the current total when comments are opened. updateCommentCount subtracts it later
		// so the badge counts only newer comments.
		long cache_count = DeviceInfo.getPrefs().getLong("cache_topic_count", 0);
		// Only a topic id that is made (not empty or "null") parses as a long; without one the comment
		// screen makes the topic from the nid.
		if(!"null".equals(mDetail.getExtraInfo()) && !TextUtils.isEmpty(mDetail.getExtraInfo())){
			CacheHelper.saveCommentCount(Long.valueOf(mDetail.getExtraInfo()), cache_count);
		}
		final Intent intent = new Intent(this, CommentActivity.class);
		// CommentActivity receives the topic id as it stands, which may still be empty or "null".
		intent.putExtra("nid", mDetail.getNid());
		intent.putExtra("topicid", mDetail.getExtraInfo());
		intent.putExtra("title", mDetail.getTitle());
		intent.putExtra("url", mDetail.getUrl());
		intent.putExtra("channel", mDetail.getCategory());
		startActivityForResult(intent, 1002);
	}
	
	// 输入评论
	private void processInput(){
		// Comment input needs some extra info; without it the click does nothing.
		if (null != mDetail && !TextUtils.isEmpty(mDetail.getExtraInfo())) {
			
			boolean isLogin = AccountHelper.isLoggedIn();
			if(!isLogin){
				// Login uses request 1006 and input uses 1004, whose RESULT_OK result carries the
				// text under "input".
				AccountHelper.login(NewsDetailActivity.this, 1006);
			}else{
				startActivityForResult(new Intent(this, InputActivity.class), 1004);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1002){
		}else if(requestCode == 1004){
			if(resultCode == Activity.RESULT_OK){
				final String input = data.getStringExtra("input");
				if(!TextUtils.isEmpty(input)){
				}
			}
		}else if(requestCode == 1001){
			if(resultCode == Activity.RESULT_OK){
				loadDetail();
			}
		}
	}

	/**
	 * Fades out the loading mask the first time page content becomes visible. Links to other sites
	 * open in the ad browser, which has no bridge, so only the article's own site reaches "native".
	 */
	private class PageVisibleWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the host is compared, so any path or scheme on the article's host stays in this
			// WebView. Before mDetail arrives, every URL is sent away.
			if (null != mDetail && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mDetail.getUrl()).getHost())) {
				return false;
			}
			Navigator.openAd(NewsDetailActivity.this, url);
			return true;
		}
		
		@Override
		public void onPageCommitVisible(WebView view, String url) {
			super.onPageCommitVisible(view, url);
			// The layer's tag works as a one-shot flag, so later commits, such as the reload after
			// a font change, do not fade it again.
			if (mLayer.getTag() == null) {
				mLayer.setTag("tag");
				ObjectAnimator anim = ObjectAnimator.ofFloat(mLayer, "alpha", 1F, 0F);
				anim.setDuration(500);
				anim.start();
			}
		}
	}
	
	private class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// 满足下列条件才加载网络图片
			final WebSettings settings = view.getSettings();
			// Images blocked at load time are unblocked once the page passes 50 percent progress;
			// if they were never blocked, nothing changes.
			if (settings.getBlockNetworkImage() && newProgress > 50) {
				settings.setBlockNetworkImage(false);
			}
		}
	}
}
