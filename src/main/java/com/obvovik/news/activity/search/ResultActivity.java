/*
 * Shows news search results for one keyword as a paged list that loads more as the user scrolls
 * and can be refreshed. The keyword comes from the launching intent's word or related extra, or
 * from the saved instance state, and the screen closes if none is found. Each request to
 * news/search sends the keyword, a page size of 20 and a timepoint taken from the items already
 * shown. Successful results are appended to the list shared with the adapter. The mLoading flag is
 * set in load and cleared in the callback's onFinish, which stops a second request from starting
 * while one is in flight.
 */
package com.obvovik.news.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.constant.OrderType;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.model.News;
import com.obvovik.news.libs.adapter.LoadMoreHelper.OnLoadMoreListener;
import com.obvovik.news.libs.adapter.NewsLayoutManager;
import com.obvovik.news.libs.view.LoadMoreState;
import com.obvovik.news.news.adapter.NewsAdapter;
import com.obvovik.news.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ResultActivity extends BaseActionBarActivity implements View.OnClickListener {
	private EditText actionbar_input;
	private RecyclerView mRecycler = null;
	private NewsAdapter mNewsAdapter;
	private List<News> mNews = new ArrayList<News>();
	/**
	 * True from the moment a request is sent until its callback's onFinish runs; both refresh and
	 * load check it.
	 */
	private boolean mLoading = false;
	/**
	 * Records whether the keyword came from the related extra; it is only stored and restored with
	 * the instance state.
	 */
	private boolean mRelated = false;
	private String mWord = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both values lets onCreate restore the keyword when the activity is recreated
		// without the original extras.
		if (outState != null) {
			outState.putBoolean("related", mRelated);
			outState.putString("word", mWord);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result, true);
		// 获取热点词或者历史词条
		Intent i = getIntent();
		// Intent extras take precedence over saved state: word is checked first, then related, and
		// the saved bundle only when neither extra is present.
		if (i != null && i.hasExtra("word")) {
			mRelated = false;
			mWord = i.getStringExtra("word");
		} else if (i != null && i.hasExtra("related")) {
			mRelated = true;
			mWord = i.getStringExtra("related");
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey("word")) {
			mRelated = savedInstanceState.getBoolean("related");
			mWord = savedInstanceState.getString("word");
		}
		// 获取不到词条,直接退出
		if (TextUtils.isEmpty(mWord)) {
			// Returning here is required because initView has not run, so the input field and
			// adapter are still null.
			finish();
			return;
		}
		initView();
		actionbar_input.setText(mWord);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		actionbar_input.clearFocus();// 初始状态没有焦点
		// Clearing focus and then making the field focusable only in touch mode keeps it
		// unfocused, with the keyboard hidden, until the user taps it.
		actionbar_input.setFocusable(false);
		actionbar_input.setFocusableInTouchMode(true);
		load();
	}

	private void initView() {
		actionbar_input = (EditText) findViewById(R.id.actionbar_input);
		mRecycler = (RecyclerView) findViewById(R.id.recycler);
		findViewById(R.id.actionbar_cancel).setOnClickListener(this);
		mNewsAdapter = new NewsAdapter(this, mNews);
		mNewsAdapter.setAutoLoad(true);
		mNewsAdapter.setLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				load();
			}
		});
		mNewsAdapter.setRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh is ignored while a request is in flight. Otherwise the list is emptied
				// first, so the next request's timepoint is computed from an empty list and paging
				// starts over.
				if (!mLoading) {
					mNews.clear();
					mNewsAdapter.notifyDataSetChanged();
					load();
				}
			}
		});
		mRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		mRecycler.setLayoutManager(new NewsLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		mRecycler.setAdapter(mNewsAdapter);
	}

	private void load() {
		// A call made during an in-flight request sends nothing and only keeps the loading
		// indicator shown.
		if (mLoading) {
			mNewsAdapter.setLoadState(LoadMoreState.LOADING);
			return;
		}
		mLoading = true;
		mNewsAdapter.setLoadState(LoadMoreState.LOADING);
		// The timepoint is computed by ListUtils from mNews with OrderType.before, so it changes
		// as pages are appended.
		RequestParams params = new RequestParams();
		// 刷新参数
		params.put("timepoint", ListUtils.getTimepoint(OrderType.before, mNews));
		params.put("size", 20);
		params.put("keyword", mWord);
		params.put("ordertype", "after");
		HttpClient.get("news/search", params, new ResponseCallback() {
			@Override
			public void onSuccess(JSONArray response) {
				// Responses that arrive after the activity is destroyed are dropped so that no
				// views are touched.
				if (StatusBarUtil.isActivityDestroyed(ResultActivity.this))
					return;
				List<News> news = new ArrayList<News>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject data = response.optJSONObject(i);
					news.add(new News(data));
				}
				// An empty page, such as a response of [] once results run out, sets NOMORE.
				// Otherwise the page is appended and the footer state is set to TOAST.
				if (news.isEmpty()) {
					if (mNewsAdapter != null)
						mNewsAdapter.setLoadState(LoadMoreState.NOMORE);
				} else {
					mNews.addAll(news);
					if (mNewsAdapter != null) {
						mNewsAdapter.notifyDataSetChanged();
						mNewsAdapter.setLoadState(LoadMoreState.TOAST);
					}
				}
			}

			@Override
			public void onFailure() {
				if (mNewsAdapter != null)
					mNewsAdapter.setLoadState(LoadMoreState.TOAST);
			}

			@Override
			public void onFinish() {
				// The flag is cleared here rather than in onSuccess or onFailure, so either
				// outcome lets the next load go out.
				mLoading = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The cancel button in the action bar closes the results screen.
		if (v.getId() == R.id.actionbar_cancel) {
			finish();
		}
	}
}
