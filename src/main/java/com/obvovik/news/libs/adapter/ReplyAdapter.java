/*
 * Shows reply messages in a RecyclerView on top of BaseAdapter, which adds the empty-state and
 * load-more rows. Every data row uses view type 1 and a ReplyViewHolder built from the reply
 * layout. Binding passes the adapter's loading flag and the message at that position to the
 * holder. setLoadState pushes a new state into the footer holder that the base class remembers,
 * once that holder exists.
 */
package com.obvovik.news.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovik.news.libs.R;
import com.obvovik.news.libs.adapter.base.BaseAdapter;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;
import com.obvovik.news.libs.adapter.viewholder.ReplyViewHolder;
import com.obvovik.news.libs.model.ReplyMessage;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.List;

public class ReplyAdapter extends BaseAdapter<BaseViewHolder> {
    private List<ReplyMessage> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the caller's list reference, so getCount and bindItem read whatever the list holds at
     * that moment; a null list counts as zero items.
     */
    public ReplyAdapter(Context context, List<ReplyMessage> items) {
        super(context);
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected BaseViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.listview_empty, parent, false);
        view.setLayoutParams(new NewsLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(this);
        return new ToastViewHolder(view);
    }

    @Override
    protected BaseViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.listview_loadmore, parent, false);
        view.setOnClickListener(this);
        return new LoadMoreViewHolder(view);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            view = inflater.inflate(R.layout.layout_reply, parent, false);
        }
        view.setLayoutParams(new NewsLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ReplyViewHolder holder = new ReplyViewHolder(view);
        holder.setInflater(inflater);
        holder.setViewType(viewType);
        // findViews must run before the holder is bound, since bind writes into the views it looks
        // up.
        holder.findViews(view);
            view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void bindItem(BaseViewHolder viewHolder, int position) {
        viewHolder.setSelected(isLoading());
        viewHolder.bind(items.get(position));

    }

    @Override
    public void setLoadState(LoadMoreState loadState) {
        super.setLoadState(loadState);
        // The footer holder is null until the RecyclerView has created the load-more row, so a
        // state set before that is only stored in the base class.
        LoadMoreViewHolder holder = (LoadMoreViewHolder) getLoadMoreViewHolder();
        if (holder != null) {
            holder.bindLoadMoreState(loadState);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Always 1, the one type createItemViewHolder inflates a layout for; the base class reserves
     * -1 and -2 for its extra rows.
     */
    @Override
    public int getDataViewType(int position) {
        return 1;
    }

}
