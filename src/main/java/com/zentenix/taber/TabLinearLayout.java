/*
 * Horizontal row that holds Taber's tab views and lets Taber paint a background indicator beneath
 * them. dispatchDraw calls back into Taber before the children draw. Every background setter is
 * overridden to do nothing, so the row stays transparent and only the indicator shows behind the
 * tabs.
 */
package com.zentenix.taber;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class TabLinearLayout extends LinearLayout {

    private final Taber taber;

    public TabLinearLayout(Context context, Taber taber) {
        super(context);
        this.taber = taber;
        setOrientation(LinearLayout.HORIZONTAL);
        // Goes through super because this class's own setBackgroundColor ignores its argument.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // By default a tab takes its content's width and fills the row's height; vertical
        // orientation gets no default.
        return (getOrientation() == LinearLayout.HORIZONTAL) ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) : null;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Parameters of any other type fail this check, and the framework then converts them
        // through generateLayoutParams before adding the child.
        return p instanceof TabLinearLayout.LayoutParams;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painting here, before super, puts the background indicator under the tab views.
        if (taber != null) {
            taber.onDrawBackground(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void setBackground(Drawable background) {

    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }


    public TabLinearLayout.LayoutParams createTabParams() {
        // With fillViewport on, width 0 and weight 1 give each tab an equal share of the row;
        // otherwise the wrap-content defaults apply.
        return taber.isFillViewport() ? new TabLinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f) : generateDefaultLayoutParams();
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }


        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }


        @TargetApi(Build.VERSION_CODES.KITKAT)
        public LayoutParams(LinearLayout.LayoutParams source) {
            super(source);
        }


        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }
}
