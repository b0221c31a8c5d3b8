/*
 * Holds the views of a notice row and fills them from a Notice. findViews must be called on the
 * inflated row before bind, since bind writes to the text views found there; setInflater and
 * setViewType only store their values. bind tags the root view with the notice under
 * R.id.adapter_id and clears its padding. It then shows the creation time, formatted with the
 * pattern yyyy-MM-dd HH:mm, and the note text.
 */
package com.obvovik.news.libs.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivonia.date.DateUtil;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;
import com.obvovik.news.libs.model.Notice;

public class MessageViewHolder extends BaseViewHolder<Notice> {
    private LayoutInflater inflater;
    private int viewType;
    private TextView timeView;
    private TextView textView;
    private View messageView;
    private View dividerView;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void findViews(View view) {
        timeView = (TextView) view.findViewById(R.id.time);
        textView = (TextView) view.findViewById(R.id.text);
        messageView = view.findViewById(R.id.message);
        dividerView = view.findViewById(R.id.divider);
    }


    @Override
    public void bind(Notice notice) {
        getView().setTag(R.id.adapter_id, notice);
        getView().setPadding(0, 0, 0, 0);
        timeView.setText(DateUtil.format("yyyy-MM-dd HH:mm", notice.getCreatedAt()));

        textView.setText(notice.getNote());
    }
}
