/*
 * Adapts a list of News to RecyclerView rows through BaseAdapter, choosing one of three row
 * layouts by how many images an item has. The header and footer rows both use the load-more layout
 * and the same binding, which shows the current LoadMoreState text and a spinner only while
 * loading. The state row bound last is remembered so setLoadState can repaint it directly. Item
 * rows open NewsDetailActivity for their News when tapped.
 */
package com.obvovik.news.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovik.news.R;
import com.obvovik.news.libs.model.Image;
import com.obvovik.news.libs.view.LoadMoreState;
import com.obvovik.news.model.News;
import com.obvovik.news.news.NewsDetailActivity;
import com.obvovik.news.news.adapter.base.BaseAdapter;
import com.obvovik.news.news.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows picked by image count (layout_adapter_news_1/2/3), with the load state shown in the
 * placeholder and footer rows.
 */
public class NewsAdapter extends BaseAdapter<ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied, so its later changes show through
     * getCount and binding.
     */
    private final List<News> news;
    /**
     * The header or footer holder bound last; null until one is bound.
     */
    private ViewHolder stateHolder;

    public NewsAdapter(Context context, List<News> news) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.news = news;
    }

    /** Shows the state on the bound placeholder or footer row (a notify here may come during a layout). */
    public void setLoadState(LoadMoreState state) {
        setState(state);
        if (stateHolder != null) {
            // The position is ignored by bindFooterViewHolder, so getCount() here is only a filler
            // value.
            bindFooterViewHolder(stateHolder, getCount());
        }
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public int getItemType(int position) {
        // Clamps the image count to 1..3: for example 0 images gives type 1, 2 gives type 2, and 5
        // gives type 3.
        return Math.max(1, Math.min(3, news.get(position).getImages().size()));
    }

    @Override
    protected ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.listview_loadmore, parent, false));
    }

    @Override
    protected ViewHolder createFooterViewHolder(ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.listview_loadmore, parent, false));
    }

    @Override
    protected void bindHeaderViewHolder(ViewHolder holder, int position) {
        // Shares the footer binding, so both rows show one state and either can become
        // stateHolder.
        bindFooterViewHolder(holder, position);
    }

    @Override
    protected void bindFooterViewHolder(ViewHolder holder, int position) {
        stateHolder = holder;
        ((TextView) holder.itemView.findViewById(R.id.loadmore)).setText(getState().getText());
        // The spinner shows only in LOADING; every other state hides it.
        holder.itemView.findViewById(R.id.loadicon).setVisibility(getState() == LoadMoreState.LOADING ? View.VISIBLE : View.GONE);
    }

    @Override
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 get their own layouts; any other type, including 3, falls to
        // layout_adapter_news_3.
        int layout = viewType == 1 ? R.layout.layout_adapter_news_1
                : viewType == 2 ? R.layout.layout_adapter_news_2 : R.layout.layout_adapter_news_3;
        NewsViewHolder holder = new NewsViewHolder(inflater.inflate(layout, parent, false));
        holder.setInflater(inflater);
        // The inflater is needed later, when bind inflates tag views; prepare looks up the child
        // views once for each holder instead of on every bind.
        holder.prepare();
        // A tap opens the article, as the related rows of NewsDetailActivity do.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is made once per holder, so it reads the News that
                // NewsViewHolder.bind stored under adapter_id, which is always the item bound now.
                News item = (News) v.getTag(R.id.adapter_id);
                // List is not a Serializable type, so the images are copied into an ArrayList to
                // pick the Serializable putExtra overload.
                v.getContext().startActivity(new Intent(v.getContext(), NewsDetailActivity.class).putExtra("id", item.getId())
                        .putExtra("previews", new ArrayList<Image>(item.getImages())));
            }
        });
        return holder;
    }

    /**
     * The cast holds because createItemViewHolder only builds NewsViewHolder rows.
     */
    @Override
    public void bindItemViewHolder(ViewHolder holder, int position) {
        ((NewsViewHolder) holder).bind(news.get(position));
    }
}
