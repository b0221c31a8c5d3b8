package com.obvovik.news.libs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvovik.news.libs.R;

/**
 * A ViewPager in a FrameLayout, positioned by its top margin. Two sizes are read from resources at
 * construction, a content margin and a tab height. The pager counts as collapsed when its top
 * margin equals that content margin. Its layout params must be FrameLayout.LayoutParams, or the
 * casts throw ClassCastException.
 */
public class WebViewPager extends ViewPager {
    private final int tabMargin;
    private final int tabHeight;

    public WebViewPager(Context context) {
        super(context);
        tabMargin =getResources().getDimensionPixelSize(R.dimen.viewpager_content_margin_);
        tabHeight=getResources().getDimensionPixelSize(R.dimen.viewpager_tab_height);
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabMargin =getResources().getDimensionPixelSize(R.dimen.viewpager_content_margin_);
        tabHeight=getResources().getDimensionPixelSize(R.dimen.viewpager_tab_height);
    }

    public boolean isCollapsed() {
        // Exact match: a margin one pixel off the content margin counts as not collapsed.
        return getMarginTop()==tabMargin;
    }

    private int getInitHeight() {
        // Parent height less the tab strip: a 1800px parent with a 120px tab height gives 1680.
        // The parent must already be laid out, or its height is 0.
        return ((View)getParent()).getHeight()-tabHeight;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The cast rejects any other params type with ClassCastException before super applies it.
        FrameLayout.LayoutParams param=(FrameLayout.LayoutParams)params;
        super.setLayoutParams(params);
    }
    //保存margintop,不直接调用layoutparam的settop
    public void setMarginTop(int margin) {
        // Passing the params back through setLayoutParams, not only changing the field, is what
        // requests a new layout with the new margin.
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)getLayoutParams();
        params.topMargin=margin;
        setLayoutParams(params);
    }

    private int getMarginTop() {
        return ((FrameLayout.LayoutParams)getLayoutParams()).topMargin;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public int getTabMargin() {
        return tabMargin;
    }
}
