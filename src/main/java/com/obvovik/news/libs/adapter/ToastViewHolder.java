/*
 * Holds a row with a single TextView, found by R.id.toast, and binds a string by setting that
 * text. MessageAdapter uses it for the empty-state row.
 */
package com.obvovik.news.libs.adapter;

import android.view.View;
import android.widget.TextView;

import com.obvovik.news.libs.R;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;

public class ToastViewHolder extends BaseViewHolder<String> {


    private TextView toastView;

    public ToastViewHolder(View itemView) {
        super(itemView);
        toastView = ((TextView) itemView.findViewById(R.id.toast));
    }

    @Override
    public void bind(String toast) {
        toastView.setText(toast);
    }

}
