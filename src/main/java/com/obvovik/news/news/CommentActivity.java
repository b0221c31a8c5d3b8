/*
 * Shows the comment thread for one news item through the Cyan comment SDK, and lets the user post
 * new comments or reply to existing ones. onCreate reads the item's identifiers from the intent or
 * saved state, wires the list, the footer and the input box, then calls initComments, which loads
 * the topic and fills mGroup with a hot header, the hot comments, a latest header and the first
 * page of latest comments. Scrolling or the footer calls loadComments for later pages, guarded by
 * the shared mLoading flag and the LoadMoreState tag stored on the footer. Pressing Enter in the
 * input sends the text through reply or comment, which insert the new entry locally and then
 * report the action to the app server with submitComment.
 */
package com.obvovik.news.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.obvovik.news.R;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.util.KeyboardUtil;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.obvovik.news.activity.account.LoginActivity;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.activity.ModelCallback;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.adapter.CommentsAdapter;
import com.obvovik.news.libs.adapter.LoadMoreHelper;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.CommentItem;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.view.LoadMoreState;
import com.obvovik.news.libs.view.MyExpandableListView;
import com.brivonia.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own reply target (ModelCallback), key handler for the input box, and load-more
 * listener and item counter for LoadMoreHelper.
 */
public class CommentActivity extends BaseActionBarActivity implements View.OnKeyListener, ModelCallback,
		LoadMoreHelper.OnLoadMoreListener,LoadMoreHelper.ItemCounter
{
	private static final String TAG = "CommentActivity";
	private static final String INITTOAST = "正在初始化，请稍后...";
	private static final String NOMORE = "没有更多评论了";

	/**
	 * The list, the empty-state view and the input box are looked up in onCreate and are null
	 * before it.
	 */
	private MyExpandableListView mCommentListView = null;
	private EditText mInput = null;
	private View mEmpty = null;
	private CommentsAdapter mCommentAdapter = null;
	/**
	 * Shared with mCommentAdapter, so every change to this list is followed by
	 * notifyDataSetChanged. Header rows are CommentItems with supported set to true.
	 */
	private List<CommentItem> mGroup = new ArrayList<CommentItem>();
	/**
	 * The comment chosen through onSelected; reply() answers this item and falls back to a plain
	 * comment when it is null.
	 */
	private CommentItem commentModel = null;
	/**
	 * Item count last reported by the list's scroll listener, returned by getCount().
	 */
	private int totalCount = 0;
	private LoadMoreHelper loadMoreHelper;

	private String nid = null;
	private String title = null;
	/**
	 * Starts as the intent value and is replaced by the server's topic_id after each successful
	 * load; empty means the topic is not ready, which blocks posting and paging.
	 */
	private String mTopicId = null;
	private String url = null;
	private String channel = null;

	private ProgressDialog mInitDialog = null;
	private ProgressDialog mMoreDialog = null;
	private ProgressDialog mReplyDialog = null;
	private ProgressDialog mCommentDialog = null;

	/**
	 * Last latest-comments page already shown; initComments loads page 1, so loadComments always
	 * asks for mPage + 1.
	 */
	private int mPage = 1;
	/**
	 * Set while a topic or page request is in flight so a second one is not started; cleared in
	 * the request callbacks.
	 */
	private boolean mLoading = false;

	/**
	 * Saves the same five values onCreate reads, so the screen can be rebuilt when it is restored
	 * without the original extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			outState.putString("nid", nid);
			outState.putString("title", title);
			outState.putString("topicid", mTopicId);
			outState.putString("url", url);
			outState.putString("channel", channel);
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens; it is only raised by onSelected.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_comment, false);
		setTitle("评论");

		// Intent extras take priority over saved state; without a nid from either source the
		// activity closes at once.
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("nid"))
		{
			nid = intent.getStringExtra("nid");
			title = intent.getStringExtra("title");
			mTopicId = intent.getStringExtra("topicid");
			url = intent.getStringExtra("url");
			channel = intent.getStringExtra("channel");
		} else if (savedInstanceState != null && savedInstanceState.containsKey("nid"))
		{
			nid = savedInstanceState.getString("nid", null);
			title = savedInstanceState.getString("title", null);
			mTopicId = savedInstanceState.getString("topicid", null);
			url = savedInstanceState.getString("url", null);
			channel = savedInstanceState.getString("channel", null);
		}

		if (TextUtils.isEmpty(nid))
		{
			finish();
			return;
		}

		mEmpty = findViewById(R.id.empty);
		mInput = (EditText)findViewById(R.id.input);
		mCommentListView = (MyExpandableListView)findViewById(R.id.comments);
		// Footer row that doubles as the load-more button; its tag holds the current
		// LoadMoreState.
		mLoadBtn = LayoutInflater.from(this).inflate(R.layout.listview_loadmore, null, false);
		int background = getResources().getColor(R.color.background);
		mLoadBtn.setBackgroundColor(background);
		mCommentListView.setBackgroundColor(background);
		mInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mInput.setHorizontallyScrolling(false);
		mInput.setSingleLine(false);
		mInput.setOnKeyListener(this);
		// Returning false leaves editor actions to the default handling; sending is done in onKey
		// instead.
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				return false;
			}
		});

		mCommentListView.setGroupIndicator(null);
		mCommentListView.setDivider(null);
		mCommentAdapter = new CommentsAdapter(this,mCommentListView,mGroup);
		mCommentListView.setAdapter(mCommentAdapter);
		// Group clicks are consumed (return true) so tapping a comment selects it for reply
		// instead of expanding it.
		mCommentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Header rows carry no replyable comment and are skipped. Reply goes through the
				// view's context, which must implement ModelCallback.
				CommentItem c = (CommentItem)v.getTag(R.id.absadapter_id);
				Context cx = v.getContext();
				if (cx instanceof ModelCallback)
				{
					if (c != null && !c.isSupported())
					{
						((ModelCallback)cx).onSelected(c);
					}
				}
				return true;
			}
		});
		mCommentListView.addFooterView(mLoadBtn);
		// The footer reacts only when its state is unset or TOAST, so taps while LOADING or after
		// NOMORE do nothing.
		mLoadBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventReporter.trackEvent(CommentActivity.this,"comment_more");
				LoadMoreState t = (LoadMoreState)v.getTag();
				if (t == null || t.equals(LoadMoreState.TOAST))
				{
					if (!mLoading)
					{
						loadComments(true);
					}
				}
			}
		});

		// LoadMoreHelper is told about scroll positions and reads getCount(); it calls onLoadMore,
		// which pages without a dialog.
		loadMoreHelper = new LoadMoreHelper(this);
		loadMoreHelper.setEnabled(true);
		loadMoreHelper.setThreshold(9);
		loadMoreHelper.setListener(this);

		mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Kept for getCount(), which the scroll detector reads.
				totalCount = totalItemCount;
				loadMoreHelper.onPositionChanged(firstVisibleItem);
			}
		});
		// The first load shows a blocking dialog that cannot be cancelled.
		initComments(true);
	}

	/**
	 * Loads the topic and its first page of hot and latest comments and rebuilds mGroup from
	 * scratch. If a load is already running it only shows the loading state.
	 */
	private void initComments(final boolean showDialog)
	{
		if (mLoading)
		{
			setStatus(LoadMoreState.LOADING);
			return;
		}
		if (showDialog)
		{
			mInitDialog = ProgressDialog.show(this, "", "初始化中...", false, false);
		}
		mLoading = true;
		setStatus(LoadMoreState.LOADING);
		// DEFPAGESIZE is passed for two page-size arguments; DEFDEPTH and DEFSUB_SIZE limit the
		// nested replies fetched with each comment.
		CyanSdk.getInstance(this).loadTopic(nid, url, title, channel, DEFPAGESIZE, DEFPAGESIZE, null, null, DEFDEPTH,
				DEFSUB_SIZE, new CyanRequestListener<TopicLoadResp>()
        {
            @Override
            public void onRequestSucceeded(TopicLoadResp resp)
            {
                // The topic id is stored before the destroyed check, so later posts and pages use
                // the server's id.
                mTopicId = Long.toString(resp.topic_id);
                if (StatusBarUtil.isActivityDestroyed(CommentActivity.this))
                {
                    return;
                }

                finishInit();

                // Rebuilt in the order hot header, hot comments, latest header, latest comments.
                // comment() and reply() find the latest header by its title to insert new posts.
                // Every item's extra holds the topic id.
                mGroup.clear();
                CommentItem hots = new CommentItem();
                hots.setSupported(true);
                hots.setNickname("热门评论");
                mGroup.add(hots);

                List<Comment> hot = resp.hots;
                String topicId = Long.toString(resp.topic_id);
                for (int i = 0; (hot != null && (i < hot.size())); ++i)
                {
                    CommentItem item = new CommentItem(hot.get(i));
                    item.setExtra(topicId);
                    mGroup.add(item);
                }
				CommentItem latest = new CommentItem();
				latest.setSupported(true);
				latest.setNickname(LATEST_TITLE);
				mGroup.add(latest);
                List<Comment> comments = resp.comments;
                for (int i = 0; (comments != null && (i < comments.size())); ++i)
                {
                    CommentItem item = new CommentItem(comments.get(i));
                    item.setExtra(topicId);
                    mGroup.add(item);
                }

                if (mCommentListView != null)
                {
                    if (resp.comments == null || resp.comments.isEmpty())
                    {
                        setStatus(LoadMoreState.NOMORE.withText(NOMORE));
                    } else
                    {
                        // A short page means the server has nothing more. With DEFPAGESIZE 10, 7
                        // comments give NOMORE, while exactly 10 give TOAST so a further page can
                        // be requested.
                        if (resp.comments.size() < DEFPAGESIZE)
                        {
                            setStatus(LoadMoreState.NOMORE.withText(NOMORE));
                        } else
                        {
                            setStatus(LoadMoreState.TOAST);
                        }

                    }
                    mCommentAdapter.notifyDataSetChanged();
                    invalidate();
                }
                mLoading = false;
            }

            @Override
            public void onRequestFailed(CyanException e)
            {
                // A failed topic load closes the screen, because posting and paging need the topic
                // id.
                e.printStackTrace();
                mLoading = false;
                finishInit();
                ToastUtil.showCenter("初始化异常");
                finish();
                return;
            }
        });

	}
	/**
	 * Shows the empty view when mGroup holds only its two header rows. For example, no hot and no
	 * latest comments gives a size of 2.
	 */
	private void invalidate()
	{
		if (StatusBarUtil.isActivityDestroyed(this))
		{
			return;
		}

		if (mGroup.size() == 2)
		{
			mEmpty.setVisibility(View.VISIBLE);
		}else
		{
			mEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the next page of latest comments and appends it to mGroup. It closes the screen
	 * without a topic id and does nothing while a load runs or after the end was reached.
	 */
	private void loadComments(final boolean showDialog)
	{
		if (TextUtils.isEmpty(mTopicId))
		{
			ToastUtil.showCenter(ERROR);
			finish();
		} else if (mLoading)
		{
			return;
		} else if (mLoadBtn != null && mLoadBtn.getTag() == LoadMoreState.NOMORE)
		{
			return;
		} else
		{
			if (showDialog)
			{
				// Reuses an open dialog instead of stacking a second one. finishLoad nulls the
				// field so the next page can show a fresh dialog.
				if (mMoreDialog == null)
				{
					mMoreDialog = ProgressDialog.show(this, "","正在加载更多评论...", false, true);
				}
			}
			mLoading = true;
			setStatus(LoadMoreState.LOADING);
			// Trace: after initComments mPage is 1, so page 2 is requested. Ten comments raise
			// mPage to 2 and the next call asks for page 3; an empty reply leaves mPage unchanged.
			CyanSdk.getInstance(this).getTopicComments(Long.valueOf(mTopicId), DEFPAGESIZE,mPage + 1,null,null,DEFDEPTH,
					DEFSUB_SIZE, new CyanRequestListener<TopicCommentsResp>()
            {

                @Override
                public void onRequestSucceeded(TopicCommentsResp resp)
                {
                    Log.d(TAG, "onRequestSucceeded: " + resp.topic_id);
                    mTopicId = Long.toString(resp.topic_id);

                    // An empty page marks the end without advancing mPage.
                    if (resp.comments == null || resp.comments.isEmpty())
                    {
                        if (mCommentListView != null)
                        {
                            setStatus(LoadMoreState.NOMORE.withText(NOMORE));
                        }
                        onLoadFinished();
                        return;
                    }

                    // 加载成功，页数+1
                    ++mPage;

                    List<Comment> comments = resp.comments;
                    for (int i = 0; (comments != null && (i < comments.size())); ++i)
                    {
                        CommentItem item = new CommentItem(comments.get(i));
                        item.setExtra(Long.toString(resp.topic_id));
                        mGroup.add(item);
                    }
                    if (mCommentListView != null)
                    {
                        mCommentAdapter.notifyDataSetChanged();
                        // Same short-page rule as the first load: fewer than DEFPAGESIZE items
                        // ends paging.
                        if (resp.comments.size() < DEFPAGESIZE)
                        {
                            setStatus(LoadMoreState.NOMORE.withText(NOMORE));
                        } else
                        {
                            setStatus(LoadMoreState.TOAST);
                        }
                    }
                    onLoadFinished();
                }
                @Override
                public void onRequestFailed(CyanException e)
                {
                    // On failure the footer returns to TOAST so the user can tap to retry the same
                    // page.
                    ToastUtil.showCenter("加载失败");
                    if (mCommentListView != null)
                    {
                        setStatus(LoadMoreState.TOAST);
                    }
                    e.printStackTrace();
                    onLoadFinished();
                }

                // Shared exit for all three outcomes: clears the loading flag and closes the
                // paging dialog.
                public void onLoadFinished()
                {
                    mLoading = false;
                    finishLoad();
                }
            });

		}
	}

	@Override
	public int getCount()
	{
		return totalCount;
	}

	/**
	 * Triggered by LoadMoreHelper while scrolling; it shows no dialog, unlike the footer tap.
	 */
	@Override
	public void onLoadMore()
	{
		if (!mLoading)
		{
			EventReporter.trackEvent(this,"comment_more");
			loadComments(false);
		}
	}
	private View mLoadBtn;
	/**
	 * Used both as the requested page size and as the full-page test that decides between TOAST
	 * and NOMORE.
	 */
	private static final int DEFPAGESIZE = 10;
	private static final int DEFSUB_SIZE = 5;
	private static final int DEFDEPTH = 1;
	private static final String LATEST_TITLE = "最新评论";
	private static final String ERROR = "参数错误";


	/**
	 * Stores the state as the footer's tag, which the footer click handler and loadComments read,
	 * and shows the spinner icon only for LOADING.
	 */
	public void setStatus(LoadMoreState s)
	{
		mLoadBtn.setTag(s);

		TextView tv = (TextView)mLoadBtn.findViewById(R.id.loadmore);
		View v = mLoadBtn.findViewById(R.id.loadicon);
		tv.setText(s.getText());
		if (s == LoadMoreState.LOADING)
		{
			v.setVisibility(View.VISIBLE);
		} else if (s == LoadMoreState.NODATA)
		{
			v.setVisibility(View.GONE);
		} else if (s == LoadMoreState.NOMORE)
		{
			v.setVisibility(View.GONE);
		} else if (s == LoadMoreState.TOAST)
		{
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Each finish helper dismisses its dialog and nulls the field, so repeated calls, such as
	 * those in onDestroy, do nothing.
	 */
	private void finishComment()
	{
		if (mCommentDialog != null)
		{
			mCommentDialog.dismiss();
			mCommentDialog = null;
		}
	}

	private void finishReply()
	{
		if (mReplyDialog != null)
		{
			mReplyDialog.dismiss();
			mReplyDialog = null;
		}
	}

	private void finishInit()
	{
		if (mInitDialog != null)
		{
			mInitDialog.dismiss();
			mInitDialog = null;
		}
	}
	private void finishLoad()
	{
		if (mMoreDialog != null)
		{
			mMoreDialog.dismiss();
			mMoreDialog = null;
		}
	}


	/**
	 * Marks c as the reply target and sets the reply hint that onKey checks, then focuses the
	 * input and toggles the soft keyboard open.
	 */
	@Override
	public void onSelected(CommentItem c)
	{
		commentModel = c;
		mInput.setHint("回复" + c.getNickname() + ":");
		mInput.setFocusable(true);
		mInput.setFocusableInTouchMode(true);
		mInput.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Handles only the key-down of Enter. It returns true in every Enter branch, so the EditText
	 * never receives that key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean consumed = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER)
			{
				// Without a login the text is kept and the login screen is opened for a result.
				if (!AccountHelper.isLoggedIn())
				{
					startActivityForResult(new Intent(this, LoginActivity.class), 1001);
				} else if (mInput.getText().length() > 0)
				{
					KeyboardUtil.hideSoftInput(CommentActivity.this,mInput);

					if (TextUtils.isEmpty(mTopicId))
					{
						ToastUtil.showCenter("正在初始化，请稍后");
					} else
					{
						String content = mInput.getText().toString();
						String hint = mInput.getHint().toString();
						// onSelected(CommentItem) sets this hint, and a successful post resets it to
						// R.string.comment_hint. The hint therefore decides whether the text goes
						// out as a reply or as a new comment.
						if (hint.startsWith("回复") && hint.contains(":"))
						{
							reply(content);
						} else
						{
							comment(content);
						}
					}
				} else
				{
					ToastUtil.showCenter("请输入内容");
				}
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * Submits content as an answer to commentModel, then inserts the new entry right after the
	 * latest header, carrying a copy of the replied comment and its replies as children.
	 */
	private void reply(final String content)
	{
		EventReporter.trackEvent(this,"comment_reply");
		if (TextUtils.isEmpty(mTopicId))
		{
			ToastUtil.showCenter(ERROR);
			finish();
			return;
		}

		if (commentModel == null)
		{
			comment(content);
		} else
		{
			try
			{
				mReplyDialog = ProgressDialog.show(CommentActivity.this, "", "回复中...", false, false);
				// Captured before the request so the success callback matches the comment that was
				// replied to, even if commentModel changes meanwhile.
				final String selfParentId = commentModel.getCommentId();
				final long topicId = Long.valueOf(mTopicId);
				CyanSdk.getInstance(CommentActivity.this).submitComment(topicId,
						content, Long.valueOf(commentModel.getCommentId()), null, 0, 43, null, new CyanRequestListener<SubmitResp>()
                {

                    @Override
                    public void onRequestSucceeded(SubmitResp resp)
                    {
                       onCommentSubmitted(resp);
                    }

                    public void onCommentSubmitted(SubmitResp resp)
                    {
                        // Raises the locally cached comment count of this topic by one, whether or
                        // not the screen is still open.
                        final long commentCount = CacheHelper.loadCommentCount(topicId);
                        CacheHelper.saveCommentCount(topicId,commentCount+1);
                        ToastUtil.showLong("回复成功");
                        finishReply();

                        // Without a signed-in user the local entry cannot be built, so the list is
                        // left unchanged.
                        if (Session.user == null)
                        {
                            return;
                        }

                        if (StatusBarUtil.isActivityDestroyed(CommentActivity.this))
                        {
                            return;
                        }
                        // Reports the reply to the app server and resets the input to the default
                        // hint, so the next Enter posts a new comment.
                        submitComment(true);
                        mInput.setText("");
                        mInput.setHint(R.string.comment_hint);

                        CommentItem posted = new CommentItem();
                        posted.setSupportCount("0");
                        posted.setNickname(Session.user.nickname);
                        posted.setExpanded(false);
                        posted.setCommentId(Long.toString(resp.id));
                        posted.setAvatar(Session.user.avatar);
                        posted.setContent(content);
                        posted.setExtra(mTopicId);
                        posted.setCreateTime(Long.toString(System.currentTimeMillis()));
                        posted.setSupported(false);

						// index ends at the position of the latest-comments header; the replied comment
						// and its children are copied as children of the new entry
						int index = 0;
						boolean commentSearched = false;
						for (CommentItem com : mGroup)
                        {
                            if (com.isSupported() && LATEST_TITLE.equals(com.getNickname()))
                            {
                                commentSearched = true;
                            }
                            // The match is checked on every row, so a replied comment anywhere in
                            // mGroup has its copy attached.
                            if (selfParentId.equals(com.getCommentId()))
                            {
                                posted.getReplies().add(new CommentItem(com));
                                List<CommentItem> subs = com.getReplies();
                                for (int i = 0; i < subs.size(); ++i)
                                {
                                    posted.getReplies().add(new CommentItem(subs.get(i)));
                                }
                            }
                            if (!commentSearched)
                            {
                                ++index;
                            }
                        }
						// Example: with two hot comments the latest header sits at index 3, so the
						// reply is inserted at 4. When the header is the last row, the reply is
						// appended instead.
						if (index != 0)
						{
							if (mGroup.size() == index + 1)
							{
								mGroup.add(posted);
							} else
							{
								mGroup.add(index + 1, posted);
							}
							invalidate();
							mCommentAdapter.notifyDataSetChanged();
						}
					}

                    // On failure the dialog closes and the input text and hint are left as they
                    // were, so the user can send again.
                    @Override
                    public void onRequestFailed(CyanException e)
                    {
                        finishReply();
                        ToastUtil.showLong("回复失败");
                    }

                });


			} catch (CyanException e)
			{
				e.printStackTrace();
				finishReply();
				ToastUtil.showLong("回复失败");
			}
		}
	}

	/**
	 * Posts content as a new top-level comment and inserts it directly below the latest header.
	 * Without a topic id it only shows a wait message.
	 */
	private void comment(final String content)
	{
		EventReporter.trackEvent(this,"comment_publish");
		if (TextUtils.isEmpty(mTopicId))
		{
			ToastUtil.showCenter(INITTOAST);
		} else
		{
			try
			{
				mCommentDialog = ProgressDialog.show(CommentActivity.this, "", "评论中...", false, false);
				final long topicId = Long.valueOf(mTopicId);
				// Passes 0L in the slot where reply() passes the replied comment's id.
				CyanSdk.getInstance(CommentActivity.this).submitComment(topicId,//评论的topicid
						content, 0L, null, 0, 43, null, new CyanRequestListener<SubmitResp>()
                	{

                @Override
                public void onRequestSucceeded(SubmitResp resp)
                {
                    onCommentSubmitted(resp);
                }

                public void onCommentSubmitted(SubmitResp resp)
                {
                    final long commentCount = CacheHelper.loadCommentCount(topicId);
                    CacheHelper.saveCommentCount(topicId,commentCount+1);

                    ToastUtil.showLong("评论成功");
                    finishComment();
                    if (Session.user == null)
                    {
                        return;
                    }

                    if (StatusBarUtil.isActivityDestroyed(CommentActivity.this))
                    {
                        return;
                    }
                    // Passing false makes the server report use the comment reward label instead
                    // of the reply label.
                    submitComment(false);
                    mInput.setText("");
                    mInput.setHint(R.string.comment_hint);

					CommentItem posted = new CommentItem();
					posted.setSupportCount("0");
					posted.setNickname(Session.user.nickname);
					posted.setExpanded(false);
					posted.setCommentId(Long.toString(resp.id));
					posted.setAvatar(Session.user.avatar);
					posted.setContent(content);
					posted.setExtra(mTopicId);
					posted.setCreateTime(Long.toString(System.currentTimeMillis()));
					posted.setSupported(false);
					// find the latest-comments header and insert the new comment right after it
					int index = 0;
					for (CommentItem com : mGroup)
					{
						if (com.isSupported() && LATEST_TITLE.equals(com.getNickname()))
						{
							break;
						}
						++index;
					}
					// Example: with three hot comments, mGroup is hot header, three items, latest
					// header, so index is 4 and the comment lands at 5, the top of the latest
					// section.
					if (index != 0)
					{
						if (mGroup.size() == index + 1)
						{
							mGroup.add(posted);
						} else
						{
							mGroup.add(index + 1, posted);
						}
						invalidate();
						mCommentAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onRequestFailed(CyanException e)
				{
					finishComment();
					ToastUtil.showLong("评论失败");
				}
			});
		} catch (CyanException e)
		{
			e.printStackTrace();
			finishComment();
			ToastUtil.showLong("评论失败");
		}
	}
	}

	/**
	 * Tells the app server that the user commented on nid, and shows any task points it returns
	 * labelled as reply or comment reward. Error toasts are off except for the handled code below.
	 */
	private void submitComment(final boolean isReply)
	{
		if (!(TextUtils.isEmpty(nid)))
		{
			RequestParams params = new RequestParams();
			params.put("action_type", "comment");
			params.put("nid", nid);
			// Sends action_type comment with nid for both replies and comments; only the reward
			// label differs.
			HttpClient.post("my/userOperation", params, new ResponseCallback()
			{
				@Override
				protected boolean shouldToastError()
				{
					return false;
				}

				@Override
				public boolean onAuthError(int errorCode)
				{
					// Sends the user to log in again and reports the code as handled.
					AccountHelper.login(CommentActivity.this, 1001);
					return true;
				}

				@Override
				public void onSuccess(JSONArray data)
				{
					// Clears the profile refresh mark and shows the points from the response with
					// a label chosen by isReply.
					AccountHelper.clearRefreshMark("profile_refresh_timemillis");
					PointHelper.showTaskPoints(data, isReply ? "回复奖励" : "评论奖励");
				}

				@Override
				public void onErrorCode(int errorCode)
				{
					// This error code's message is shown at most once per day, tracked through
					// ReadRecord's daily read mark.
					if (errorCode == 10031 && !ReadRecord.isReadToday("jifen_status_finish_toast_", "read"))
					{
						ToastUtil.showCenter(getErrorMessage());
						ReadRecord.markRead("jifen_status_finish_toast_", "read");
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dismisses every dialog that may still be open so none outlives the activity's window.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		finishComment();
		finishInit();
		finishLoad();
		finishReply();
	}
}
