package com.jude.rollviewpager.adapter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.HintView;
import com.jude.rollviewpager.RollPagerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Adapter for an endlessly looping pager: getCount is Integer.MAX_VALUE and each virtual position
 * maps to position % getRealCount().
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private RollPagerView rollPagerView;
    private ArrayList<View> viewCache=new ArrayList<>();

    public LoopPagerAdapter(RollPagerView rollPagerView){
        this.rollPagerView = rollPagerView;
        rollPagerView.setHintViewDelegate(new LoopHintViewDelegate());
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is emptied before re-centring, so no view bound to old data is reused.
        viewCache.clear();
        initPosition();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so all pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        initPosition();
    }

    // Moves the pager near the middle of the virtual range so it can loop both ways
    private void initPosition() {
        // Only jumps from item 0, so a position the user has already reached is kept.
        if (rollPagerView.getViewPager().getCurrentItem() == 0 && getRealCount() > 0) {
            // Lands on a multiple of getRealCount() near Integer.MAX_VALUE / 2, showing index 0
            // with about a billion pages either side. For getRealCount() = 5: 1073741823 % 5 = 3,
            // target 1073741820.
            setCurrent(1073741823 - 1073741823 % getRealCount());
        }
    }

    // Sets the pager's current item directly, without scrolling
    private void setCurrent(int position) {
        try {
            // Writing mCurItem directly skips the scroll that setCurrentItem would do. If
            // reflection fails, the error is only printed and the pager stays at 0.
            Field mcurField = ViewPager.class.getDeclaredField("mCurItem");
            mcurField.setAccessible(true);
            mcurField.set(rollPagerView.getViewPager(), position);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = findViewByPosition(container, position%getRealCount());
        container.addView(view);
        return view;
    }

    // Reuses a detached cached view for the position, or creates and caches a new one
    private View findViewByPosition(ViewGroup container, int position) {
        for (View cachedView : viewCache) {
            // A view that still has a parent is on screen and cannot be added to a second
            // container.
            if (((Integer) cachedView.getTag()).intValue()==position&&cachedView.getParent()==null){
               return cachedView;
            }
        }
        View view = getView(container, position);
        view.setTag(Integer.valueOf(position));
        viewCache.add(view);
        return view;
    }

    @Override
    @Deprecated
    final public int getCount() {
        // When getRealCount() is 0 the count is 0, so no page is instantiated and the modulo in
        // instantiateItem never divides by zero.
        return getRealCount() <= 0 ? getRealCount() : Integer.MAX_VALUE;
    }

    public abstract int getRealCount();
    public abstract View getView(ViewGroup container, int position);

    private class LoopHintViewDelegate implements RollPagerView.HintViewDelegate{
        @Override
        public void setCurrentPosition(int currentPageLoopIndex, HintView hintView) {
            // The getRealCount() > 0 check keeps the modulo below from dividing by zero.
            if (hintView != null && getRealCount() > 0) {
                hintView.setCurrent(currentPageLoopIndex % getRealCount());
            }
        }

        @Override
        public void initView(int length, int gravity, HintView hintView) {
            if (hintView != null) {
                hintView.initView(getRealCount(), gravity);
            }
        }
    }
}
