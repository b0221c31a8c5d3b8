/*
 * Shows the comment thread for one news item through CyanSdk and lets the user page through older
 * comments, post a new comment or reply to one. onCreate reads the topic fields from the intent or
 * saved state, builds the list and footer, then calls loadFirstPage. loadFirstPage fills comments
 * with a hot header, the hot comments, a newest header and the newest comments. Scrolling and
 * footer taps reach loadMoreComments, which appends pages; the shared loading flag and the
 * footer's tag allow only one request at a time. Enter in the input box reaches onKey, which calls
 * replyComment or publishComment according to the hint that onSelected sets; on success the new
 * item goes in right after the newest header and rewardForComment posts a request.
 */
package com.obvovik.news.libs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.util.KeyboardUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.adapter.CommentsAdapter;
import com.obvovik.news.libs.adapter.LoadMoreHelper;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.model.CommentItem;
import com.obvovik.news.libs.view.LoadMoreState;
import com.obvovik.news.libs.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own ModelCallback (onSelected picks a reply target), LoadMoreHelper.ItemCounter
 * (getCount), OnLoadMoreListener (onLoadMore) and key listener of the input box.
 */
public class CommentActivity extends BaseActivity implements View.OnKeyListener, ModelCallback, LoadMoreHelper.ItemCounter,
        LoadMoreHelper.OnLoadMoreListener {

    /**
     * 评论内容
     */
    private MyExpandableListView commentList = null;
    /**
     * 输入评论内容
     */
    private EditText inputEdit = null;
    /**
     * 评论没有数据提示
     */
    private View emptyView = null;
    /**
     * 评论列表
     */
    private CommentsAdapter commentsAdapter = null;
    /**
     * 评论数据
     */
    private List<CommentItem> comments = new ArrayList<CommentItem>();
    /**
     * 回复的评论目标
     */
    private CommentItem replyTarget = null;
    /**
     * 上一次总的评论
     */
    private int totalItemCount = 0;

    /**
     * nid must be non-empty, or onCreate finishes. topicId is overwritten with the id the SDK
     * returns, and paging, publishing and replying all need it to be set.
     */
    private String nid = null;
    private String title = null;
    private String topicId = null;
    private String url = null;
    private String channel = null;

    /**
     * Each dialog is created by one request flow and set back to null by its dismiss method, so
     * null means it is not showing; onDestroy dismisses all four.
     */
    private ProgressDialog initDialog = null;
    private ProgressDialog loadMoreDialog = null;
    private ProgressDialog replyDialog = null;
    private ProgressDialog publishDialog = null;

    /**
     * The footer row; its tag holds the current LoadMoreState, which the click listener and
     * loadMoreComments read to decide whether another page may be requested.
     */
    private View loadMoreView;

    /*当前评论的页数*/
    private int page = 1;

    /*是否正在加载*/
    private boolean loading = false;
    /**
     * Gets the first visible position from the scroll listener, reads the total through getCount,
     * and has this activity as its OnLoadMoreListener.
     */
    private LoadMoreHelper loadMoreHelper;

    /**
     * Stores the topic fields under the same keys the launching intent uses, so onCreate can
     * restore them when the intent has no cy_nid.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("cy_nid", this.nid);
            outState.putString("cy_title", this.title);
            outState.putString("cy_topicid", this.topicId);
            outState.putString("cy_url", this.url);
            outState.putString("cy_channel", this.channel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens; onSelected opens it later for replies.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentViewFlagged(R.layout.activity_comment, false);
        setActionBarTitle("评论");

        Intent intent = getIntent();
        // Intent extras win; the saved bundle is read only when the intent carries no cy_nid.
        if (intent != null && intent.hasExtra("cy_nid")) {
            this.nid = intent.getStringExtra("cy_nid");
            this.title = intent.getStringExtra("cy_title");
            this.topicId = intent.getStringExtra("cy_topicid");
            this.url = intent.getStringExtra("cy_url");
            this.channel = intent.getStringExtra("cy_channel");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("cy_nid")) {
            this.nid = savedInstanceState.getString("cy_nid", null);
            this.title = savedInstanceState.getString("cy_title", null);
            this.topicId = savedInstanceState.getString("cy_topicid", null);
            this.url = savedInstanceState.getString("cy_url", null);
            this.channel = savedInstanceState.getString("cy_channel", null);
        }

        // Without a news id nothing can be loaded, so the screen closes before any view is looked
        // up.
        if (TextUtils.isEmpty(nid)) {
            finish();
            return;
        }

        emptyView = findViewById(R.id.empty);
        inputEdit = (EditText) findViewById(R.id.input);
        commentList = (MyExpandableListView) findViewById(R.id.comments);


        // Inflated without a parent and later added with addFooterView, so it scrolls below the
        // last comment and shows the paging state.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.listview_loadmore, null, false);
        int bgColor = getResources().getColor(R.color.background);
        loadMoreView.setBackgroundColor(bgColor);
        commentList.setBackgroundColor(bgColor);
        // Multi-line text is allowed, but Enter is caught by onKey and submits instead of adding a
        // line.
        inputEdit.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setHorizontallyScrolling(false);
        inputEdit.setSingleLine(false);

        inputEdit.setOnKeyListener(this);
        // Returns false, so editor actions keep their default handling; submission happens only in
        // onKey.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });
        commentList.setGroupIndicator(null);
        commentList.setDivider(null);
        commentsAdapter = new CommentsAdapter(this, commentList, comments);
        commentList.setAdapter(commentsAdapter);
        commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Each group view carries its CommentItem under absadapter_id. Items whose
                // isSupported() is true, such as the two section headers, start no reply; the rest
                // go to onSelected, which this activity implements. Returning true consumes the
                // click, so tapping never expands or collapses a group.
                CommentItem commentItem = (CommentItem) view.getTag(R.id.absadapter_id);
                Context context = view.getContext();
                if (context instanceof ModelCallback && commentItem != null && !commentItem.isSupported()) {
                    ModelCallback modelCallback = (ModelCallback) context;
                    modelCallback.onSelected(commentItem);
                }
                return true;
            }
        });
        commentList.addFooterView(loadMoreView);

        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.trackEvent(CommentActivity.this, "comment_more");
                // A tap loads only when the footer is in TOAST state or has no state yet and no
                // request is running; taps in LOADING or NOMORE are tracked but do nothing.
                LoadMoreState state = (LoadMoreState) v.getTag();
                if ((state == null || state == LoadMoreState.TOAST) && !loading) {
                    loadMoreComments(true);
                }
            }
        });

        loadMoreHelper = new LoadMoreHelper(this);
        loadMoreHelper.setEnabled(true);
        // Threshold 9 is handed to the helper; when it fires, onLoadMore loads without a dialog.
        loadMoreHelper.setThreshold(9);
        loadMoreHelper.setListener(this);


        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved for getCount, which the helper uses together with the position passed on
                // the next line.
                CommentActivity.this.totalItemCount = totalItemCount;
                loadMoreHelper.onPositionChanged(firstVisibleItem);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // 初始化
        loadFirstPage(true);
    }

    /**
     * Loads the topic and its first page of hot and newest comments, replacing everything in
     * comments. onCreate calls it with a dialog that cannot be cancelled.
     */
    private void loadFirstPage(boolean useDialog) {
        // A running request is left alone; only the footer is reset to LOADING.
        if (loading) {
            setFooterState(LoadMoreState.LOADING);
            return;
        }
        if (useDialog) {
            initDialog = ProgressDialog.show(this, "", "初始化中...", false, false);
        }
        loading = true;
        setFooterState(LoadMoreState.LOADING);
        CyanSdk.getInstance(this).loadTopic(nid, url, title, channel, 10, 10, null, null,
                1, 5, new CyanRequestListener() {
                    @Override
                    public void onRequestSucceeded(Object object) {
                        handleTopicLoaded((TopicLoadResp) object);
                    }

                    public void handleTopicLoaded(TopicLoadResp topicLoadResp) {
                        // Stored before the destroyed check, so the field holds the SDK's topic id
                        // even if the screen is gone.
                        topicId = Long.toString(topicLoadResp.topic_id);
                        if (StatusBarUtil.isActivityDestroyed(CommentActivity.this)) {
                            return;
                        }

                        dismissInitDialog();

                        // The list is rebuilt in a fixed shape: hot header, hot comments, newest
                        // header, newest comments. updateEmptyView counts on the two headers, and
                        // the submit callbacks find the newest header by isSupported() plus its
                        // nickname, so both must stay as set here.
                        comments.clear();
                        // 热门评论
                        CommentItem hotTip = new CommentItem();
                        hotTip.setSupported(true);
                        hotTip.setNickname("热门评论");
                        comments.add(hotTip);
                        List<Comment> hots = topicLoadResp.hots;
                        String topicId = Long.toString(topicLoadResp.topic_id);
                        for (int i = 0; hots != null && i < hots.size(); i++) {
                            CommentItem item = new CommentItem(hots.get(i));
                            // Each item keeps the topic id in extra.
                            item.setExtra(topicId);
                            comments.add(item);
                        }

                        // 最新评论
                        CommentItem newTip = new CommentItem();
                        newTip.setSupported(true);
                        newTip.setNickname("最新评论");
                        comments.add(newTip);
                        List<Comment> normals = topicLoadResp.comments;
                        for (int i = 0; normals != null && i < normals.size(); i++) {
                            CommentItem item = new CommentItem(normals.get(i));
                            item.setExtra(topicId);
                            comments.add(item);
                        }

                        if (commentList != null) {
                            // No newest comments, or fewer than 10, means the first page was the
                            // last, so the footer goes to NOMORE; 10 or more leaves it in TOAST so
                            // a tap or a scroll loads page 2.
                            if (topicLoadResp.comments == null || topicLoadResp.comments.isEmpty()) {
                                setFooterState(LoadMoreState.NOMORE.withText("没有更多评论了"));
                            } else if (topicLoadResp.comments.size() < 10) {
                                setFooterState(LoadMoreState.NOMORE.withText("没有更多评论了"));
                            } else {
                                setFooterState(LoadMoreState.TOAST);
                            }
                            commentsAdapter.notifyDataSetChanged();

                            updateEmptyView();
                        }
                        loading = false;
                    }

                    @Override
                    public void onRequestFailed(CyanException e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(AppContextHolder.getInstance().getContext(), e);
                        loading = false;

                        dismissInitDialog();
                        ToastUtil.showCenter("初始化异常");
                        finish();
                    }
                });
    }

    /**
     * 显示无数据提示
     */
    private void updateEmptyView() {
        if (!StatusBarUtil.isActivityDestroyed(this)) {
            // A size of 2 means only the two headers from loadFirstPage, with no comments.
            // Example: [hot header, newest header] shows the hint; one more comment makes the size
            // 3 and hides it.
            if (comments.size() == 2) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载更多评论
     */
    private void loadMoreComments(boolean useDialog) {
        // Paging needs the topic id from loadFirstPage; without it the screen shows an error and
        // closes.
        if (TextUtils.isEmpty(topicId)) {
            ToastUtil.showCenter("参数错误");
            finish();
            return;
        }
        // Skipped while any request is running or once the footer has reached NOMORE.
        if (loading || (loadMoreView != null && loadMoreView.getTag() == LoadMoreState.NOMORE)) {
            return;
        }
        // A new dialog is made only when none is showing; unlike the init dialog, this one can be
        // cancelled.
        if (useDialog && loadMoreDialog == null) {
            loadMoreDialog = ProgressDialog.show(this, "", "正在加载更多评论...", false, true);
        }
        loading = true;
        setFooterState(LoadMoreState.LOADING);
        // Asks for page + 1, because page counts the pages already shown and starts at 1 for the
        // page loadTopic delivered. Example: with page 1 this requests page 2, and page becomes 2
        // only if that page has comments, so an empty or failed response makes the next call ask
        // for page 2 again.
        CyanSdk.getInstance(this).getTopicComments(Long.valueOf(topicId), 10, page + 1, null, null, 1, 5,
                new CyanRequestListener() {
                    @Override
                    public void onRequestSucceeded(Object object) {
                        handleComments((TopicCommentsResp) object);
                    }

                    public void handleComments(TopicCommentsResp resp) {
                        Log.d("CommentActivity", "onRequestSucceeded: " + resp.topic_id);
                        CommentActivity.this.topicId = Long.toString(resp.topic_id);
                        // An empty page ends paging without changing page.
                        if (resp.comments == null || resp.comments.isEmpty()) {
                            if (commentList != null) {
                                setFooterState(LoadMoreState.NOMORE.withText("没有更多评论了"));
                            }
                        } else {
                            page++;
                            List<Comment> comments = resp.comments;
                            for (int i = 0; comments != null && i < comments.size(); i++) {
                                CommentItem item = new CommentItem(comments.get(i));
                                item.setExtra(Long.toString(resp.topic_id));
                                // Appended after the existing newest comments, each tagged with
                                // the topic id.
                                CommentActivity.this.comments.add(item);
                            }

                            if (commentList != null) {
                                commentsAdapter.notifyDataSetChanged();
                                // A page of fewer than 10 is taken as the last one.
                                if (resp.comments.size() < 10) {
                                    setFooterState(LoadMoreState.NOMORE.withText("没有更多评论了"));
                                } else {
                                    setFooterState(LoadMoreState.TOAST);
                                }
                            }
                        }
                        finishLoading();
                    }

                    @Override
                    public void onRequestFailed(CyanException e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(AppContextHolder.getInstance().getContext(), e);
                        ToastUtil.showCenter("加载失败");
                        if (commentList != null) {
                            // The footer goes back to TOAST, so a tap retries the same page.
                            setFooterState(LoadMoreState.TOAST);
                        }
                        finishLoading();
                    }

                    // Both outcomes end here, which releases the loading guard and closes the
                    // dialog if one was shown.
                    public void finishLoading() {
                        loading = false;
                        dismissLoadMoreDialog();
                    }
                });
    }

    @Override
    public int getCount() {
        // Returns the count saved by the last onScroll, not comments.size(); it stays 0 until
        // onScroll first runs.
        return totalItemCount;
    }

    @Override
    public void onLoadMore() {
        // Called by loadMoreHelper; it loads without a dialog and skips while a request runs, and
        // loadMoreComments checks the same guard again.
        if (loading) {
            return;
        }
        EventReporter.trackEvent(this, "comment_more");
        loadMoreComments(false);
    }
    /**
     * The state is stored as the footer tag before the text and icon change; other code compares
     * that tag, so every footer change must go through here. Only LOADING shows the spinner icon.
     */
    public void setFooterState(LoadMoreState state) {
        loadMoreView.setTag(state);
        TextView loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore);
        View loadicon = loadMoreView.findViewById(R.id.loadicon);
        loadMoreText.setText(state.getText());

        if (state == LoadMoreState.LOADING) {
            loadicon.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {
            loadicon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {
            loadicon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.TOAST) {
            loadicon.setVisibility(View.GONE);
        }
    }

    /**
     * 解除发表对话框
     */
    private void dismissPublishDialog() {
        // Each dismiss method closes its dialog and sets the field to null, so calling it again,
        // as onDestroy may after a callback, does nothing.
        if (publishDialog != null) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }

    /**
     * 解除回复对话框
     */
    private void dismissReplyDialog() {
        if (replyDialog != null) {
            replyDialog.dismiss();
            replyDialog = null;
        }
    }

    /**
     * 解除初始化对话框
     */
    private void dismissInitDialog() {
        if (initDialog != null) {
            initDialog.dismiss();
            initDialog = null;
        }
    }

    /**
     * 解除加载对话框
     */
    private void dismissLoadMoreDialog() {
        // Setting the field back to null is what lets loadMoreComments create a fresh dialog on
        // the next dialog load.
        if (loadMoreDialog != null) {
            loadMoreDialog.dismiss();
            loadMoreDialog = null;
        }
    }

    @Override
    public void onSelected(CommentItem item) {
        // The hint gets a reply prefix and the nickname followed by a colon; onKey later treats a
        // hint with that prefix and a colon as a reply. Focus is requested and the keyboard
        // toggled so the user can type at once.
        this.replyTarget = item;
        inputEdit.setHint("回复" + item.getNickname() + ":");
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the Enter key-down submits, and it is consumed even when nothing is sent, so Enter
        // never adds a newline; all other keys fall through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (!AccountHelper.isLoggedIn()) {
                // Not logged in: LoginActivity opens with request 1001 and the typed text stays in
                // the box.
                startActivityForResult(new Intent(this, LoginActivity.class), 1001);
            } else {
                int length = inputEdit.getText().length();
                // Length in chars must be 6 to 400: 5 chars are rejected as too short, 401 as too
                // long.
                if (length <= 5) {
                    ToastUtil.showCenter("评论或回复内容至少6个字哦");
                } else if (length > 400) {
                    ToastUtil.showCenter("评论或回复内容最多400字哦");
                } else {
                    KeyboardUtil.hideSoftInput(this, inputEdit);
                    if (TextUtils.isEmpty(topicId)) {
                        ToastUtil.showCenter("正在初始化，请稍后");
                    } else {

                        String content = inputEdit.getText().toString();
                        String reply = inputEdit.getHint().toString();
                        // The choice rests on the hint text, not on replyTarget: a hint set by
                        // onSelected means a reply, the default hint means a new comment.
                        if (reply.startsWith("回复") && reply.contains(":")) {
                            replyComment(content);
                        } else {
                            publishComment(content);
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 回复别人
     */
    private void replyComment(String content) {
        if (!AccountHelper.isLoggedIn()) {
            // Login is checked again here, this time with request code 1006.
            AccountHelper.login(this, 1006);
        } else {
        EventReporter.trackEvent(this, "comment_reply");
        if (TextUtils.isEmpty(topicId)) {
            ToastUtil.showCenter("参数错误");
            finish();
        } else if (replyTarget == null) {
            // With no recorded target the text is sent as an ordinary comment.
            publishComment(content);
        } else {
            try {
                replyDialog = ProgressDialog.show(this, "", "回复中...", false, false);
                // Kept for the success callback, which finds the target among comments by this id.
                final String replyId = replyTarget.getCommentId();
                final long topicIdValue = Long.valueOf(topicId);
                // The target's comment id is sent as the parent, where publishComment passes 0.
                CyanSdk.getInstance(this).submitComment(topicIdValue, content, Long.valueOf(replyTarget.getCommentId()), null, 0, 43.0f, null,
                        new CyanRequestListener() {
                            @Override
                            public void onRequestSucceeded(Object object) {
	                            handleSubmitResult((SubmitResp) object);
                            }

                            public void handleSubmitResult(SubmitResp resp) {
	                            // The cached comment count for the topic rises by one before the
	                            // destroyed check, so it changes even if the screen has closed.
	                            long commentCount = CacheHelper.loadCommentCount(topicIdValue);
	                            CacheHelper.saveCommentCount(topicIdValue, commentCount + 1);
                                ToastUtil.showBottom("回复成功");
                                dismissReplyDialog();
                                // Without a session user or a live activity the local list stays
                                // as it was; the server already has the reply.
                                if (Session.user == null || StatusBarUtil.isActivityDestroyed(CommentActivity.this)) {
                                    return;
                                }
                                rewardForComment(true);
                                inputEdit.setText("");
                                inputEdit.setHint(R.string.comment_hint);
                                // A local item for the new reply: zero support, not expanded, the
                                // current time as creation time, and isSupported false so it can
                                // itself be tapped for a reply.
                                CommentItem replyItem = new CommentItem();
                                replyItem.setSupportCount("0");
                                replyItem.setNickname(Session.user.nickname);
                                replyItem.setExpanded(false);
                                replyItem.setCommentId(Long.toString(resp.id));
                                replyItem.setAvatar(Session.user.avatar);
                                replyItem.setContent(content);
                                replyItem.setExtra(topicId);
                                replyItem.setCreateTime(Long.toString(System.currentTimeMillis()));
                                replyItem.setSupported(false);
                                int count = 0;
                                boolean newComment = false;
                                // One pass does two jobs. Any item whose id equals replyId is
                                // copied into the new item's replies, followed by copies of that
                                // item's own replies, so the reply shows the chain it answers.
                                // count counts the items before the newest header; the header
                                // itself is left out because newComment turns true on it first.
                                for (CommentItem item : comments) {
                                    if (item.isSupported() && "最新评论".equals(item.getNickname())) {
                                        newComment = true;
                                    }
                                    if (replyId.equals(item.getCommentId())) {
                                        replyItem.getReplies().add(new CommentItem(item));
                                        List<CommentItem> replies = item.getReplies();
                                        for (int i = 0; i < replies.size(); i++) {
                                            replyItem.getReplies().add(new CommentItem(replies.get(i)));
                                        }
                                    }
                                    if (!newComment) {
                                        count++;
                                    }
                                }
                                // Inserts right after the newest header. Example: [hot header, h1,
                                // h2, newest header, n1] gives count 3, so the reply goes to index
                                // 4, before n1; [hot header, newest header] gives count 1 and size
                                // 2, so it is appended. A count of 0 inserts nothing.
                                if (count != 0) {
                                    if (comments.size() == count + 1) {
                                        comments.add(replyItem);
                                    } else {
                                        comments.add(count + 1, replyItem);
                                    }
                                    updateEmptyView();
                                    commentsAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onRequestFailed(CyanException e) {
                                e.printStackTrace();
                                MobclickAgent.reportError(AppContextHolder.getInstance().getContext(), e);
                                dismissReplyDialog();
                                ToastUtil.showBottom("回复失败");
                            }
                        });
            } catch (CyanException e) {
                // The SDK call can throw before any request is sent; the dialog is closed and the
                // same failure toast shown as in onRequestFailed.
                e.printStackTrace();
                MobclickAgent.reportError(AppContextHolder.getInstance().getContext(), e);
                dismissReplyDialog();
                ToastUtil.showBottom("回复失败");
            }
        }
        }
    }

    /**
     * 我要评论
     */
    private void publishComment(String content) {
        // Same flow as replyComment, but the parent id is 0 and no target is looked up in the
        // list.
        if (!AccountHelper.isLoggedIn()) {
            AccountHelper.login(this, 1006);
        } else {
        EventReporter.trackEvent(this, "comment_publish");
        if (TextUtils.isEmpty(topicId)) {
            // topicId is empty until loadFirstPage succeeds; the user is asked to wait and nothing
            // is sent.
            ToastUtil.showCenter("正在初始化，请稍后...");
        } else {
            try {
                publishDialog = ProgressDialog.show(this, "", "评论中...", false, false);
                final long topicIdValue = Long.valueOf(topicId);
                CyanSdk.getInstance(this).submitComment(topicIdValue, content, 0L, null, 0, 43.0f, null,
                        new CyanRequestListener() {
                            @Override
                            public void onRequestSucceeded(Object object) {
	                            handleSubmitResult((SubmitResp) object);
                            }

                            public void handleSubmitResult(SubmitResp resp) {
	                            long commentCount = CacheHelper.loadCommentCount(topicIdValue);
	                            CacheHelper.saveCommentCount(topicIdValue, commentCount + 1);
                                ToastUtil.showBottom("评论成功");
                                dismissPublishDialog();
                                if (Session.user == null || StatusBarUtil.isActivityDestroyed(CommentActivity.this)) {
                                    return;
                                }
                                rewardForComment(false);
                                inputEdit.setText("");
                                inputEdit.setHint(R.string.comment_hint);
                                CommentItem replyItem = new CommentItem();
                                replyItem.setSupportCount("0");
                                replyItem.setNickname(Session.user.nickname);
                                replyItem.setExpanded(false);
                                replyItem.setCommentId(Long.toString(resp.id));
                                replyItem.setAvatar(Session.user.avatar);
                                replyItem.setContent(content);
                                replyItem.setExtra(topicId);
                                replyItem.setCreateTime(Long.toString(System.currentTimeMillis()));
                                replyItem.setSupported(false);
                                int count = 0;
                                // count ends at the index of the newest header, so the new comment
                                // goes to count + 1, the top of the newest section. Example: [hot
                                // header, h1, newest header, n1] gives count 2 and index 3.
                                for (CommentItem item : comments) {
                                    if (item.isSupported() && "最新评论".equals(item.getNickname())) {
                                        break;
                                    }
                                    count++;
                                }
                                if (count != 0) {
                                    if (comments.size() == count + 1) {
                                        comments.add(replyItem);
                                    } else {
                                        comments.add(count + 1, replyItem);
                                    }
                                    updateEmptyView();
                                    commentsAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onRequestFailed(CyanException e) {
                                e.printStackTrace();
                                MobclickAgent.reportError(AppContextHolder.getInstance().getContext(), e);
                                dismissPublishDialog();
                                ToastUtil.showBottom("评论失败");
                            }
                        });
            } catch (CyanException e) {
                e.printStackTrace();
                MobclickAgent.reportError(AppContextHolder.getInstance().getContext(), e);
                dismissPublishDialog();
                ToastUtil.showBottom("评论失败");
            }
        }
        }
    }

    /**
     * Posts a comment action for nid to the signed my/userOperation endpoint; isReply changes only
     * the label shown with the points returned.
     */
    private void rewardForComment(boolean isReply) {
        if (!AccountHelper.isLoggedIn()) {
            AccountHelper.login(this, 1006);
            return;
        }
        if (TextUtils.isEmpty(nid)) {
            return;
        }
        // actionType = comment 发表评论任务
        RequestParams params = new RequestParams();
        params.putString("action_type", "comment");
        params.putString("nid", nid);
        HttpClient.postSigned("my/userOperation", params, new ResponseCallback() {
            @Override
            public boolean shouldIgnoreCode(int code) {
                // Any code that reaches shouldIgnoreCode opens the login screen with request 1001
                // and is reported as handled.
                AccountHelper.login(CommentActivity.this, 1001);
                return true;
            }

            @Override
            public void onDataArray(JSONArray dataArr) {
                // With points data, the profile refresh mark is cleared and the points are shown.
                AccountHelper.clearRefreshMark("profile_refresh_timemillis");
                PointHelper.showTaskPoints(dataArr, isReply ? "回复奖励" : "评论奖励");
            }

            @Override
            public void onErrorCode(int code) {
                // For code 10031 the read mark is written only if it is not already set for today.
                if (code == 10031
                        && !ReadRecord.isReadToday("jifen_status_finish_toast_", "read")) {
                    ReadRecord.markRead("jifen_status_finish_toast_", "read");
                }
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open, so none stays attached to the destroyed window; callbacks
        // that arrive later find the fields null.
        dismissPublishDialog();
        dismissInitDialog();
        dismissLoadMoreDialog();
        dismissReplyDialog();
    }
}
