/*
 * Scrolling tab strip built from a ListAdapter and driven by ViewPager page events. The adapter
 * creates the tab views inside a TabLinearLayout child, and each view is tagged with its index and
 * given this class as its click listener. Page scroll callbacks record the current page and offset
 * and trigger a redraw. dispatchDraw then paints the indicator over the tabs, while the strip
 * calls onDrawBackground to paint an optional one under them. Selecting a page, clicking a tab or
 * calling setTab scrolls the strip toward that tab. setItems must run before notifyDataSetChanged,
 * which reads the adapter.
 */
package com.zentenix.taber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

import com.zentenix.taber.indicator.DotIndicatorDrawer;
import com.zentenix.taber.indicator.IndicatorDrawer;
import com.zentenix.taber.indicator.TabIndicatorDrawer;

/**
 * Horizontally scrolling tab strip that follows a ViewPager
 * and draws an indicator over (and optionally behind) the tabs.
 */
public class Taber extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = "Taber";
    private TabLinearLayout linearLayout;

    private ListAdapter listAdapter;
    private OnTabClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * While true, getChildCount reports no children, so HorizontalScrollView's single-child check
     * accepts the strip added in the constructor.
     */
    private boolean mInit = false;
    /**
     * Last selected tab index. It stays -1 until a page is selected, a tab is clicked or setTab is
     * called.
     */
    private int mPosition = -1;
    /**
     * Page at the left of the current pager scroll, read by both draw passes. At -1, getChildAt
     * returns null, so no indicator is drawn until the first onPageScrolled.
     */
    private int mScrollPosition = -1;
    /**
     * Fraction from 0 toward 1 that the pager has moved from mScrollPosition toward the next page.
     */
    private float positionOffset = 0f;

    private IndicatorDrawer indicator = new DotIndicatorDrawer();
    private TabIndicatorDrawer mBackgroundIndicator = null;

    /**
     * Both draw passes reuse these, and getHitRect overwrites them each frame, so no objects are
     * allocated while drawing.
     */
    private Rect leftRect = new Rect();
    private Rect rightRect = new Rect();

    public Taber(Context context) {
        this(context, null);
    }

    public Taber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Taber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInit = true;
        initChildLayout();
        mInit = false;
    }

    private void initChildLayout() {
        linearLayout = new TabLinearLayout(getContext(), this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout);
    }

    /**
     * Only when background indicator set, onDrawBackground will draw it
     *
     * @param backgroundIndicator draw background, outside onDraw
     */
    public void setBackgroundIndicator(TabIndicatorDrawer backgroundIndicator) {
        this.mBackgroundIndicator = backgroundIndicator;
    }

    public TabIndicatorDrawer getBackgroundIndicator() {
        return mBackgroundIndicator;
    }

    /**
     * @param indicator IndicatorDrawer
     */
    public void setIndicator(IndicatorDrawer indicator) {
        this.indicator = indicator;
    }

    public void setItems(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
        notifyDataSetChanged(true);
    }

    /**
     * force removes all views and recreates them; otherwise existing views are reused
     */
    public void notifyDataSetChanged(boolean force) {
        // When forced, the adapter gets a null convertView for every position, so each tab view is
        // built anew.
        if (force) {
            linearLayout.removeAllViews();
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View itemView = getTabView(i, null);
                linearLayout.addView(itemView, linearLayout.createTabParams());
            }

        } else {
            int count = listAdapter.getCount();
            int beforeCount = linearLayout.getChildCount();
            int i;
            for (i = 0; i < count; i++) {
                // Past the current child count getChildAt returns null, so the adapter creates a
                // new view, which is appended.
                View convertView = linearLayout.getChildAt(i);
                View itemView = getTabView(i, convertView);
                if (convertView == null) {
                    linearLayout.addView(itemView, linearLayout.createTabParams());
                } else if (convertView != itemView) {
                    linearLayout.removeViewAt(i);
                    linearLayout.addView(itemView, i, linearLayout.createTabParams());
                }
            }
            // Removes surplus children from the end backwards so indexes stay valid. For example,
            // 5 old tabs and 3 items leave i at 3, so indexes 4 and then 3 are removed.
            if (beforeCount - 1 >= i) {
                for (int j = beforeCount - 1; j >= i; j--) {
                    linearLayout.removeViewAt(j);
                }
            }
        }
        invalidate();
    }

    @Override
    public int getChildCount() {
        return mInit ? 0 : super.getChildCount();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the tabs, so the indicator lies over them.
        super.dispatchDraw(canvas);
        if (indicator == null || linearLayout == null) {
            return;
        }
        // Nothing is drawn when no page scroll has been reported yet or the index lies past the
        // last tab.
        final View selectedTab = linearLayout.getChildAt(mScrollPosition);
        if (selectedTab == null) {
            return;
        }
        final View nextTab = linearLayout.getChildAt(mScrollPosition + 1);

        selectedTab.getHitRect(leftRect);
        // On the last tab there is no right neighbour, so the highlight rectangle comes from the
        // selected tab; otherwise it comes from the next tab.
        if (nextTab == null) {
            indicator.draw(canvas, leftRect, null, positionOffset, (selectedTab instanceof Highlightable) ? ((Highlightable) selectedTab).getRect() : null);
        } else {
            nextTab.getHitRect(rightRect);
            indicator.draw(canvas, leftRect, rightRect, positionOffset, (nextTab instanceof Highlightable) ? ((Highlightable) nextTab).getRect() : null);
        }
    }

    /**
     * Called by the strip before its children draw. It mirrors dispatchDraw but uses the background
     * indicator.
     */
    void onDrawBackground(Canvas canvas) {
        if (mBackgroundIndicator == null || linearLayout == null) {
            return;
        }
        final View selectedTab = linearLayout.getChildAt(mScrollPosition);
        if (selectedTab == null) {
            return;
        }
        final View nextTab = linearLayout.getChildAt(mScrollPosition + 1);
        selectedTab.getHitRect(leftRect);
        if (nextTab == null) {
            mBackgroundIndicator.draw(canvas, leftRect, null, positionOffset, (selectedTab instanceof Highlightable) ? ((Highlightable) selectedTab).getRect() : null);
        } else {
            nextTab.getHitRect(rightRect);
            mBackgroundIndicator.draw(canvas, leftRect, rightRect, positionOffset, (nextTab instanceof Highlightable) ? ((Highlightable) nextTab).getRect() : null);
        }
    }

    public void setOnItemClickListener(OnTabClickListener l) {
        onItemClickListener = l;
    }

    public OnTabClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * if you invoke this method,you will lost the onPageChangeListener in ViewPager
     *
     * @param viewPager
     */
    public void initViewPager(final ViewPager viewPager) {
        // Replaces the pager's listener with this strip. Events still reach any listener given to
        // setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Receives the page change events forwarded from the ViewPager
     *
     * @param listener onPageChangeListener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stored before invalidate so the redraw reads the new position and offset.
        mScrollPosition = position;
        this.positionOffset = positionOffset;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        setTabSelect(position);//滑动
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int status) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(status);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a click listener a tap neither changes mPosition nor scrolls the strip.
        if (onItemClickListener == null)
            return;
        // getTabView stored the index under tab_id, and it unboxes to int here.
        mPosition = (int) v.getTag(R.id.tab_id);
        setTabSelect(mPosition);
        onItemClickListener.onTabClick(this, mPosition, v);
    }

    public void setTab(int idx) {
        mPosition = idx;
        setTabSelect(mPosition);
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Scrolls so the tab starts half a screen width from the left edge,
     * unless it already lies right of that point and is fully visible.
     *
     * @param idx index
     */
    private void setTabSelect(int idx) {
        View view = linearLayout.getChildAt(idx);
        if (view != null) {
            final int left = view.getLeft();
            final int mark = getScreenWidth() / 2;
            // Example: a screen width of 1080 gives mark 540. With scrollX 0, a tab at left 300
            // triggers a scroll to -240, which the scroll view clamps to 0. A tab spanning 800 to
            // 1000 in a 1080-wide view is left alone.
            if (left < getScrollX() + mark || view.getRight() > getScrollX() + getWidth()) {
                smoothScrollTo(left - mark, 0);
            }
        }
    }

    private View getTabView(int position, View convertView) {
        View itemView = listAdapter.getView(position, convertView, linearLayout);
        // The tag lets onClick recover the tab's index.
        itemView.setTag(R.id.tab_id, position);
        itemView.setOnClickListener(this);
        return itemView;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // On API 17 and up this reports the full display size, including system decorations; older
        // versions fall back to getSize.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public interface OnTabClickListener {
        void onTabClick(Taber taber, int position, View selectedView);
    }
}
