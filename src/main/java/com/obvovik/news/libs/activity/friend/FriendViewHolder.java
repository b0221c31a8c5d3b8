/*
 * Holds one row of the friends list. The viewType passed to the constructor decides whether the
 * child views are looked up: -1 and -2 skip the lookup. bind fills in the phone, dates and points
 * text only for a non-null item.
 */
package com.obvovik.news.libs.activity.friend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.date.DateUtil;
import com.brivonia.util.ColorUtils;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.adapter.base.BaseViewHolder;

public class FriendViewHolder extends BaseViewHolder<FriendItem> {

    private ImageView logo;
    private TextView title;
    private TextView money;
    private TextView bindTime;
    private TextView activeTime;
    private TextView phone;
    private TextView toast;

    private int viewType;
    public FriendViewHolder(View v,int viewType) {
        super(v);
        this.viewType=viewType;
        // -1: empty view, -2: load-more view, otherwise a friend item
        switch (viewType){
            case -1:
                showEmptyState();
                break;
            case -2:
                setupLoadMoreState();
                break;
            default:
                bindViews();
                break;
        }
    }

    private void showEmptyState(){
        getView();
    }

    private void setupLoadMoreState(){

    }

    /**
     * Only data rows look up their children; empty and load-more holders leave these fields null.
     */
    private  void bindViews(){
        View v=getView();
        logo = (ImageView) v.findViewById(R.id.logo);
        title = (TextView) v.findViewById(R.id.title);
        money = (TextView) v.findViewById(R.id.money);
        bindTime = (TextView) v.findViewById(R.id.bind_time);
        activeTime = (TextView) v.findViewById(R.id.active_time);
        phone = (TextView) v.findViewById(R.id.phone);
        toast = (TextView) v.findViewById(R.id.toast);
    }

    @Override
    public void bind(FriendItem item) {
        // The empty and load-more rows are bound with null, so this check keeps their null child
        // fields from being used.
        if(item!=null){
            phone.setText(item.getMobile());
            // The long seconds value is scaled to milliseconds before formatting. Because it is a
            // long, the product does not overflow: 1500000000 becomes 1500000000000.
            bindTime.setText("绑定时间:" + DateUtil.format("yyyy-MM-dd", item.getRegisterTime() * 1000));
            activeTime.setText("活跃时间:" + DateUtil.format("yyyy-MM-dd", item.getActionTime() * 1000));
            money.setText(item.getTotalPointIntro());
            money.setTextColor(ColorUtils.getColorValue(item.isSpecialType() ? R.color.common_font_red : R.color.font_light));
            // findViewById returns null when the layout has no toast view, so the text is set only
            // when it is present.
            if(toast!=null){
                toast.setText("快去邀请好友一起赚钱吧");
            }
        }

    }
}
