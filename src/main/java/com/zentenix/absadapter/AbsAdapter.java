/*
 * Base adapter for list and spinner widgets that holds a list of items and one or more layout
 * resources. getView inflates a layout only when no recycled view is passed, keeps a ViewHolder in
 * the view's tag, and hands holder, item and position to the subclass's onItemAdapter. Drop-down
 * views take the same path. Registered observers hear of changes only when the notify methods are
 * called.
 */
package com.zentenix.absadapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class AbsAdapter<T> implements ListAdapter, SpinnerAdapter {
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	private final Context mContext;
	/**
	 * Indexed by getItemViewType, and getView reads layResIds[type] directly, so there must be one
	 * entry for each type a subclass returns.
	 */
	private final int[] layResIds;
	/**
	 * May be null, and getCount then reports 0. The list is held by reference, so changes to it
	 * show up after notifyDataSetChanged.
	 */
	private List<T> dataModel;

	public AbsAdapter(Context context, List<T> data, int... layoutResId) {
		mContext = context;
		layResIds = layoutResId;
		dataModel=data;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	public Object getOptions(){
		return null;
	}

	/**
	 * Binds one item into the holder's views. Returning false also stores the item on the view
	 * under the absadapter_id tag key; returning true leaves that tag as it was.
	 */
	protected abstract boolean onItemAdapter(ViewHolder holder, T data, int position);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v;
		int type = getItemViewType(position);
		ViewHolder holder;
		// A recycled view already carries its ViewHolder in the plain tag, so that holder is
		// reused instead of a new one being built.
		if (convertView == null) {
			v = View.inflate(mContext, layResIds[type], null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		T itemData = dataModel.get(position);
		if(!onItemAdapter(holder, itemData, position)){
			v.setTag(R.id.absadapter_id, itemData);
		}
		return v;
	}
	@Override
	public final View getDropDownView(int position, View convertView,ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	@Override
	public int getCount() {
		return dataModel == null ? 0 : dataModel
				.size();
	}
	@Override
	public T getItem(int position) {
		return dataModel.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {

		private final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public View getItemView() {
			return itemView;
		}

		public void setTextById(int id, String text) {
			TextView v = (TextView) itemView.findViewById(id);
			v.setText(text);
		}

		public View findView(int id) {
			return itemView.findViewById(id);
		}

		public TextView findTextView(int id) {
			return (TextView) itemView.findViewById(id);
		}
	}

}
