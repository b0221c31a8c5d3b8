/*
 * A FrameLayout that implements Highlightable by reporting the hit rectangle of its descendant
 * with id text, so the highlight area follows that child rather than the whole layout.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zentenix.taber.Highlightable;
import com.obvovik.news.R;

public class TabHomeFrameLayout extends FrameLayout implements Highlightable {

    public TabHomeFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TabHomeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHomeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Rect getRect() {
        Rect rect = new Rect();
        // Requires a view with id text inside this layout. The rectangle is in the coordinates of
        // that view's parent.
        findViewById(R.id.text).getHitRect(rect);
        return rect;
    }
}
