/*
 * Shows the user's money income history as a paged list, with the same request, append and footer
 * flow as the gold list but posting to my/moneyList. Rows of type "1" add the exchange rate in red
 * after the name. When a result with request code 1005 arrives, a separate request fetches the
 * newest 20 entries and prepends only those created after the current first row, so the list gains
 * new income without a reload. The loading flag guards only the paged loads in loadRecords; the
 * 1005 refresh neither reads nor sets it.
 */
package com.obvovik.news.libs.activity.packet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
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

public class IncomeFragment extends PersonalBaseFragment implements Reloadable {

    public static final String fragmentTag = IncomeFragment.class.getCanonicalName();

    @Override
    public String getPageName() {
        return fragmentTag;
    }

    private View headerView;
    private NestedListView listView;
    private View footerView;
    private AbsAdapter adapter;
    /**
     * Set while a page request runs and cleared in onFinished. The footer tap and loadRecords both
     * check it.
     */
    private boolean loading = false;
    /**
     * Adapter backing list, kept newest first. Paged loads append older rows at the end, and the
     * 1005 refresh inserts newer rows at index 0.
     */
    private List<PointInfo> records = new ArrayList<>();

    private final int headerHeight = AppContextHolder.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.float_header_height);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (NestedListView) view.findViewById(R.id.list);
        listView.setNest(true);
        adapter = new AbsAdapter<PointInfo>(getActivity(), records, R.layout.layout_money_record) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, PointInfo record, int pos) {
                return bindItem(holder, record, pos);
            }

            protected boolean bindItem(ViewHolder holder, PointInfo record, int pos) {

                TextView tv = holder.findTextView(R.id.title);
                // The type is compared as the string "1". Any other value, including null, shows
                // the plain name.
                if ("1".equals(record.getType())) {
                    // Html.fromHtml renders the font tag, so for a rate of 6.5 the title shows the
                    // name followed by "(汇率6.5)" in red.
                    tv.setText(Html.fromHtml(record.getDisplayName() + "<font color='#f22f4a'>(汇率" + record.getRate() + ")</font>"));
                } else {
                    tv.setText(record.getDisplayName());
                }

                holder.setTextById(R.id.nums, record.getShowMoneyIntro());
                holder.setTextById(R.id.date, DateUtil.format("yyyy-MM-dd HH:mm", record.getCreatedAt()));

                return false;
            }
        };

        listView.setAdapter(adapter);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loadmore, null, false);
        listView.addFooterView(footerView);
        footerView.setBackgroundColor(getResources().getColor(R.color.white));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadMoreState state = (LoadMoreState) view.getTag();
                if ((state == null || state == LoadMoreState.TOAST) && !loading) {
                    loadRecords();
                }
            }
        });

        loadRecords();
    }

    private void loadRecords() {   // 收入记录
        if (loading) {
            return;
        }
        loading = true;
        updateFooter(LoadMoreState.LOADING);
        RequestParams params = new RequestParams();
        // The cursor comes from the rows already held, so each call continues from what has been
        // loaded so far.
        params.putObject("timepoint", ReadRecord.getNewsCursor(OrderType.before, records));
        params.putInt("size", 20);
        params.putString("ordertype", OrderType.before.toString());
        HttpClient.postSigned("my/moneyList", params, new ResponseCallback() {
            @Override
            public void onDataArray(JSONArray array) {
                if (StatusBarUtil.isActivityDestroyed(getActivity())) {
                    return;
                }
                List<PointInfo> list = new ArrayList<>();
                // A null array counts as an empty page.
                for (int i = 0; (array != null && i < array.length()); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    list.add(new PointInfo(obj));
                }
                // An empty page shows NODATA if the list was never filled and NOMORE if earlier
                // pages exist. Neither state lets a footer tap load again.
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
            public void onError() {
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
     * Writes the state into the footer tag that the click listener reads, toggles the spinner
     * icon, and sets the footer text from the state.
     */
    public void updateFooter(LoadMoreState state) {
        footerView.setTag(state);
        TextView loadMoreText = (TextView) footerView.findViewById(R.id.loadmore);
        View icon = footerView.findViewById(R.id.loadicon);


        if (state == LoadMoreState.LOADING) {
            icon.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {  //如果没有更多数据，则为不可点击
            // Sets the next label of the shared enum constant. getText below reads it straight away.
            state.withText("收入记录只显示最近三天记录");
            icon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {  //如果没有更多数据，则为不可点击
            state.withText("收入记录只显示最近三天记录");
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Packet3Activity forwards every result to its fragments, so this runs whenever the
        // activity receives request code 1005.
        if (requestCode == 1005) {
            // 重新拉取最新的收入记录
            RequestParams params = new RequestParams();
            // Starting at the current time asks for the newest entries instead of continuing from
            // the loaded rows.
            params.putLong("timepoint", System.currentTimeMillis());
            params.putInt("size", 20);
            params.putString("ordertype", OrderType.before.toString());
            HttpClient.postSigned("my/moneyList", params, new ResponseCallback() {
                @Override
                public void onDataArray(JSONArray array) {
                    // isAdded is checked as well, because the fragment may already be detached
                    // while its activity still lives.
                    if (StatusBarUtil.isActivityDestroyed(getActivity()) || !IncomeFragment.this.isAdded()) {
                        return;
                    }
                    List<PointInfo> list = new ArrayList<>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        PointInfo record = new PointInfo(array.optJSONObject(i));
                        // With no rows loaded yet, every fetched entry is kept.
                        if (records.isEmpty()) {
                            list.add(record);
                        } else {
                            // 只保留比当前第一条更新的记录
                            PointInfo first = records.get(0);
                            Long newTime = Long.valueOf(record.getCreatedAt());
                            Long lastTime = Long.valueOf(first.getCreatedAt());
                            // Example: if the current first row was created at 1000 and the page
                            // holds 1200, 1100 and 900, only 1200 and 1100 are kept.
                            if (newTime > lastTime) {
                                list.add(record);
                            }
                        }
                    }
                    if (!list.isEmpty()) {
                        // Inserting at index 0 places the kept entries, in server order, above all
                        // existing rows.
                        records.addAll(0, list);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
