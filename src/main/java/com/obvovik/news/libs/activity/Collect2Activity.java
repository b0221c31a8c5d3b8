/*
 * Shows the user's saved favorites as a paged list loaded from the server, and lets them pick rows
 * and delete them with one request. onCreate wires the views, the adapter and the load-more
 * footer, then calls loadList, which posts a signed request; its callback appends the page, sets
 * the footer state and shows or hides the empty view. The loading flag keeps only one list request
 * in flight. The editor view's selected state is the edit-mode switch: a row click either toggles
 * that row's selection through this activity's SelectionListener methods, or opens the detail
 * page. A delete sends the selected ids joined by commas, and on success leaves edit mode and
 * removes those rows locally.
 */
package com.obvovik.news.libs.activity;

import static com.obvovik.news.libs.view.LoadMoreState.LOADING;
import static com.obvovik.news.libs.view.LoadMoreState.NODATA;
import static com.obvovik.news.libs.view.LoadMoreState.NOMORE;
import static com.obvovik.news.libs.view.LoadMoreState.TOAST;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.app.listener.SelectionListener;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.constant.OrderType;
import com.brivonia.date.DateUtil;
import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.view.LoadMoreState;
import com.obvovik.news.libs.view.SelectTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collect2Activity extends BaseActivity implements View.OnClickListener, SelectionListener<String> {

    private SelectTextView editView;
    private ListView listView;

    private View loadMoreView;
    private View emptyView;

    private AbsAdapter adapter;
    /**
     * Ids picked in edit mode. They are cleared whenever edit mode is switched, and bindView reads
     * them so highlights survive row recycling.
     */
    private List<String> selectedIds = new ArrayList<String>();

    private View deleteView = null;

    /**
     * Set while a delete request is in flight, so a second tap on delete starts nothing; it is
     * reset in the delete callback's onFinished.
     */
    private boolean deleting = false;
    private ProgressDialog progressDialog = null;

    /**
     * Backing list shared with the adapter. Pages are appended and deletions removed in place, so
     * each change must be followed by notifyDataSetChanged.
     */
    private List<CollectItem> items = new ArrayList<CollectItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFlagged(R.layout.activity_collect2, true);
        setActionBarTitle("我的收藏");

        deleteView = findViewById(R.id.delete);
        editView = (SelectTextView) findViewById(R.id.editor);
        emptyView = findViewById(R.id.toaster);
        listView = (ListView) findViewById(R.id.listview);

        editView.setSelectText(new String[]{"编辑", "完成"});

        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);

        // Tapping the empty view starts over: items is cleared first, so the request is built from
        // an empty list, just like the first load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    items.clear();
                    loadList(OrderType.before);
                }
            }
        });

        loadMoreView = LayoutInflater.from(this).inflate(R.layout.listview_loadmore,
                null, false);
        int background = getResources().getColor(R.color.background);
        loadMoreView.setBackgroundColor(background);
        listView.setBackgroundColor(background);
        listView.setDivider(null);
        listView.setFooterDividersEnabled(false);
        adapter = new AbsAdapter<CollectItem>(this, items, R.layout.layout_collect2) {

            @Override
            protected boolean onItemAdapter(ViewHolder holder, CollectItem item, int position) {
                return bindView(holder, item, position);
            }

            // Fills one row from its item. The divider is hidden only for the last row: with 3
            // items, position 2 gives 2 + 1 == 3, so it is hidden, while positions 0 and 1 show
            // it.
            protected boolean bindView(ViewHolder holder, CollectItem item, int position) {

                TextView source = holder.findTextView(R.id.source);
                TextView title = holder.findTextView(R.id.title);

                source.setVisibility(View.VISIBLE);
                source.setText("1".equals(item.getType()) ? "文章" : "视频");
                title.setVisibility(View.VISIBLE);
                title.setText(item.getTitle());
                // Only the date part of the time is shown, as year-month-day.
                holder.setTextById(R.id.time, DateUtil.format("yyyy-MM-dd", item.getTime()));

                View itemView = holder.getItemView();
                // The row keeps its item id as a tag, so ItemClickListener can pass it to the
                // selection callbacks.
                itemView.setTag(R.id.adapter_view_id, item.getId());
                itemView.setOnClickListener(new ItemClickListener(editView));
                // In edit mode the highlight is recomputed from selectedIds, because a recycled
                // row view may still carry another item's selected state. Outside edit mode every
                // row is plain white.
                if (editView.isSelected()) {
                    itemView.setSelected(false);
                    Context context = itemView.getContext();
                    if (context instanceof SelectionListener) {
                        boolean selected = ((SelectionListener) context).isItemSelected(item.getId());
                        itemView.setSelected(selected);
                        itemView.setBackgroundColor(selected ? -9660 : Color.WHITE);
                    }
                } else {
                    itemView.setBackgroundColor(Color.WHITE);
                }

                // 最后一条的分割线隐藏掉; a reused row shows it again
                holder.findView(R.id.divider).setVisibility(position + 1 == items.size() ? View.GONE : View.VISIBLE);

                return false;
            }
        };

        listView.setAdapter(adapter);
        // The footer is the load-more control; its click behavior depends on the state stored in
        // its tag.
        listView.addFooterView(loadMoreView);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. 如果为点击TOAST则重新加载
                // 2. 如果为NOMORE则目前不需要做处理
                LoadMoreState state = (LoadMoreState) v.getTag();
                // A null tag means no state has been set yet. The loading check stops a tap from
                // queuing a second request.
                if ((state == null || state == TOAST) && !loading) {
                    loadList(OrderType.before);
                }
            }
        });
        loadList(OrderType.before);
    }

    /**
     * The state is kept as the footer's tag so the footer click handler can decide whether to
     * retry. Only LOADING shows the spinner; every other state hides it.
     */
    public void updateLoadMoreView(LoadMoreState state) {
        loadMoreView.setTag(state); // 更新状态
        TextView textView = (TextView) loadMoreView.findViewById(R.id.loadmore);
        View loadingView = loadMoreView.findViewById(R.id.loadicon);
        textView.setText(state.getText());
        if (state == LOADING) { // 显示加载中
            loadingView.setVisibility(View.VISIBLE);
        } else if (state == NODATA) { // 暂无数据
            loadingView.setVisibility(View.GONE);
        } else if (state == NOMORE) { // 已经加载完毕
            loadingView.setVisibility(View.GONE);
        } else if (state == TOAST) { // 提示信息
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Guards against overlapping list requests. It is set before the request goes out and cleared
     * in the callback's onFinished.
     */
    private boolean loading = false;

    private void loadList(OrderType ordertype) {
        // A call during a pending request only shows the loading footer again and sends nothing.
        if (loading) {
            updateLoadMoreView(LOADING);
            return;
        }

        updateLoadMoreView(LOADING);
        loading = true;

        HttpClient.postSigned(getListPath(), buildParams(ordertype),
                new ResponseCallback() {
                    @Override
                    public void onDataArray(JSONArray data) {
                        // The response can arrive after the screen is gone, so all view work is
                        // skipped then.
                        if (StatusBarUtil.isActivityDestroyed(Collect2Activity.this)) {
                            return;
                        }

                        // This local list shadows the field. The page is parsed on its own first,
                        // so an empty page can be told apart before anything is appended.
                        List<CollectItem> items = new ArrayList<CollectItem>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            items.add(new CollectItem(item));
                        }

                        // An empty page marks the end, so the footer shows NOMORE with custom
                        // text. A non-empty page is appended and the footer is set to TOAST, which
                        // lets a footer tap fetch the next page.
                        if (items.isEmpty()) {
                            if (adapter != null) {
                                updateLoadMoreView(NOMORE.withText("没有更多收藏了"));
                            }
                        } else {
                            Collect2Activity.this.items.addAll(items);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                updateLoadMoreView(TOAST);
                            }
                        }
                        // The empty view follows the whole list, not the page. If the first page
                        // is empty, it is shown; if a later page is empty but rows are already
                        // held, it stays hidden.
                        if (emptyView != null) {
                            if (Collect2Activity.this.items.isEmpty()) {
                                emptyView.setEnabled(false);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if (StatusBarUtil.isActivityDestroyed(Collect2Activity.this)) {
                            return;
                        }

                        if (emptyView != null) {
                            // Setting the footer to TOAST lets a tap on the footer retry the load.
                            updateLoadMoreView(TOAST);
                            // Only when nothing has loaded does the empty view become a failure
                            // tip. Its first child is cast to TextView, and its top icon and text
                            // are replaced.
                            if (Collect2Activity.this.items.isEmpty()) {
                                TextView tipView = (TextView) ((ViewGroup) emptyView).getChildAt(0);
                                Drawable icon = getResources().getDrawable(R.mipmap.icon_load_fail);
                                icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                                        icon.getIntrinsicHeight());
                                tipView.setCompoundDrawables(null, icon, null, null);
                                tipView.setText("加载失败了,点击重试...");
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Clears the guard so the next footer or empty-view tap can load again.
                        loading = false;
                    }
                });
    }

    /**
     * The endpoint and the parameters are protected methods, so a subclass can point the same
     * screen at another list.
     */
    protected String getListPath() {
        return "news/getMyFavoriteList";
    }

    /**
     * Each page asks for 20 entries. The timepoint comes from ReadRecord, based on the direction
     * and the items already held.
     */
    protected RequestParams buildParams(OrderType ordertype) {
        RequestParams params = new RequestParams();
        params.putString("ordertype", ordertype.toString());
        params.putString("timepoint", ReadRecord.getItemCursor(ordertype, items));
        params.putObject("size", 20);
        return params;
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. For delete, selectedIds is copied, so the id list sent stays
        // fixed even though setEditMode(false) later clears the original.
        if (v.getId() == R.id.finish) {
            // 返回
            finish();

        } else if (v.getId() == R.id.editor) {
            // 编辑 or 完成
            setEditMode(!v.isSelected());

        } else if (v.getId() == R.id.delete) {
            // 删除所有已选
            deleteItems(new ArrayList<String>(selectedIds));
        }
    }

    /**
     * Entering or leaving edit mode always starts with no selection. The refresh makes each
     * visible row rebind its highlight.
     */
    public void setEditMode(boolean edit) {
        editView.setSelected(edit);
        deleteView.setVisibility(edit ? View.VISIBLE : View.GONE);
        selectedIds.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteItems(final List<String> ids) {
        if (ids.isEmpty()) {
            ToastUtil.showCenter("请选择您要删除的内容");
        } else {
            // While a delete is pending, further taps are ignored; the progress dialog cannot be
            // cancelled, so the user waits for the result.
            if (!deleting) {
                progressDialog = ProgressDialog.show(this, "", "删除中...", false, false);
                deleting = true;
                // The ids are joined with commas; for example, ["12", "34"] becomes "12,34".
                // deleteCharAt drops the trailing comma, and it cannot hit an empty builder
                // because an empty id list took the toast branch.
                StringBuilder sbuf = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    sbuf.append(ids.get(i)).append(",");
                }
                sbuf.deleteCharAt(sbuf.length() - 1); // 最后的一个","逗号
                RequestParams params = new RequestParams();
                params.putString("nids", sbuf.toString());
                HttpClient.postSigned("news/deleteFavorite", params, new ResponseCallback() {
                    @Override
                    public void onDataArray(JSONArray data) {
                        if (StatusBarUtil.isActivityDestroyed(Collect2Activity.this)) {
                            return;
                        }

                        // Edit mode is left first, which clears the selection; then the rows with
                        // the sent ids are removed locally, without reloading from the server.
                        setEditMode(false);
                        removeItems(ids);
                        // remove by id when delete success
                    }

                    @Override
                    public void onFinished() {
                        // Resets the guard and dismisses the dialog, so another delete can start.
                        deleting = false;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                });
            }
        }
    }

    /**
     * 删除若干条记录
     *
     * @param ids 要删除的记录id
     */
    public void removeItems(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            // 没有要删除的内容
            return;
        }

        // An explicit iterator is used because removing from items inside a for-each loop would
        // throw ConcurrentModificationException.
        for (Iterator<CollectItem> iterator = items.iterator(); iterator.hasNext(); ) {
            CollectItem item = iterator.next();
            if (ids.contains(item.getId())) {
                iterator.remove();
            }
        }
        // Same empty-view rule as after a load: shown only when no rows remain.
        if (emptyView != null) {
            if (items.isEmpty()) {
                emptyView.setEnabled(false);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds only the editor view, to read edit mode. It reaches the activity through the row's
     * context, so it keeps no reference to the activity itself.
     */
    private static class ItemClickListener implements View.OnClickListener {

        private final SelectTextView selectView;

        public ItemClickListener(SelectTextView selectView) {
            super();
            this.selectView = selectView;
        }

        @Override
        public void onClick(View v) {
            // In edit mode the new state is the opposite of the row's current selected flag, which
            // bindView kept in step with selectedIds.
            if (selectView.isSelected()) {
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                v.setBackgroundColor(selected ? -9660
                        : Color.WHITE);
                Context context = v.getContext();
                if (context instanceof SelectionListener) {
                    if (selected) {
                        ((SelectionListener<String>) context).onItemSelected((String) v.getTag(R.id.adapter_view_id));
                    } else {
                        ((SelectionListener<String>) context).onItemDeselected((String) v.getTag(R.id.adapter_view_id));
                    }
                }
            } else {
                // 启动详情页
                CollectItem item = (CollectItem) v.getTag(com.zentenix.absadapter.R.id.absadapter_id);
                // The item is read from the adapter's own tag key, not from the id tag that
                // bindView set.
                Navigator.openNewsDetail(v.getContext(), item);
            }
        }
    }

    @Override
    public void onItemDeselected(String data) {
        deselectId(data);
    }

    @Override
    public void onItemSelected(String data) {
        selectId(data);
    }

    @Override
    public boolean isItemSelected(String data) {
        return isIdSelected(data);
    }

    public void deselectId(String id) {
        // selectedIds is a list, so this removes only the first matching occurrence.
        selectedIds.remove(id);
    }

    public void selectId(String id) {
        selectedIds.add(id);
    }

    public boolean isIdSelected(String id) {
        return selectedIds.contains(id);
    }


}
