/*
 * Shows the user's friends from the server as a sortable list that loads in pages. Three header
 * views choose the sort column, and repeated clicks change the direction. onClick stores the
 * column and order in sortColumn and sortOrder, and pull-to-refresh and load-more reuse them.
 * loadFriends posts the query, then either replaces or appends to the shared friends list and
 * hands that same list to the adapter. For the next page it sends the uid of the last loaded
 * friend as target_uid.
 */
package com.obvovik.news.libs.activity.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.AppContext;
import com.zentenix.taber.Taber;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.adapter.OnLoadMoreListener;
import com.obvovik.news.libs.adapter.base.BaseAdapter;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class FriendActivity extends BaseActivity implements View.OnClickListener ,OnLoadMoreListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    private Taber taber = null;
    private List<FriendItem> friends = new ArrayList<>();
    private TextView activeView;
    private TextView coinView;
    private TextView timeView;
    /**
     * The three sort headers, whose tags are all reset together on every click.
     */
    private List<TextView> sortViews = new ArrayList<>();
    private String sortColumn;
    /**
     * 0 means ascending; any other value is sent as descending.
     */
    private int sortOrder;
    private View loadingView;
    private boolean loadingMore = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_management);
        setTitle(R.string.friends_management);
        activeView = findView(R.id.active);
        coinView = findView(R.id.coin);
        timeView = findView(R.id.time);
        activeView.setOnClickListener(this);
        coinView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        sortViews.add(activeView);
        sortViews.add(coinView);
        sortViews.add(timeView);
        loadingView = findView(R.id.loading_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_fresh);
        recyclerView =(RecyclerView) findViewById(R.id.recycler);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh keeps the current sort and passes uid 0 and loadMore false, so it
                // fetches the first page and replaces the list.
                loadFriends(sortColumn, sortOrder == 0 ? "asc" : "desc", 0, false);
            }
        });
        adapter=new FriendAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter.setLoading(true);
        adapter.setLoadMoreListener(this);
        // The adapter holds this same list instance, so the later clear and add calls change what
        // it shows once it is notified.
        adapter.setItems(friends);
        // Runs onClick for the active header. Its tag is still null, so the first load sorts by
        // action_time ascending.
        activeView.callOnClick();
    }
    
    /**
     * An empty column sends no request. A uid of 0 leaves out target_uid, which asks for the first
     * page. loadMore true keeps the full-screen loading view hidden and appends the results.
     */
    private void loadFriends(String column, String order, int uid, final boolean loadMore) {
        if (TextUtils.isEmpty(column)) return;
        if (!loadMore) {
            loadingView.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams();
        params.putString("column", column);
        params.putString("ordertype", order);
        if (uid != 0) {
            params.putObject("target_uid", uid);
        }
        HttpClient.postSigned("my/getmyfriendlist", params,new ResponseCallback() {
            @Override
            public void onDataArray(JSONArray dataArray) {
                super.onDataArray(dataArray);
                // Only a request that was not load-more showed the loading and refresh indicators,
                // so only that request hides them.
                if (!loadMore) {
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
                // An empty response shows the no-more state and leaves the current list unchanged,
                // even after a fresh sort.
                if(dataArray.length() == 0){
                    if(adapter!=null){
                        ToastUtil.showCenter("没有更多了");
                        adapter.setLoadState(LoadMoreState.NOMORE.withText("没有更多了"));
                    }
                }else{
                    // A fresh load clears the old rows first; load-more keeps them and appends.
                    if (!loadMore) {
                        friends.clear();
                    }
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject json = dataArray.optJSONObject(i);
                        FriendItem item = new FriendItem(json);
                        friends.add(item);
                    }
                    // Passing the same list again makes the adapter call notifyDataSetChanged.
                    adapter.setItems(friends);
                }

            }

            @Override
            public void onErrorCode(int errorCode) {
                // On an error only the indicators are hidden; the list stays as it was.
                super.onErrorCode(errorCode);
                if (!loadMore) {
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        String column = null;
        int id = v.getId();
        if (id == R.id.active) {
            EventReporter.trackNamedEvent(AppContext.getContext(),"1_2_0_","center_invite_qrcode_friends_active");
            column = "action_time";
        } else if (id == R.id.coin) {
            EventReporter.trackNamedEvent(AppContext.getContext(),"1_2_0_","center_invite_qrcode_friends_gold");
            column = "contribution_point";
        } else if (id == R.id.time) {
            EventReporter.trackNamedEvent(AppContext.getContext(),"1_2_0_","center_invite_qrcode_friends_register");
            column = "register_time";
        }
        // A header with no tag, as on its first click, uses order 0, which is ascending.
        int order = 0;
        Object tag = v.getTag();
        if (tag != null) {
            order = (int) tag;
        }
        // the tag holds the order for the next click; this click uses the previous one
        if (order == 0) {
            v.setTag(1);
        } else if (order == 1) {
            v.setTag(0);
        } else {
            v.setTag(0);
        }
        sortColumn = column;
        sortOrder = order;
        
        // The clicked header's tag alternates between 1 and 0. Every other header gets tag 2, so
        // its next click runs with order 2, which goes out as desc, and its tag then becomes 0.
        // For example, after active is clicked, a click on coin sorts contribution_point
        // descending, and a second click on coin sorts it ascending.
        for (TextView view : sortViews) {
            if (view.getId() == v.getId()) {
                view.setTag(order == 0 ? 1 : 0);
            } else {
                view.setTag(2);
            }
        }
        // Starting a new sort always loads the first page and replaces the list.
        loadFriends(column, order == 0 ? "asc" : "desc", 0, false);
        
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoadTriggered() {
        // Needs at least one loaded friend, because with an empty list get(size - 1) throws. The
        // last friend's uid becomes the cursor for the next page under the same sort.
        FriendItem last =friends.get(friends.size() - 1);
        int uid=last.getUid();
        loadFriends(sortColumn, sortOrder == 0 ? "asc" : "desc", uid, true);
    }

    /**
     * Uses view type -2 for the load-more row and -1 for the empty row. Every data row uses type
     * 0, so FriendViewHolder looks up its child views only for real items.
     */
    private class FriendAdapter extends BaseAdapter<FriendViewHolder>{
        private List<FriendItem> items=null;

        public FriendAdapter(Context context) {
            super(context);
        }

        @Override
        protected FriendViewHolder createLoadMoreViewHolder(ViewGroup parent) {
            return new FriendViewHolder(getInflater().inflate(R.layout.listview_loadmore, parent, false),-2);
        }

        @Override
        protected void bindLoadMoreViewHolder(FriendViewHolder holder, int position) {
            // A null item leaves the row unchanged in FriendViewHolder.bind.
            holder.bind(null);
        }

        @Override
        protected FriendViewHolder createEmptyViewHolder(ViewGroup parent) {
            return new FriendViewHolder(getInflater().inflate(R.layout.friend_listview_empty, parent, false),-1);
        }

        @Override
        protected void bindEmptyViewHolder(FriendViewHolder holder, int position) {
            holder.bind(null);
        }

        @Override
        public int getDataViewType(int position) {
            return 0;
        }

        @Override
        public void bindItem(FriendViewHolder holder, int position) {
            // items must be set before binding. getCount returns 0 while items is null, so no data
            // rows are bound until then.
            holder.bind(items.get(position));
        }

        @Override
        public FriendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new FriendViewHolder(getInflater().inflate(R.layout.news_adapter_layout_friends,parent,false),viewType);
        }

        public void setItems(List<FriendItem> items){
            this.items=items;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items==null?0:items.size();
        }
    }
}
