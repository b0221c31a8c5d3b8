/*
 * Base RecyclerView adapter that adds one extra row to a subclass's items: a placeholder when the
 * list is empty, otherwise a trailing footer. Creating and binding go through createHolder and
 * bindViewHolder. These route each view type either to the subclass's abstract item hooks or to
 * the header and footer hooks. A click on the placeholder's click view calls the refresh listener,
 * and a click on the footer's calls the load-more listener. A LoadMoreHelper is told each bound
 * position, and its load-more callback is passed on to that same listener.
 */
package com.obvovik.news.news.adapter.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.obvovik.news.libs.adapter.LoadMoreHelper;
import com.obvovik.news.libs.adapter.LoadMoreHelper.OnLoadMoreListener;
import com.obvovik.news.libs.view.LoadMoreState;

public abstract class BaseAdapter<T extends ViewHolder> extends RecyclerView.Adapter implements OnClickListener, LoadMoreHelper.OnLoadMoreListener, LoadMoreHelper.ItemCounter {

	private LayoutInflater inflater = null;
	private OnLoadMoreListener loadMoreListener = null;
	private OnRefreshListener refreshListener = null;
	private LoadMoreHelper loadMoreHelper;
	private OnClickListener clickListener;
	private LoadMoreState state = LoadMoreState.LOADING;
	private T footerHolder = null;
	private boolean enabled = false;

	/**
	 * The helper counts items through this adapter and reports load-more back to it, so the
	 * adapter is both its counter and its listener.
	 */
	public BaseAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		loadMoreHelper = new LoadMoreHelper(this);
		loadMoreHelper.setListener(this);
	}

	@Override
	public final int getItemCount() {
		// The extra row is always added. With getCount 3 there are 4 rows: rows 0 to 2 are items
		// and row 3 is the footer. With getCount 0 the single row is the placeholder.
		return getCount() + 1;
	}

	// -1 is the placeholder shown for an empty list, -2 the trailing footer
	@Override
	public final int getItemViewType(int position) {
		int count = getCount();
		if (count == 0) return -1;
		if (position == count)
			return -2;
		return getItemType(position);
	}

	public final T createHolder(ViewGroup parent, int viewType) {
		T viewHolder;
		if (viewType == -1) {
			viewHolder = createHeaderViewHolder(parent);
			View view = viewHolder.getClickView();
			if (view != null)
				view.setOnClickListener(new HeaderClickListener());
		} else if (viewType == -2) {
			viewHolder = createFooterViewHolder(parent);
			View view = viewHolder.getClickView();
			if (view != null)
				view.setOnClickListener(new FooterClickListener());
			// The most recently created footer holder is kept so callers can reach it through
			// getFooterHolder; it stays null until a footer is first created.
			footerHolder = viewHolder;
		} else {
			viewHolder = createItemViewHolder(parent, viewType);
		}
		return viewHolder;
	}

	public final void bindViewHolder(T holder, int position) {
		// Every bind is reported to the helper before the row is bound, including the placeholder
		// and the footer.
		loadMoreHelper.onPositionChanged(position);
		int viewType = getItemViewType(position);
		if (viewType == -1) {
			bindHeaderViewHolder(holder, position);
		} else if (viewType == -2) {
			bindFooterViewHolder(holder, position);
		} else {
			bindItemViewHolder(holder, position);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only returns holders made by createHolder.
		bindViewHolder((T) holder, position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	protected void bindHeaderViewHolder(T holder, int position) {

	}

	protected void bindFooterViewHolder(T holder, int position) {

	}

	public T getFooterHolder() {
		return footerHolder;
	}

	public void setAutoLoad(boolean isEnabled) {
		loadMoreHelper.setEnabled(isEnabled);
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		if (this.clickListener != null)
			clickListener.onClick(v);
	}

	@Override
	public void onLoadMore() {
		if (loadMoreListener != null)
			loadMoreListener.onLoadMore();
	}

	public LoadMoreState getState() {
		return state;
	}

	public void setState(LoadMoreState state) {
		this.state = state;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled(){
		return this.enabled;
	}

	public abstract int getItemType(int position);

	protected abstract T createHeaderViewHolder(ViewGroup parent);

	public abstract T createItemViewHolder(ViewGroup parent, int viewType);

	public abstract void bindItemViewHolder(T holder, int position);

	protected abstract T createFooterViewHolder(ViewGroup parent);

	@Override
	public abstract int getCount();

	private class HeaderClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (refreshListener != null)
				refreshListener.onRefresh();
		}

	}

	private class FooterClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (loadMoreListener != null)
				loadMoreListener.onLoadMore();
		}

	}

}
