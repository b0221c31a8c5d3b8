/*
 * Plugs into the shared BaseAdapter with every hook left empty. getCount reports zero items, each
 * view-holder factory returns null and bindItem does nothing.
 */
package com.obvovik.news.libs.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.obvovik.news.libs.adapter.base.BaseAdapter;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;

public class InviteAdapter extends BaseAdapter<BaseViewHolder> {


    public InviteAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createEmptyViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    protected BaseViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int itemViewType) {
        return null;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Reports type 0 for every position, since no item layouts exist.
     */
    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
