// Stand-in for RollViewPager's RollPagerView: a ViewPager that turns to the next page every few seconds while playing, with an optional hint view along its bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class RollPagerView extends RelativeLayout {

    /** Told when the pager turns to a page and when the hint view has to be laid out anew. */
    public interface HintViewDelegate {
        void setCurrentPosition(int position, HintView hintView);

        void initView(int length, int gravity, HintView hintView);
    }

    private static final int DELAY = 3000;

    private final ViewPager viewPager;
    private PagerAdapter adapter;
    private HintViewDelegate hintViewDelegate;
    private HintView hintView;
    private boolean playing;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            postDelayed(this, DELAY);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hintViewDelegate.setCurrentPosition(position, hintView);
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setHintViewDelegate(HintViewDelegate delegate) {
        hintViewDelegate = delegate;
    }

    /** Sets how long, in milliseconds, the pager takes to scroll from one page to the next. */
    public void setAnimationDurtion(final int duration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A null hint view removes the current one. */
    public void setHintView(HintView hint) {
        if (hintView != null) {
            removeView((View) hintView);
        }
        hintView = hint;
        if (hint != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView((View) hint, params);
            initHint();
        }
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                initHint();
            }
        });
        initHint();
    }

    public void pause() {
        playing = false;
        removeCallbacks(roll);
    }

    public void resume() {
        pause();
        playing = true;
        postDelayed(roll, DELAY);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A touch holds the rolling; it goes on a full delay after the finger lifts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (playing) {
            removeCallbacks(roll);
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                postDelayed(roll, DELAY);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initHint() {
        hintViewDelegate.initView(adapter == null ? 0 : adapter.getCount(), Gravity.CENTER, hintView);
        hintViewDelegate.setCurrentPosition(viewPager.getCurrentItem(), hintView);
    }
}
