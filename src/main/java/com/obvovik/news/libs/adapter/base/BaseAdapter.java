/*
 * Extends RecyclerView.Adapter with one extra row after the data: an empty-state view when
 * getCount is 0, otherwise a load-more footer at position getCount. Subclasses supply the count,
 * the data view types and the holders. This class maps positions to the reserved types -1 (empty)
 * and -2 (footer), and routes creation and binding to the matching abstract or hook method. Every
 * bind reports its position to a LoadMoreHelper, whose load-more callback is forwarded to the
 * registered OnLoadMoreListener. Footer taps trigger a load at most once per second, and
 * empty-view taps go to the OnRetryListener.
 */
package com.obvovik.news.libs.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovik.news.libs.adapter.LoadMoreHelper;
import com.obvovik.news.libs.adapter.OnLoadMoreListener;
import com.obvovik.news.libs.adapter.OnRetryListener;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.Calendar;

public abstract class BaseAdapter<T extends BaseViewHolder> extends RecyclerView.Adapter
        implements View.OnClickListener, LoadMoreHelper.ItemCounter, LoadMoreHelper.OnLoadMoreListener {
    private LayoutInflater inflater;
    /**
     * Constructed with this adapter as its item counter, and given this adapter as its load-more
     * callback in the constructor.
     */
    private LoadMoreHelper helper;

    private View.OnClickListener clickListener = null;
    private OnLoadMoreListener loadMoreListener = null;
    private OnRetryListener retryListener = null;

    /**
     * Starts as LOADING and changes only through setLoadState.
     */
    private LoadMoreState loadState = LoadMoreState.LOADING;

    /**
     * Holds the most recently created footer holder; it is null until the footer row is first
     * created.
     */
    private T loadMoreViewHolder = null;

    private boolean loading = false;

    public BaseAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.helper = new LoadMoreHelper(this);
        helper.setListener(this);
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
    }

    public abstract int getDataViewType(int position);

    public abstract void bindItem(T viewHolder, int position);

    public abstract T createItemViewHolder(ViewGroup parent, int viewType);

    protected void bindEmptyViewHolder(T viewHolder, int position) {

    }

    protected void bindLoadMoreViewHolder(T viewHolder, int position) {
    }

    /**
     * Unchecked cast that relies on every holder coming from createTypedViewHolder, which returns
     * T.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((T) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypedViewHolder(parent, viewType);
    }

    protected abstract T createLoadMoreViewHolder(ViewGroup parent);

    protected abstract T createEmptyViewHolder(ViewGroup parent);

    public void setLoadState(LoadMoreState loadState) {
        this.loadState = loadState;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public abstract int getCount();

    // One extra row for the empty view or the load-more footer
    @Override
    public final int getItemCount() {
        // With 3 items this gives 4 rows, the last being the footer; with 0 items it gives 1 row,
        // the empty view.
        return getCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: with 3 items, positions 0 to 2 get getDataViewType and position 3 gets -2; with
        // 0 items, position 0 gets -1. Subclass view types must avoid -1 and -2.
        int count = getCount();
        if (count == 0)
            return -1;
        else
            return ((position == count) ? -2 : getDataViewType(position));
    }

    public final T createTypedViewHolder(ViewGroup parent, int viewType) {
        T viewHolder = null;
        if (viewType == -1) {
            viewHolder = createEmptyViewHolder(parent);
            View v = viewHolder.getView();
            // Set after the subclass built the holder, so this replaces any click listener the
            // subclass put on the root view.
            if (v != null)
                v.setOnClickListener(new RetryClickListener());
        } else if (viewType == -2) {
            viewHolder = createLoadMoreViewHolder(parent);
            View v = viewHolder.getView();
            if (v != null)
                v.setOnClickListener(new LoadMoreClickListener());
            // Kept so that subclasses can reach the footer through getLoadMoreViewHolder, for
            // example to show a new load state.
            loadMoreViewHolder = viewHolder;
        } else {
            viewHolder = createItemViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    public final void bindViewHolder(T viewHolder, int position) {
        // Every bind, including those for the empty and footer rows, reports the position to the
        // helper first.
        helper.onPositionChanged(position);
        int dataViewType = getItemViewType(position);
        if (dataViewType == -1) {
            bindEmptyViewHolder(viewHolder, position);
        } else if (dataViewType == -2) {
            bindLoadMoreViewHolder(viewHolder, position);
        } else {
            bindItem(viewHolder, position);
        }
    }

    public T getLoadMoreViewHolder() {
        return loadMoreViewHolder;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        helper.setEnabled(loading);
    }

    private class LoadMoreClickListener implements View.OnClickListener {
        /**
         * Starts at 0, so the first click always passes the one-second check.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            if (loadMoreListener != null) {
                long now = Calendar.getInstance().getTimeInMillis();
                long delta = now - lastClickTime;
                // Example: after a click at t ms, a click at t+600 ms is ignored, while one at
                // t+1500 ms fires and becomes the new reference time; a gap of exactly 1000 ms is
                // also ignored.
                if (delta > 1000) {
                    lastClickTime = now;
                    // A footer tap fires both callbacks, whereas the helper's path through
                    // onLoadMore below calls only onLoadMore.
                    loadMoreListener.onLoadMore();
                    loadMoreListener.onLoadTriggered();
                }
            }
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void onLoadMore() {
        // Callback registered with the helper in the constructor; it does nothing when no listener
        // is set.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

    public void setRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }
}
