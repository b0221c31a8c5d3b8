/*
 * Pages through the user's favourites with a cursor. load asks for 20 items older than those
 * already shown, appends them and updates a footer whose tag holds the LoadMoreState. The hosting
 * activity is cast to SelectionListener of String both when rows are drawn in edit mode and when
 * they are tapped. The activity pushes changes back in through setEditMode and onDeleted.
 */
package com.obvovik.news.fragment.collect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.app.listener.SelectionListener;
import com.brivonia.date.DateUtil;
import com.brivonia.constant.OrderType;
import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.R;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * One tab of the collections screen: the favourites of one type, 20 per page. In edit mode a tap
 * marks the row through the activity's SelectionListener instead of opening it.
 */
public abstract class EditableFragment extends Fragment {
    /**
     * Opaque ARGB row backgrounds, one for a selected row and one for an unselected row.
     */
    private static final int SELECT = 0xFFFFDA44;
    private static final int UNSELECT = 0xFFFFFFFF;

    private List<CollectItem> mItems = new ArrayList<>();
    private AbsAdapter<CollectItem> mAdapter;
    private View mLoadBtn;
    /**
     * Blocks overlapping requests. It is set in load and cleared only in the callback's onFinish.
     */
    private boolean mLoading = false;
    private boolean mEditMode = false;

    /**
     * The "type" sent with the list request: "1" articles, "2" videos.
     */
    protected abstract String getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setDivider(null);
        mAdapter = new AbsAdapter<CollectItem>(getActivity(), mItems, R.layout.layout_collect2) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, CollectItem item, int position) {
                holder.setTextById(R.id.source, "1".equals(item.getType()) ? "文章" : "视频");
                holder.setTextById(R.id.title, item.getTitle());
                holder.setTextById(R.id.time, DateUtil.format("yyyy-MM-dd", item.getTime()));
                // Selection shows only in edit mode. Outside it every row is drawn unselected,
                // even if the activity still holds selected ids.
                boolean selected = mEditMode && ((SelectionListener<String>) getActivity()).isItemSelected(item.getId());
                holder.getItemView().setBackgroundColor(selected ? SELECT : UNSELECT);
                return false;
            }
        };
        // The footer is added before setAdapter below. load and setStatus later change its text,
        // icon and tag.
        mLoadBtn = inflater.inflate(R.layout.listview_loadmore, listView, false);
        mLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reloads only in the TOAST state, which both a non-empty page and a failure
                // leave behind. During LOADING, NOMORE or NODATA the tap is ignored.
                if (v.getTag() == LoadMoreState.TOAST) {
                    load();
                }
            }
        });
        listView.addFooterView(mLoadBtn);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the tag the adapter stores on each row; rows without it
                // are ignored.
                CollectItem item = (CollectItem) view.getTag(R.id.absadapter_id);
                if (item == null) {
                    return;
                }
                if (mEditMode) {
                    SelectionListener<String> listener = (SelectionListener<String>) getActivity();
                    if (listener.isItemSelected(item.getId())) {
                        listener.onItemDeselected(item.getId());
                    } else {
                        listener.onItemSelected(item.getId());
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    Navigator.openNewsDetail(getActivity(), item);
                }
            }
        });
        // The first page is requested once the view is built, so mLoadBtn and mAdapter exist
        // before setStatus and the callback use them.
        load();
        return listView;
    }

    private void load() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        setStatus(LoadMoreState.LOADING);
        RequestParams params = new RequestParams();
        params.put("ordertype", OrderType.before.toString());
        // The cursor comes from the items already loaded, so each call continues after the last
        // page instead of fetching it again.
        params.put("timepoint", ReadRecord.getItemCursor(OrderType.before, mItems));
        params.put("size", 20);
        params.put("type", getType());
        HttpClient.request("news/getMyFavoriteList", params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                for (int i = 0; i < data.length(); i++) {
                    mItems.add(new CollectItem(data.optJSONObject(i)));
                }
                mAdapter.notifyDataSetChanged();
                // An empty page means the end: NODATA if nothing was ever loaded, NOMORE
                // otherwise. For example, a first page of 20 followed by an empty page gives
                // NOMORE. A non-empty page leaves TOAST, so the next tap loads again.
                if (data.length() == 0) {
                    setStatus(mItems.isEmpty() ? LoadMoreState.NODATA : LoadMoreState.NOMORE);
                } else {
                    setStatus(LoadMoreState.TOAST);
                }
            }

            @Override
            public void onFailure() {
                // A failed request leaves TOAST, so the user can retry with a tap.
                setStatus(LoadMoreState.TOAST);
            }

            @Override
            public void onFinish() {
                // ResponseCallback calls onFinish after both success and failure, which releases
                // this guard either way.
                mLoading = false;
            }
        });
    }

    private void setStatus(LoadMoreState state) {
        mLoadBtn.setTag(state);
        ((TextView) mLoadBtn.findViewById(R.id.loadmore)).setText(state.getText());
        mLoadBtn.findViewById(R.id.loadicon).setVisibility(state == LoadMoreState.LOADING ? View.VISIBLE : View.GONE);
    }

    public void setEditMode(boolean edit) {
        mEditMode = edit;
        // The adapter is null before onCreateView, so the mode can be set early and takes effect
        // when rows are first drawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the rows whose ids the server has just deleted.
     */
    public void onDeleted(List<String> nids) {
        // Iterator.remove avoids the ConcurrentModificationException that removing from mItems
        // inside a for-each loop would throw. Rows are matched by id.
        Iterator<CollectItem> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            if (nids.contains(iterator.next().getId())) {
                iterator.remove();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
