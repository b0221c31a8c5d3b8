// Stand-in for RollViewPager's LoopPagerAdapter: the project's looping adapter a_2, with its page count and page views under their public names.
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.a.a_2;

public abstract class LoopPagerAdapter extends a_2 {

    public LoopPagerAdapter(RollPagerView viewPager) {
        super(viewPager);
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int a() {
        return getRealCount();
    }

    @Override
    public View a(ViewGroup container, int position) {
        return getView(container, position);
    }
}
