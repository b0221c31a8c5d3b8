/*
 * Lists stored reading history in pages of up to 20 rows read from the "read_history" table of the
 * key-value store. Each row's value is split on "::": the first two parts fill the source and
 * title views, and the third is the ID opened on tap. loadMore drives paging: it marks the footer
 * LOADING, queries by the create time of the last shown row, appends the results and sets the
 * footer to TOAST, NOMORE or NODATA. Tapping an untagged or TOAST footer loads the next page. The
 * right-hand title text opens a confirm dialog that wipes both the list and the table.
 */
package com.obvovik.news.libs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.app.util.ToastUtil;
import com.brivonia.date.DateUtil;
import com.zentenix.absadapter.AbsAdapter;
import com.zentenix.kvstore.KVItem;
import com.zentenix.kvstore.KVManager;
import com.zentenix.kvstore.SqlBuilder;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.dialog.ConfirmDialog;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {
    private ListView listView;
    /**
     * This is the backing list shared with the adapter. Its last item's create time is the cursor
     * for the next page, so rows must stay in the order the query returns them.
     */
    private List<KVItem<String>> entries = new ArrayList<>();
    private AbsAdapter adapter;
    private View footerView;
    /**
     * Stops a new load from starting while one is in progress.
     */
    private boolean loading = false;
    private ConfirmDialog confirmDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_history, false);
        setTitle("阅读历史");
        setRightText("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses any dialog still open so that only one confirm dialog exists at a
                // time.
                dismissDialog();
                confirmDialog = new ConfirmDialog(HistoryActivity.this);
                confirmDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                confirmDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        // With nothing shown it only toasts. Otherwise it clears the in-memory
                        // list, refreshes the adapter, clears the whole stored table and marks the
                        // footer NODATA.
                        if (entries.isEmpty()) {
                            ToastUtil.showCenter("空");
                        } else {
                            entries.clear();
                            adapter.notifyDataSetChanged();
                            KVManager.getInstance().clearTable("read_history");
                            setFooterState(LoadMoreState.NODATA);
                        }
                    }
                });
                confirmDialog.show();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setFooterDividersEnabled(false);
        adapter = new AbsAdapter<KVItem<String>>(this, entries, R.layout.layout_read_history) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, KVItem<String> item, int index) {
                return bindItem(holder, item, index);
            }

            protected boolean bindItem(ViewHolder holder, KVItem<String> item, int index) {

                // Stored value: source::title::id
                String[] parts = item.getValue().split("::");

                TextView textViewSource = holder.findTextView(R.id.source);
                TextView textViewTitle = holder.findTextView(R.id.title);

                // Example: "a::b::c" splits into source "a", title "b" and id "c". A value without
                // "::" gives one part, so the title is hidden. A value made only of separators,
                // such as "::", gives zero parts, so both views are hidden.
                if (parts.length > 0) {
                    textViewSource.setVisibility(View.VISIBLE);
                    textViewSource.setText(parts[0]);
                } else {
                    // INVISIBLE rather than GONE keeps the view's space, so rows keep the same
                    // layout.
                    textViewSource.setVisibility(View.INVISIBLE);
                }

                if (parts.length > 1) {
                    textViewTitle.setVisibility(View.VISIBLE);
                    textViewTitle.setText(parts[1]);
                } else {
                    textViewTitle.setVisibility(View.INVISIBLE);
                }

                // Only the date part of the create time is shown; the time of day is dropped.
                holder.setTextById(R.id.time, DateUtil.format("yyyy-MM-dd", item.getCreateTime()));
                return false;
            }
        };

        listView.setAdapter(adapter);

        // Inflated with no parent because the ListView attaches it as its footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_loadmore, null, false);

        listView.addFooterView(footerView);

        listView.setBackgroundColor(getResources().getColor(R.color.white));

        footerView.setBackgroundColor(getResources().getColor(R.color.white));

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadMoreState state = (LoadMoreState) v.getTag();
                // Only an untagged footer or one in TOAST state reacts. Taps during LOADING,
                // NOMORE or NODATA are ignored.
                if (state == null || state == LoadMoreState.TOAST) {
                    if (!loading) {
                        loadMore();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps each row's item as a view tag under its id key, so reading the
                // tag back gives the clicked KVItem.
                KVItem<String> kvItem = (KVItem<String>) view.getTag(com.zentenix.absadapter.R.id.absadapter_id);
                String[] parts = kvItem.getValue().split("::");
                // Rows with fewer than three parts have no ID and do nothing on tap. A source of
                // "文章" opens the ID as news, and any other source opens it as video.
                if (parts.length > 2) {
                    if ("文章".equals(parts[0])) {
                        Navigator.openNews(HistoryActivity.this, parts[2]);
                    } else {
                        Navigator.openVideo(HistoryActivity.this, parts[2]);
                    }
                }

            }
        });

        // The first page loads synchronously while the activity is created.
        loadMore();

    }

    private void loadMore() {
        if (!loading) {
            loading = true;
            setFooterState(LoadMoreState.LOADING);

            SqlBuilder sqlBuilder = new SqlBuilder();
            // The first page uses the current time as its create-time cursor. Later pages use the
            // create time of the last row already shown, with the opposite boolean flag.
            if (entries.isEmpty()) {
                sqlBuilder.whereCreateTime(Long.toString(System.currentTimeMillis()), true)
                        .orderBy(2, new String[]{"createtime"})
                        .limitOffset(0, 20);
            } else {
                sqlBuilder.whereCreateTime(Long.toString(entries.get(entries.size() - 1).getCreateTime()), false)
                        .orderBy(2, new String[]{"createtime"})
                        .limitOffset(0, 20);
            }
            List<KVItem<String>> list = KVManager.getInstance().query("read_history", sqlBuilder);
            // An empty result means NODATA when nothing is shown yet, and NOMORE when earlier
            // pages exist.
            if (list.isEmpty()) {
                if (entries.isEmpty()) {
                    setFooterState(LoadMoreState.NODATA);
                } else {
                    setFooterState(LoadMoreState.NOMORE);
                }
                loading = false;
            } else {
                entries.addAll(list);
                adapter.notifyDataSetChanged();
                setFooterState(LoadMoreState.TOAST);
                loading = false;
            }
        }
    }

    public void setFooterState(LoadMoreState state) {
        // The footer click listener reads this tag back to decide whether a tap should load more.
        footerView.setTag(state);
        TextView textView = (TextView) footerView.findViewById(R.id.loadmore);
        View pbView = footerView.findViewById(R.id.loadicon);
        textView.setText(state.getText());
        // The spinner is visible only while LOADING. The other listed states hide it, and any
        // unlisted state leaves its visibility unchanged.
        if (state == LoadMoreState.LOADING) {
            pbView.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {
            pbView.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {
            pbView.setVisibility(View.GONE);
        } else if (state == LoadMoreState.TOAST) {
            pbView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-open confirm dialog as the activity is torn down.
        dismissDialog();
    }

    private void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            // Nulling the field means no dialog is open, so repeated calls do nothing.
            confirmDialog = null;
        }
    }
}
