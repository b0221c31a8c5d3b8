/*
 * Shows the user's notices as a paged list fetched from the "my/messageList" endpoint. Creating
 * the fragment resets a stored new-notification count to 0. Once the view exists, a MessageAdapter
 * is attached over the notifications list and the first load starts. loadMessages is the one fetch
 * path, used by the first load, by load-more and by retry. The loading flag keeps requests from
 * overlapping, and noMore stops scroll loads after an empty page.
 */
package com.obvovik.news.libs.activity.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivonia.constant.OrderType;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.adapter.MessageAdapter;
import com.obvovik.news.libs.adapter.NewsLayoutManager;
import com.obvovik.news.libs.adapter.OnLoadMoreListener;
import com.obvovik.news.libs.adapter.OnRetryListener;
import com.obvovik.news.libs.model.Notice;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 消息通知Fragment
 */
public class NotificationFragment extends PersonalBaseFragment {
    /**
     * Also returned as the page name.
     */
    private static final String TAG = NotificationFragment.class.getCanonicalName();

    /**
     * 通知列表
     */
    private List<Notice> notifications = new ArrayList<>();

    /**
     * {@link #loadMessages}是否正在加载数据
     */
    private boolean loading;

    /**
     * 是否加载到后面没有了
     */
    private boolean noMore;

    private RecyclerView recyclerView;

    private MessageAdapter adapter;

    public NotificationFragment() {
        loading = false;
        noMore = false;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Each creation writes 0 to the "new_notification_num" preference before any list is loaded.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //通知红点
        DeviceInfo.getPrefs().edit().putInt("new_notification_num", 0).apply();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // The adapter gets this same list instance, so later appends and clears only show after
        // notifyDataSetChanged.
        adapter = new MessageAdapter(getActivity(), notifications);
        recyclerView.setAdapter(adapter);
        adapter.setLoading(true);
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Both an empty and a filled list load with the before ordering, the filled one from
                // its last notice; once an empty page has set noMore, scroll loads are ignored.
                if (!noMore) {
                    loadMessages(OrderType.before);
                }
            }

            @Override
            public void onLoadTriggered() {
            }
        });
        adapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry only runs when no request is in flight, and it rebuilds the list from
                // scratch as the first load does.
                if (!loading) {
                    notifications.clear();
                    adapter.notifyDataSetChanged();
                    loadMessages(OrderType.before);
                }
            }
        });
        NewsLayoutManager layoutManager = new NewsLayoutManager(getActivity(), NewsLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The list is empty here, so this first request uses the current time as its time point.
        loadMessages(OrderType.before);
    }

    /**
     * Sends one request for up to 20 notices with the given ordering and a time point taken from
     * the list, appends the results and sets the adapter's footer state; flags change only through
     * the callbacks below.
     */
    private void loadMessages(OrderType orderType) {
        // While a request is in flight, a second call only shows the loading footer again and
        // sends nothing.
        if (loading) {
            adapter.setLoadState(LoadMoreState.LOADING);
            return;
        }
        adapter.setLoadState(LoadMoreState.LOADING);
        // Cleared only in onFinished, so it blocks retries and further loads until the callback
        // chain ends.
        loading = true;
        RequestParams params = new RequestParams();
        params.putString("ordertype", orderType.toString());
        // The time point is in whole seconds, e.g. 1700000000123 ms is sent as 1700000000. A filled
        // list continues from its last notice.
        params.putString("timepoint", notifications.isEmpty() ? String.valueOf(System.currentTimeMillis() / 1000)
                : notifications.get(notifications.size() - 1).getCreatedAt());
        // noMore is set only by an empty page, so after a page shorter than 20 one more request is
        // still made, and it must come back empty to stop scrolling loads.
        params.putInt("size", 20);

        HttpClient.postSigned("my/messageList", params, new ResponseCallback() {
            @Override
            public void onDataArray(JSONArray jsonArray) {
                List<Notice> list = new ArrayList<>();
                // A null array counts as an empty page and so also sets noMore.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    list.add(new Notice(jsonArray.optJSONObject(i)));
                }
                if (list.isEmpty()) {
                    noMore = true;
                    if (adapter != null) {
                        adapter.setLoadState(LoadMoreState.NOMORE.withText("没有更多通知了"));
                    }
                } else {
                    // New notices go to the end, so the next request takes its time point from the
                    // last notice of this page.
                    notifications.addAll(list);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        adapter.setLoadState(LoadMoreState.TOAST);
                    }
                }
            }

            @Override
            public void onError() {
                // An error leaves the list and noMore untouched, so a later load or retry sends
                // the same time point again.
                if (adapter != null) {
                    adapter.setLoadState(LoadMoreState.TOAST);
                }
            }

            @Override
            public void onFinished() {
                // This is where loading is cleared after either a success or an error.
                loading = false;
            }
        });
    }

}
