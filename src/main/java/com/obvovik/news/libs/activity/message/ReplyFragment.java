/*
 * Lists replies to the user's comments, fetched page by page through the Cyan SDK, and opens the
 * related news page when a row is clicked. After the view is created it attaches a ReplyAdapter
 * over the replies list, wires load-more and retry, and makes the first load. loadReplies first
 * checks the account. A logged-out user is sent to login with request code 1006. A logged-in user
 * without a valid token sees a progress dialog while the Cyan account syncs. Only with a valid
 * token is page page+1 of 20 requested.
 */
package com.obvovik.news.libs.activity.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.view.ShadowDecoration;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.UserReplyResp;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.adapter.NewsLayoutManager;
import com.obvovik.news.libs.adapter.OnLoadMoreListener;
import com.obvovik.news.libs.adapter.OnRetryListener;
import com.obvovik.news.libs.adapter.ReplyAdapter;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.model.ReplyMessage;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class ReplyFragment extends PersonalBaseFragment implements View.OnClickListener {
    private static final String TAG = ReplyFragment.class.getCanonicalName();
    /**
     * The adapter is given this same list, so appended replies show after notifyDataSetChanged.
     */
    private List<ReplyMessage> replies = new ArrayList<>();

    private RecyclerView recyclerView;

    private ReplyAdapter adapter;

    /**
     * True from the moment a page request is sent until its success or failure callback, or a
     * thrown CyanException, clears it.
     */
    private boolean loading;

    /**
     * Number of non-empty pages already added; the next request asks for page + 1, so 0 means page
     * 1.
     */
    private int page;

    /**
     * Kept in a field so the sync callbacks can dismiss it, and set back to null once it is
     * dismissed.
     */
    private Dialog progressDialog;

    public ReplyFragment() {
        loading = false;
        page = 0;
        progressDialog = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reply, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        adapter = new ReplyAdapter(getActivity(), replies);
        recyclerView.setAdapter(adapter);
        adapter.setLoading(true);
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No end-of-list flag is kept here, so each load-more call goes back through
                // loadReplies and may ask for the same page again after an empty result.
                loadReplies();
            }

            @Override
            public void onLoadTriggered() {
            }
        });
        adapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                if (!loading) {
                    replies.clear();
                    // Resetting page makes the next request ask for page 1 again.
                    page = 0;
                    loadReplies();
                }
            }
        });
        recyclerView.addItemDecoration(new ShadowDecoration(getActivity(), OrientationHelper.VERTICAL));
        NewsLayoutManager layoutManager = new NewsLayoutManager(getActivity(), NewsLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Row clicks come back to onClick below.
        adapter.setClickListener(this);
        loadReplies();
    }

    /**
     * Chooses one of three paths by account state; only the valid-token path fetches, and only
     * that path sets loading.
     */
    private void loadReplies() {
        if (loading) {
            adapter.setLoadState(LoadMoreState.LOADING);
            return;
        }
        final FragmentActivity activity = getActivity();
        if (!AccountHelper.isLoggedIn()) {
            // No request is made and loading stays false, so a later load-more or retry checks
            // login again.
            AccountHelper.login(activity, 1006);
        } else {
            if (!AccountHelper.hasValidToken()) {
                progressDialog = ProgressDialog.show(activity, "", "请稍等,信息同步中...", false, true);
                // Neither callback starts a fetch; on success the list still holds nothing new
                // until loadReplies runs again.
                AccountHelper.syncCyanAccount(activity, new CallBack() {
                    @Override
                    public void success() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        ToastUtil.showBottom("信息同步成功");
                    }

                    @Override
                    public void error(CyanException e) {
                        // Errors are sent to Umeng analytics with the application context taken
                        // from AppContextHolder.
                        MobclickAgent.reportError(AppContextHolder.getInstance().getContext(), e);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            } else {
                adapter.setLoadState(LoadMoreState.LOADING);
                loading = true;
                try {
                    // For example, after two non-empty pages page is 2, so page 3 is requested, 20
                    // replies at most.
                    CyanSdk.getInstance(getActivity()).getUserNewReply(page + 1, 20, new CyanRequestListener<UserReplyResp>() {
                        @Override
                        public void onRequestSucceeded(UserReplyResp resp) {
                            handleReply(resp);
                        }

                        public void handleReply(UserReplyResp resp) {
                            // Cleared before the empty check, so the early return still releases
                            // the lock.
                            loading = false;
                            // A null or empty list shows the end footer and leaves page unchanged,
                            // so the next load asks for the same page.
                            if (resp.replies == null || resp.replies.isEmpty()) {
                                if (adapter != null) {
                                    adapter.setLoadState(LoadMoreState.NOMORE.withText("没有更多回复了"));
                                }
                                return;
                            }

                            Log.d(TAG, "onRequestSucceeded: " + resp.total_num);
                            // Advanced only after a non-empty page, keeping page equal to the
                            // number of pages added.
                            page++;
                            for (int i = 0; i < resp.replies.size(); i++) {
                                replies.add(new ReplyMessage(resp.replies.get(i)));
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                adapter.setLoadState(LoadMoreState.TOAST);
                            }
                        }

                        @Override
                        public void onRequestFailed(CyanException e) {
                            e.printStackTrace();
                            // On failure page stays as it was, so the next attempt repeats the
                            // same page.
                            loading = false;
                            if (adapter != null) {
                                adapter.setLoadState(LoadMoreState.TOAST);
                            }
                        }
                    });
                } catch (CyanException e) {
                    // A CyanException thrown by the call itself gets the same handling as a failed
                    // request: loading is cleared and the footer returns to TOAST.
                    e.printStackTrace();
                    loading = false;
                    if (adapter != null) {
                        adapter.setLoadState(LoadMoreState.TOAST);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The adapter is expected to store the row's ReplyMessage under R.id.adapter_id, and its
        // topic URL is the page that opens.
        ReplyMessage message = (ReplyMessage) v.getTag(R.id.adapter_id);
        Navigator.openNews(v.getContext(), message.getTopicUrl());
    }
}
