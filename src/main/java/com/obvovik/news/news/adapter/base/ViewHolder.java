package com.obvovik.news.news.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of BaseAdapter. The click view gets the placeholder and footer click listeners.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getClickView() {
        return itemView;
    }
}
