/*
 * A TextView that shows one of two stored strings according to its selected state: index 0 while
 * unselected, index 1 while selected. setSelectText only stores the pair. The text is applied on
 * every layout pass and on every setSelected call, so a newly set pair shows at the next layout or
 * selection change.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class SelectTextView extends TextView {

    /**
     * Always length two, allocated in each constructor. Entries stay null until setSelectText
     * fills them.
     */
    private String[] mSelect;
    private static final String TAG = "SelectTextView";

    public SelectTextView(Context context) {
        super(context);
        mSelect = new String[2];
    }

    public SelectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelect = new String[2];
    }

    public SelectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSelect = new String[2];
    }

    public void setSelectText(String[] select) {
        // A null array or any length other than two is logged and ignored, and the previous pair
        // is kept.
        if (select == null || select.length != 2) {
            Log.d(TAG, "select应该是一个长度为2,不为空的字符数组");
            return;
        }
        mSelect[0] = select[0];
        mSelect[1] = select[1];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        invalidateText();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidateText();
    }

    private void invalidateText() {
        if (isSelected()) {
            // A null or empty entry leaves the current text in place rather than clearing it. This
            // applies to both branches.
            if (!TextUtils.isEmpty(mSelect[1])) {
                setText(mSelect[1]);
            }
        } else {
            if (!TextUtils.isEmpty(mSelect[0])) {
                setText(mSelect[0]);
            }
        }
    }
}
