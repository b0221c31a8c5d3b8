/*
 * Wraps the list footer row whose TextView, found by R.id.loadmore, shows either a given string or
 * the text of a LoadMoreState.
 */
package com.obvovik.news.libs.adapter;

import android.view.View;
import android.widget.TextView;

import com.obvovik.news.libs.R;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;
import com.obvovik.news.libs.view.LoadMoreState;

public class LoadMoreViewHolder extends BaseViewHolder<String> {

    private TextView loadMoreView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        loadMoreView = ((TextView) itemView.findViewById(R.id.loadmore));
    }

    @Override
    public void bind(String toast) {
        loadMoreView.setText(toast);
    }

    /**
     * MessageAdapter.setLoadState calls this, so the footer text follows each load state change.
     */
    public void bindLoadMoreState(LoadMoreState state) {
        loadMoreView.setText(state.getText());
    }
}
