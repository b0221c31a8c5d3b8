/*
 * Adapts a list of notices to the shared BaseAdapter. It supplies an empty-state row, a load-more
 * footer and two item layouts, chosen by whether a notice has note text. The adapter is itself the
 * click listener for every row it creates. A click opens a video, a news item, a web page or the
 * packet screen, depending on the notice's type string.
 */
package com.obvovik.news.libs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.packet.PacketLauncher;
import com.obvovik.news.libs.adapter.base.BaseAdapter;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;
import com.obvovik.news.libs.adapter.viewholder.MessageViewHolder;
import com.obvovik.news.libs.model.Notice;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.List;

public class MessageAdapter extends BaseAdapter<BaseViewHolder> implements View.OnClickListener {
    private Context context;
    private List<Notice> messages;
    private LayoutInflater inflater;

    public MessageAdapter(Context context, List<Notice> messages) {
        super(context);
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected BaseViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.listview_empty, parent, false);
        // MATCH_PARENT on both sides, so the empty view fills the list. Item rows use
        // WRAP_CONTENT for height.
        view.setLayoutParams(new NewsLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(this);
        return new ToastViewHolder(view);
    }

    @Override
    protected BaseViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.listview_loadmore, parent, false);
        view.setOnClickListener(this);
        return new LoadMoreViewHolder(view);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int itemViewType) {
        View view = null;
        // Only types 1 and 2 have layouts, matching the two values getDataViewType returns.
        if (itemViewType == 1) {
            view = inflater.inflate(R.layout.layout_message1, parent, false);
        } else if (itemViewType == 2) {
            view = inflater.inflate(R.layout.layout_message2, parent, false);
        }
        view.setLayoutParams(new NewsLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MessageViewHolder holder = new MessageViewHolder(view);
        holder.setInflater(inflater);
        holder.setViewType(itemViewType);
        holder.findViews(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // Marks the holder selected while the adapter reports a load in progress, then binds it to
        // the notice at this position.
        holder.setSelected(isLoading());
        holder.bind(messages.get(position));
    }

    @Override
    public void setLoadState(LoadMoreState state) {
        super.setLoadState(state);
        LoadMoreViewHolder holder = (LoadMoreViewHolder) getLoadMoreViewHolder();
        if (holder != null) holder.bindLoadMoreState(state);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Notices with empty text use layout 2 and the rest use layout 1. getNote() must not be
        // null.
        return messages.get(position).getNote().isEmpty() ? 2 : 1;
    }


    @Override
    public void onClick(View v) {
        // Expects the clicked view to carry its Notice under R.id.adapter_id. The type string
        // picks the destination, and any type other than 1, 3, 4 or 5 does nothing.
        Notice item = (Notice) v.getTag(R.id.adapter_id);
        if ("5".equals(item.getType())) {
            Navigator.openVideo(context, item.getJumpUrl());
        }else if ("2".equals(item.getType())) {
            // type 2 has no click action
        } else if ("3".equals(item.getType())) {
            Navigator.openNews(context, item.getJumpUrl());
        } else if ("4".equals(item.getType())) {
            // Types 4 and 1 cast the context to Activity, so the adapter must be built with an
            // Activity for those notices.
            Navigator.openWebPage((Activity) context, item.getJumpUrl());
        }else if("1".equals(item.getType())){
            // Starts the packet screen expecting a result with request code 106, which comes back
            // to the hosting activity's onActivityResult.
            PacketLauncher.startPacketForResult((Activity) context, 106);
        }
    }
}
