package com.obvovik.news.libs.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A TextView that switches between two texts by selection state: index 0 shows when unselected and
 * index 1 when selected. The swap runs on each selection change and on every layout pass, so a
 * text set with plain setText is replaced at the next layout.
 */
public class SelectTextView extends TextView {
    private static final String TAG = "SelectTextView";
    private String[] mSelect;

    public SelectTextView(Context context) {
        super(context);
        mSelect=new String[2];
    }

    public SelectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelect=new String[2];
    }

    public SelectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSelect=new String[2];
    }


    /**
     * Copies both entries instead of keeping the caller's array; a null array or one not exactly
     * two long is only logged, and the earlier texts stay.
     */
    public void setSelectText(String[] select) {
        if (select != null && select.length == 2) {
            this.mSelect[0] = select[0];
            this.mSelect[1] = select[1];
        } else {
            Log.d(TAG, "select应该是一个长度为2,不为空的字符数组");
        }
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
        // An empty or null entry keeps the current text: with {"Follow", null}, selecting leaves
        // "Follow" on screen.
        if (isSelected()) {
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
