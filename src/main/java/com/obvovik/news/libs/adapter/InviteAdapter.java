package com.obvovik.news.libs.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.obvovik.news.libs.adapter.base.BaseAdapter;
import com.obvovik.news.libs.adapter.base.BaseViewHolder2;

/**
 * Every hook returns null or zero. The adapter reports no data items, builds no empty or load-more
 * holders, and binds nothing.
 */
public class InviteAdapter extends BaseAdapter<BaseViewHolder2> {


    public InviteAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder2 createEmptyViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    protected BaseViewHolder2 createLoadMoreViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public BaseViewHolder2 createItemViewHolder(ViewGroup parent, int itemViewType) {
        return null;
    }

    @Override
    public void bindItem(BaseViewHolder2 holder, int position) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
