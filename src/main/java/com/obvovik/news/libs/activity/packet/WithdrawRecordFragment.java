/*
 * Shows a paged list of withdrawal records fetched from the signed my/getMyWithdrawList endpoint,
 * twenty at a time. onViewCreated builds the list, its adapter and a load-more footer, then asks
 * for the first page; later pages come from tapping the footer. loadRecords sends each request and
 * appends every non-empty page to records, which the adapter renders, while isLoading keeps a
 * single request in flight. The state that showFooterState stores as the footer's tag sets the
 * footer's text and icon and also decides whether a tap may load more.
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

public class WithdrawRecordFragment extends PersonalBaseFragment implements Reloadable {
    public static final String TAG = WithdrawRecordFragment.class.getCanonicalName();
    private View rootView;

    @Override
    public String getPageName() {
        return TAG;
    }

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
        // The adapter is built over records, and each row shows one PointInfo: its display name,
        // its money text and its creation time formatted down to the minute.
        adapter = new AbsAdapter(getActivity(), records, R.layout.layout_money_record) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, Object item, int pos) {
                return bindRecord(holder, (PointInfo) item, pos);
            }

            protected boolean bindRecord(ViewHolder holder, PointInfo record, int pos) {
                holder.setTextById(R.id.title, record.getDisplayName());
                holder.setTextById(R.id.nums, record.getShowMoneyIntro());
                holder.setTextById(R.id.date, DateUtil.format("yyyy-MM-dd HH:mm", record.getCreatedAt()));

                return false;
            }
        };
        listView.setAdapter(adapter);

        // The footer is inflated without a parent and attached to the list as a footer, so it
        // scrolls below the last record and acts as the load-more button.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loadmore, null, false);
        listView.addFooterView(footerView);
        footerView.setBackgroundColor(getResources().getColor(R.color.white));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有未设置状态或可继续加载时点击才加载下一页
                LoadMoreState state = (LoadMoreState) v.getTag();
                // loadRecords tags the footer LOADING before any tap can happen, so in practice
                // only TOAST lets a tap through, and NODATA or NOMORE end paging for good.
                if (state != null && state != LoadMoreState.TOAST) return;
                if (!isLoading) loadRecords();
            }
        });

        // The first request runs with records still empty, so the cursor is computed from an empty
        // list.
        loadRecords();
    }

    private AbsAdapter adapter;
    private View footerView;
    private NestedListView listView;
    /**
     * Set when a request starts and cleared only in onFinished, so a second tap during a request
     * does nothing.
     */
    private boolean isLoading = false;
    /**
     * Holds every page loaded so far. It backs the adapter and is also the input for the next
     * request's timepoint cursor.
     */
    private List<PointInfo> records = new ArrayList<>();
    private final int headerHeight = AppContextHolder.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.float_header_height);

    private void loadRecords() {
        if (isLoading == false) {
            isLoading = true;
            showFooterState(LoadMoreState.LOADING);

            RequestParams params = new RequestParams();
            // The timepoint comes from ReadRecord.getNewsCursor over the records already held,
            // with the same before order that ordertype sends, so each request follows on from the
            // pages already shown.
            params.putString("timepoint", ReadRecord.getNewsCursor(OrderType.before, records));
            params.putObject("size", 20);
            params.putString("ordertype", OrderType.before.toString());
            HttpClient.postSigned("my/getMyWithdrawList", params, new ResponseCallback() {
                @Override
                public void onDataArray(JSONArray array) {
                    // A response that arrives after the activity is destroyed is dropped, so the
                    // list and footer are not touched.
                    if (StatusBarUtil.isActivityDestroyed(getActivity()) == false) {
                        List<PointInfo> page = new ArrayList<PointInfo>();
                        // A null array is read like an empty one, so it leads to the same footer
                        // state as a page with no entries.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            page.add(new PointInfo(array.optJSONObject(i)));
                        }
                        // An empty first page shows NODATA. An empty page after, for example, 40
                        // loaded records shows NOMORE instead.
                        if (page.isEmpty()) {
                            if (records.isEmpty()) {
                                showFooterState(LoadMoreState.NODATA);
                            } else {
                                showFooterState(LoadMoreState.NOMORE);
                            }
                        } else {
                            records.addAll(page);
                            adapter.notifyDataSetChanged();

                            // TOAST makes the footer tappable again for the next page.
                            showFooterState(LoadMoreState.TOAST);
                        }
                    }
                }

                @Override
                public void onError() {
                    // A failed page leaves the footer tappable, so a tap asks for it again.
                    showFooterState(LoadMoreState.TOAST);
                }

                @Override
                public void onFinished() {
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Stores the state as the footer's tag for the click check, shows the spinner icon only for
     * LOADING, and then shows the text the state carries.
     */
    public void showFooterState(LoadMoreState state) {
        footerView.setTag(state);
        TextView loadmore = (TextView) footerView.findViewById(R.id.loadmore);
        View loadIcon = footerView.findViewById(R.id.loadicon);
        if (state == LoadMoreState.LOADING) {
            loadIcon.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {
            // The shared constant may carry another list's text, so this list sets its own.
            state.withText("没有数据");
            loadIcon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {
            state.withText("没有更多了");
            loadIcon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.TOAST) {
            loadIcon.setVisibility(View.GONE);
        }
        // For LOADING and TOAST the text is whatever the shared constant already holds. Only
        // NODATA and NOMORE get text assigned here.
        loadmore.setText(state.getText());
    }

    @Override
    public void reload() {

    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
