/*
 * Text view whose tag picks one of three looks: 0 is dark text with the manage icon, 1 is normal
 * text with the selected icon, and anything else is normal text with the unchecked icon, each icon
 * on the right.
 */
package com.obvovik.news.libs.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obvovik.news.libs.R;

/**
 * 好友选择
 */
public class FriendSelectedView extends AppCompatTextView {
    public FriendSelectedView(Context context) {
        super(context);
    }

    public FriendSelectedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendSelectedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The unboxing cast needs an Integer tag. A null or non-Integer tag throws.
        int status = ((int) tag);
        if (status == 0) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.font_dark));
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_friends_manage, 0);
        } else if (status == 1) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.font));
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_friends_manage_selected, 0);
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.font));
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_friends_manage_uncheck, 0);
        }
    }
}
