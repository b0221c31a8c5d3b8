/*
 * Lists the user's saved articles and videos. They are fetched in pages of 20 from
 * news/getMyFavoriteList and appended to mNews, which backs the list adapter. A footer view
 * doubles as the load-more button: its tag holds the current LoadMoreState and decides whether a
 * tap starts another load, while mLoading keeps a second request from starting. In edit mode, item
 * taps go through EditModeClickListener, which reports selections back to this activity as a
 * SelectionListener, so the ids collect in mNids. Delete sends those ids to news/deleteFavorite
 * and, on success, leaves edit mode and removes the items from mNews.
 */
package com.obvovik.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.app.listener.SelectionListener;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.date.DateUtil;
import com.brivonia.constant.OrderType;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.view.LoadMoreState;
import com.brivonia.app.util.ToastUtil;
import com.obvovik.news.libs.view.SelectTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class Collect2Activity extends BaseActionBarActivity implements View.OnClickListener, SelectionListener<String> {

    /**
     * Opaque ARGB backgrounds for selected and unselected rows in edit mode.
     */
    private static final int SELECT = 0xFFFFDA44;
    private static final int UNSELECT = 0xFFFFFFFF;

    /**
     * Ids picked in edit mode; the SelectionListener methods fill and empty it, and every
     * setEditMode call clears it.
     */
    private List<String> mNids = new ArrayList<>();
    private SelectTextView mEditor;
    private View mDelete = null;
    /**
     * True from the start of a delete request until its onFinish, so further taps on delete are
     * ignored meanwhile.
     */
    private boolean mDeleting = false;
    private ProgressDialog mDeleteDialog = null;
    /**
     * Handed to the adapter and changed in place by the load and delete callbacks, which then call
     * notifyDataSetChanged.
     */
    private List<CollectItem> mNews = new ArrayList<>();
    private AbsAdapter mAdapter;
    private View mLoadBtn;
    /**
     * Set when a list request is sent and cleared only in that request's onFinish callback.
     */
    private boolean mLoading = false;
    private View mToaster;
    private ListView mListView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect2, true);
        setTitle("我的收藏");
        mDelete = findViewById(R.id.delete);
        mEditor = (SelectTextView) findViewById(R.id.editor);
        mToaster = findViewById(R.id.toaster);
        mListView = (ListView) findViewById(R.id.listview);

        mEditor.setSelectText(new String[]{"编辑", "完成"});
        mEditor.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);

        // The full-screen message retries from an empty list, but only when no load is running. A
        // disabled toaster, as left after an empty result, does not deliver this click.
        mToaster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mLoading) {
                    mNews.clear();
                    load(OrderType.before);
                }
            }
        });

        mLoadBtn = LayoutInflater.from(this).inflate(R.layout.listview_loadmore, null, false);
        int color = getResources().getColor(R.color.background);
        mLoadBtn.setBackgroundColor(color);
        mListView.setBackgroundColor(color);
        mListView.setDivider(null);
        mListView.setFooterDividersEnabled(false);
        mAdapter = new AbsAdapter<CollectItem>(this, mNews, R.layout.layout_collect2) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, CollectItem data, int position) {
                return bindItem(holder, data, position);
            }

            protected boolean bindItem(AbsAdapter.ViewHolder holder, CollectItem item, int position) {
                TextView source = holder.findTextView(R.id.source);
                TextView title = holder.findTextView(R.id.title);
                source.setVisibility(View.VISIBLE);
                // Type "1" is shown as an article and every other value as a video.
                source.setText("1".equals(item.getType()) ? "文章" : "视频");
                title.setVisibility(View.VISIBLE);
                title.setText(item.getTitle());
                holder.setTextById(R.id.time, DateUtil.format("yyyy-MM-dd", item.getTime()));
                View itemView = holder.getItemView();
                // This id tag is what EditModeClickListener hands to onItemSelected and
                // onItemDeselected.
                itemView.setTag(R.id.adapter_view_id, item.getId());

                itemView.setOnClickListener(new EditModeClickListener(mEditor));
                // In edit mode the row first drops any selection left over from a recycled view,
                // then takes its state and colour from isItemSelected on the activity. Outside
                // edit mode it gets the unselected colour.
                if (mEditor.isSelected()) {
                    itemView.setSelected(false);
                    Context context = itemView.getContext();
                    if (context instanceof SelectionListener) {
                        boolean select = ((SelectionListener) context).isItemSelected(item.getId());
                        itemView.setSelected(select);
                        itemView.setBackgroundColor(select ? SELECT : UNSELECT);
                    }
                } else {
                    itemView.setBackgroundColor(UNSELECT);
                }
                // The last row hides its bottom divider.
                if (position + 1 == mNews.size()) {
                    holder.findView(R.id.divider).setVisibility(View.GONE);
                }
                return false;
            }
        };
        mListView.setAdapter(mAdapter);
        // The footer stays below all rows, so tapping it is how further pages are requested.
        mListView.addFooterView(mLoadBtn);

        mLoadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LoadMoreState state = (LoadMoreState) view.getTag();
                // Taps start a load only in the TOAST state or before any state is set; LOADING,
                // NOMORE and NODATA ignore them, and so does a running load.
                if ((state == null || state == LoadMoreState.TOAST)
                        && !Collect2Activity.this.mLoading) {
                    load(OrderType.before);
                }
            }
        });
        // The first page is requested as soon as the screen is built.
        load(OrderType.before);
    }

    /**
     * The state is stored as the footer's tag, which the footer's click listener reads; only
     * LOADING shows the icon.
     */
    public void setStatus(LoadMoreState status) {
        mLoadBtn.setTag(status);
        TextView view = (TextView) mLoadBtn.findViewById(R.id.loadmore);
        View icon = mLoadBtn.findViewById(R.id.loadicon);
        view.setText(status.getText());
        if (status == LoadMoreState.LOADING) {
            icon.setVisibility(View.VISIBLE);
        } else if (status == LoadMoreState.NODATA) {
            icon.setVisibility(View.GONE);
        } else if (status == LoadMoreState.NOMORE) {
            icon.setVisibility(View.GONE);
        } else if (status == LoadMoreState.TOAST) {
            icon.setVisibility(View.GONE);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void load(final OrderType direction) {
        // A call during a running load only redraws the footer as LOADING and sends nothing.
        if (mLoading) {
            setStatus(LoadMoreState.LOADING);
        } else {
            setStatus(LoadMoreState.LOADING);
            mLoading = true;
            HttpClient.post(getApi(), getRequestParams(direction), new
                    ResponseCallback() {
                        public void onSuccess(JSONArray response) {
                            // Responses that arrive after the activity is destroyed are dropped
                            // without touching views.
                            if (!StatusBarUtil.isActivityDestroyed(Collect2Activity.this)) {
                                List<CollectItem> items = new ArrayList();
                                // Each array element becomes one CollectItem; optJSONObject yields
                                // null for elements that are not objects.
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject obj = response.optJSONObject(i);
                                    CollectItem item = new CollectItem(obj);
                                    items.add(item);
                                }
                                // An empty page ends paging by switching the footer to NOMORE,
                                // which the footer listener ignores. A non-empty page is appended,
                                // and the footer goes back to TOAST for the next tap.
                                if (items.isEmpty()) {
                                    if (mAdapter != null) {
                                        setStatus(LoadMoreState.NOMORE.withText("没有更多收藏了"));
                                    }
                                } else {
                                    mNews.addAll(items);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                        setStatus(LoadMoreState.TOAST);
                                    }
                                }
                                if (mToaster != null) {
                                    // If the list is still empty after this response, the toaster
                                    // is shown and disabled, so it cannot be tapped to reload.
                                    if (mNews.isEmpty()) {
                                        mToaster.setEnabled(false);
                                        mToaster.setVisibility(View.VISIBLE);
                                    } else {
                                        mToaster.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (!StatusBarUtil.isActivityDestroyed(Collect2Activity.this) && mToaster != null) {
                                // A failed load puts the footer back to TOAST so it can be tapped
                                // again. With nothing loaded yet, the toaster's first child text
                                // shows the failure icon above a retry message.
                                setStatus(LoadMoreState.TOAST);
                                if (mNews.isEmpty()) {
                                    TextView textView = (TextView) ((ViewGroup) mToaster).getChildAt(0);
                                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_load_fail);
                                    // setCompoundDrawables needs explicit bounds, here the
                                    // drawable's intrinsic size.
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    textView.setCompoundDrawables(null, drawable, null, null);
                                    textView.setText("加载失败了,点击重试...");
                                    mToaster.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Clearing the flag here lets the footer and toaster start loads
                            // again.
                            mLoading = false;
                        }
                    });
        }
    }

    protected String getApi() {
        return "news/getMyFavoriteList";
    }

    /**
     * Paging parameters: ordertype comes from the OrderType, timepoint is derived by ReadRecord
     * from the current list, and the page size is 20.
     */
    protected RequestParams getRequestParams(OrderType direction) {
        RequestParams params = new RequestParams();
        params.put("ordertype", direction.toString());
        params.put("timepoint", ReadRecord.getItemCursor(direction, mNews));
        params.put("size", 20);
        return params;
    }

    /**
     * Finish closes the screen, the editor toggles edit mode from its own selected state, and
     * delete works on the current picks.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.finish) {
            finish();
        } else if (view.getId() == R.id.editor) {
            boolean selected = view.isSelected();
            setEditMode(!selected);
        } else if (view.getId() == R.id.delete) {
            // Delete gets a copy because the success path calls setEditMode(false), which clears
            // mNids before onDeleted reads the list.
            ArrayList<String> list = new ArrayList<>(mNids);
            delete(list);
        }
    }

    /**
     * The editor's selected flag is the edit-mode flag that row binding and EditModeClickListener
     * read; entering or leaving edit mode drops all picks and redraws the rows.
     */
    public void setEditMode(boolean edit) {
        mEditor.setSelected(edit);
        mDelete.setVisibility(edit ? View.VISIBLE : View.GONE);
        mNids.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void delete(final List<String> nids) {
        // With no ids it only prompts; while a delete is running, further calls do nothing.
        if (nids.isEmpty()) {
            ToastUtil.showCenter("请选择您要删除的内容");
        } else if (!mDeleting) {
            // The dialog cannot be cancelled, so it stays up until onFinish dismisses it.
            mDeleteDialog = ProgressDialog.show(this, "", "删除中...", false, false);
            mDeleting = true;
            // Joins the ids with commas and then drops the trailing one: ids 12 and 15 build
            // "12,15," and are sent as "12,15". The empty check above keeps deleteCharAt from
            // getting index -1.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < nids.size(); i++) {
                builder.append(nids.get(i));
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            RequestParams params = new RequestParams();
            params.put("nids", builder.toString());
            HttpClient.post("news/deleteFavorite", params, new ResponseCallback() {
                @Override
                public void onSuccess(JSONArray response) {
                    if (!StatusBarUtil.isActivityDestroyed(Collect2Activity.this)) {
                        // Edit mode is left before the local list is updated; the removed ids come
                        // from the copy passed in.
                        setEditMode(false);
                        onDeleted(nids);
                    }
                }

                @Override
                public void onFinish() {
                    mDeleting = false;
                    if (mDeleteDialog != null) {
                        mDeleteDialog.dismiss();
                        mDeleteDialog = null;
                    }
                }
            });
        }
    }

    public void onDeleted(List<String> nids) {
        if (nids != null && !nids.isEmpty()) {
            // The iterator's remove is used so items can be dropped during the scan without a
            // ConcurrentModificationException.
            Iterator<CollectItem> iterator = mNews.iterator();
            while (iterator.hasNext()) {
                CollectItem item = iterator.next();
                if (nids.contains(item.getId())) {
                    iterator.remove();
                }
            }
            // Deleting the last item shows the disabled toaster, the same as an empty load does.
            if (mToaster != null) {
                if (mNews.isEmpty()) {
                    mToaster.setEnabled(false);
                    mToaster.setVisibility(View.VISIBLE);
                } else {
                    mToaster.setVisibility(View.GONE);
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemDeselected(String nid) {
        mNids.remove(nid);
    }

    @Override
    public void onItemSelected(String nid) {
        mNids.add(nid);
    }

    @Override
    public boolean isItemSelected(String nid) {
        return mNids.contains(nid);
    }


    /**
     * Static, so it holds no reference to the activity. It reaches the selection through the
     * view's context, which is used only if it implements SelectionListener. Outside edit mode, a tap
     * opens the item stored under absadapter_id.
     */
    private static class EditModeClickListener implements View.OnClickListener {

        /**
         * The edit-mode toggle; its selected state decides whether a tap selects a row or opens
         * it.
         */
        private final SelectTextView editor;

        public EditModeClickListener(SelectTextView editor) {
            this.editor = editor;
        }

        @Override
        public void onClick(View view) {
            // In edit mode a tap flips the row's selected flag and background and reports its id
            // tag as selected or deselected.
            if (editor.isSelected()) {
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                view.setBackgroundColor(selected ? SELECT : UNSELECT);
                Context context = view.getContext();
                if (context instanceof SelectionListener) {
                    if (selected) {
                        ((SelectionListener) context).onItemSelected(view.getTag(
                                R.id.adapter_view_id));
                    } else {
                        ((SelectionListener) context).onItemDeselected(view.getTag(
                                R.id.adapter_view_id));
                    }
                }
            } else {
                // Outside edit mode the row's CollectItem is read from the absadapter_id tag and
                // opened through Navigator.
                CollectItem tag = (CollectItem) view.getTag(R.id.absadapter_id);
                Navigator.openNewsDetail(view.getContext(), tag);
            }
        }
    }
}
