/*
 * Shows the user's gold point history as a paged list. loadRecords posts to my/pointList for 20
 * entries, using a cursor that ReadRecord derives from the records already held. It appends the
 * parsed PointInfo rows to records, which the adapter reads directly, and then sets the footer
 * state. The footer doubles as the load-more button: its tag holds the last LoadMoreState, and a
 * tap starts a request only when that state is TOAST or unset and no request is running. The
 * loading flag is set before each request and cleared in onFinished, so only one page request is
 * in flight at a time.
 */
package com.obvovik.news.libs.activity.packet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.page.Reloadable;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.date.DateUtil;
import com.brivonia.constant.OrderType;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.view.nested.NestedListView;
import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.model.PointInfo;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldRecordFragment extends PersonalBaseFragment implements Reloadable {

    public static final String fragmentTag = GoldRecordFragment.class.getCanonicalName();

    @Override
    public String getPageName() {
        return fragmentTag;
    }


    private View headerView;
    private NestedListView listView;
    private View footerView;
    private AbsAdapter adapter;
    /**
     * True from the start of a request until its onFinished callback. Both loadRecords and the
     * footer tap check it.
     */
    private boolean loading = false;
    /**
     * Backing list handed to the adapter. Rows are only appended, so notifyDataSetChanged is
     * enough to show a new page.
     */
    private List<PointInfo> records = new ArrayList<>();

    private final int headerHeight = AppContextHolder.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.float_header_height);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_money, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (NestedListView) view.findViewById(R.id.list);
        listView.setNest(true);
        // The adapter is given the records list itself, so later addAll calls on records appear
        // after notifyDataSetChanged.
        adapter = new AbsAdapter<PointInfo>(getActivity(), records, R.layout.layout_money_record) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, PointInfo record, int pos) {
                return bindItem(holder, record, pos);
            }

            protected boolean bindItem(ViewHolder holder, PointInfo record, int pos) {
                holder.setTextById(R.id.title, record.getDisplayName());
                holder.setTextById(R.id.nums, record.getShowPointIntro());
                holder.setTextById(R.id.date, DateUtil.format("yyyy-MM-dd HH:mm", record.getCreatedAt()));

                return false;
            }
        };

        listView.setAdapter(adapter);

        // The footer must exist before the loadRecords call below, since updateFooter writes to
        // footerView straight away.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loadmore, null, false);
        listView.addFooterView(footerView);
        footerView.setBackgroundColor(getResources().getColor(R.color.white));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadMoreState state = (LoadMoreState) view.getTag();
                // Example: after a page of 20 arrives the tag is TOAST, and a tap loads the next
                // 20. While the tag is LOADING, NODATA or NOMORE, taps do nothing.
                if ((state == null || state == LoadMoreState.TOAST) && !loading) {
                    loadRecords();
                }
            }
        });

        loadRecords();
    }

    private void loadRecords() {
        if (loading) {
            return;
        }
        loading = true;
        updateFooter(LoadMoreState.LOADING);
        RequestParams params = new RequestParams();
        // The cursor is built from the rows already held, so each call continues from what has
        // been loaded so far.
        params.putObject("timepoint", ReadRecord.getNewsCursor(OrderType.before, records));
        params.putInt("size", 20);
        params.putString("ordertype", OrderType.before.toString());
        HttpClient.postSigned("my/pointList", params, new ResponseCallback() {
            @Override
            public void onDataArray(JSONArray array) {
                // Skips parsing once the host activity is destroyed, so no list or footer view is
                // touched after that.
                if (StatusBarUtil.isActivityDestroyed(getActivity())) {
                    return;
                }
                List<PointInfo> list = new ArrayList<>();
                // A null array is treated as an empty page.
                for (int i = 0; (array != null && i < array.length()); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    list.add(new PointInfo(obj));
                }
                // An empty page ends paging. It shows NODATA when nothing was ever loaded and
                // NOMORE when earlier pages exist, and neither state lets a footer tap load again.
                if (list.isEmpty()) {
                    if (records.isEmpty()) {
                        updateFooter(LoadMoreState.NODATA);
                    } else {
                        updateFooter(LoadMoreState.NOMORE);
                    }
                } else {
                    records.addAll(list);
                    adapter.notifyDataSetChanged();
                    updateFooter(LoadMoreState.TOAST);
                }
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                // A failed page leaves the footer tappable, so a tap asks for it again.
                updateFooter(LoadMoreState.TOAST);
            }

            @Override
            public void onFinished() {
                loading = false;
            }
        });
    }

    /**
     * Stores the state as the footer tag, which the click listener reads. It then shows or hides
     * the spinner icon and sets the footer text from the state.
     */
    public void updateFooter(LoadMoreState state) {
        footerView.setTag(state);
        TextView loadMoreText = (TextView) footerView.findViewById(R.id.loadmore);
        View icon = footerView.findViewById(R.id.loadicon);


        if (state == LoadMoreState.LOADING) {
            icon.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {  //如果没有更多数据，则为不可点击
            // withText sets the shared enum constant's label for its next getText, the one below,
            // so the text is set right before each use.
            state.withText("金币记录只显示最近三天记录");
            icon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {  //如果没有更多数据，则为不可点击
            state.withText("金币记录只显示最近三天记录");
            icon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.TOAST) {
            icon.setVisibility(View.GONE);
        }
        loadMoreText.setText(state.getText());
    }


    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void reload() {
    }
}
