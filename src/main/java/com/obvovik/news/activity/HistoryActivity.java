/*
 * Lists locally stored reading history from the "read_history" table in pages of up to 20 rows,
 * with a footer button that loads more and a title-bar action that clears everything. Each stored
 * value is a "::"-separated string whose first part is the type label and whose third part is the
 * id used to open the item. load uses the createtime of the last row shown as the cursor for the
 * next page. setStatus stores the footer state in the footer's tag, and the footer click loads
 * only when that tag is null or TOAST. The confirm dialog is kept in a field so dismiss can close
 * it, including from onDestroy.
 */
package com.obvovik.news.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentenix.absadapter.AbsAdapter;
import com.zentenix.kvstore.KVItem;
import com.zentenix.kvstore.KVManager;
import com.zentenix.kvstore.SqlBuilder;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.obvovik.news.libs.dialog.ConfirmDialog;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.view.LoadMoreState;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.date.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActionBarActivity {
    private ListView mListView;
    /**
     * Backing list of the adapter, in display order; its last row supplies the paging cursor, so
     * changes to it are followed by notifyDataSetChanged.
     */
    private List<KVItem<String>> mHistorys = new ArrayList<>();
    private View mLoadBtn;
    private AbsAdapter mAdapter;
    /**
     * Stops load from starting a second query while one is running.
     */
    private boolean mLoading = false;
    /**
     * The open clear-confirm dialog, or null.
     */
    private ConfirmDialog mClearDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history, false);
        setTitle("阅读历史");
        setRightTxt("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier dialog is closed before a new one is built, so at most one is open.
                dismiss();
                mClearDialog = new ConfirmDialog(HistoryActivity.this);
                mClearDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                mClearDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Clearing a list that is already empty only shows a toast and leaves the
                        // stored table alone.
                        if (mHistorys.isEmpty()) {
                            ToastUtil.showBottom("空");
                        } else {
                            // The memory list and adapter are emptied first, then the table. The
                            // footer is set to NODATA, which also makes later footer clicks do
                            // nothing.
                            mHistorys.clear();
                            mAdapter.notifyDataSetChanged();
                            KVManager.getInstance().clearTable("read_history");
                            setStatus(LoadMoreState.NODATA);
                        }
                    }
                });
                mClearDialog.show();
            }
        });
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setDivider(null);
        mListView.setFooterDividersEnabled(false);
        mAdapter = new AbsAdapter(this, mHistorys, R.layout.layout_read_history) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, Object item, int position) {
                return bindHistory(holder, (KVItem<String>) item, position);
            }

            protected boolean bindHistory(ViewHolder holder, KVItem<String> history, int position) {
                // Each entry is stored as "type::title::id"
                String content = history.getValue();
                String[] strings = content.split("::");
                TextView source = holder.findTextView(R.id.source);
                TextView title = holder.findTextView(R.id.title);
                // split drops trailing empty parts, so a value of "::" gives zero parts and hides
                // both labels, while "文章::Title::42" gives three parts. INVISIBLE keeps each
                // label's space in the row.
                if (strings.length > 0) {
                    source.setVisibility(View.VISIBLE);
                    source.setText(strings[0]);
                } else {
                    source.setVisibility(View.INVISIBLE);
                }
                if (strings.length > 1) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(strings[1]);
                } else {
                    title.setVisibility(View.INVISIBLE);
                }
                holder.setTextById(R.id.time, DateUtil.format("yyyy-MM-dd", history.getCreateTime()));
                return false;
            }
        };
        mListView.setAdapter(mAdapter);
        mLoadBtn = LayoutInflater.from(this).inflate(R.layout.listview_loadmore, null, false);
        mListView.addFooterView(mLoadBtn);
        mLoadBtn.setBackgroundColor(getResources().getColor(R.color.background));
        mLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadMoreState state = (LoadMoreState) v.getTag();
                // Only a null tag (before any status is set) or TOAST allows a tap to load;
                // LOADING, NODATA and NOMORE ignore the tap.
                if ((state == null || state == LoadMoreState.TOAST) && !mLoading) {
                    load();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is read from the tag the adapter stores under absadapter_id, not
                // looked up by position.
                KVItem<String> history = (KVItem<String>) view.getTag(R.id.absadapter_id);
                String content = history.getValue();
                String[] strings = content.split("::");
                // Rows with fewer than three parts do nothing when tapped. Type "文章" opens a news
                // page and any other type opens a video, each using the third part as the id.
                if (strings.length > 2) {
                    String type = strings[0];
                    if ("文章".equals(type)) {
                        Navigator.openNews(HistoryActivity.this, strings[2]);
                    } else {
                        Navigator.openVideo(HistoryActivity.this, strings[2]);
                    }
                }
            }
        });
        load();
    }

    /**
     * KVManager is queried synchronously, and mLoading is reset in both result branches before
     * returning.
     */
    private void load() {
        if (!mLoading) {
            mLoading = true;
            setStatus(LoadMoreState.LOADING);
            SqlBuilder sqlBuilder = new SqlBuilder();
            // The first page is anchored at the current time. Later pages are anchored at the
            // createtime of the last row already loaded, so the offset stays 0; the flag given to
            // whereCreateTime differs between the two cases.
            if (mHistorys.isEmpty()) {
                sqlBuilder.whereCreateTime(Long.toString(System.currentTimeMillis()), true).orderBy(2, new String[]{"createtime"}).limitOffset(0, 20);
            } else {
                KVItem<String> last = mHistorys.get(mHistorys.size() - 1);
                sqlBuilder.whereCreateTime(Long.toString(last.getCreateTime()), false).orderBy(2, new String[]{"createtime"}).limitOffset(0, 20);
            }
            List<KVItem<String>> array = KVManager.getInstance().query("read_history", sqlBuilder);
            // An empty result ends paging: NODATA when nothing has been loaded yet, NOMORE
            // otherwise. Both states make the footer ignore taps.
            if (array.isEmpty()) {
                if (mHistorys.isEmpty()) {
                    setStatus(LoadMoreState.NODATA);
                } else {
                    setStatus(LoadMoreState.NOMORE);
                }
                mLoading = false;
            } else {
                mHistorys.addAll(array);
                mAdapter.notifyDataSetChanged();
                // TOAST marks the footer as tappable for the next page.
                setStatus(LoadMoreState.TOAST);
                mLoading = false;
            }
        }
    }

    /**
     * The state is stored as the footer's tag, which the footer's click handler reads back; the
     * spinner icon shows only for LOADING and is hidden for the other three states.
     */
    public void setStatus(LoadMoreState state) {
        mLoadBtn.setTag(state);
        TextView status = (TextView) mLoadBtn.findViewById(R.id.loadmore);
        View icon = mLoadBtn.findViewById(R.id.loadicon);
        status.setText(state.getText());
        if (state == LoadMoreState.LOADING) {
            icon.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {
            icon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {
            icon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.TOAST) {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes an open confirm dialog so it does not outlive the activity.
        dismiss();
    }

    private void dismiss() {
        if (mClearDialog != null) {
            mClearDialog.dismiss();
            mClearDialog = null;
        }
    }
}
