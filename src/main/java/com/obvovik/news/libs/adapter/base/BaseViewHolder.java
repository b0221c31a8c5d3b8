/*
 * Base RecyclerView holder that keeps its root view for getView, offers a no-op bind(T) for
 * subclasses to override, and stores a selected flag set by the adapter.
 */
package com.obvovik.news.libs.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder{
    private View view = null;
    private boolean selected = false;
    public BaseViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public View getView() {
        return view;
    }
    public void bind(T data) {

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
