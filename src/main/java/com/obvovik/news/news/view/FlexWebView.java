/*
 * WebView that records its measured height on its first touch. A short page is left at full
 * height, and a tall one is cut down to one and a half screen heights. The view reports which case
 * happened to a FlexListener, and it carries the tag that NewsScrollView uses to find it. In flex
 * mode onMeasure forces the recorded height exactly, so startFlex expands a cut page back to its
 * full height.
 */
package com.obvovik.news.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brivonia.util.SystemUtils;

public class FlexWebView extends WebView {
    private static final String TAG = "FlexWebView";

    private boolean mInited = false;

    private boolean mFlex = false;

    private FlexListener mFlexListener;

    private int mHeight = 0;

    /**
     * With a 1920-pixel screen this is 2880, and any page measured taller than that is cut.
     */
    private final int FLEXHEIGHT = (int) (SystemUtils.getScreenHeight() * 1.5);

    public interface FlexListener {

        public void onFlexChanged(boolean flex);

    }

    public FlexWebView(Context context) {
        this(context, null);
    }

    public FlexWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTag("flex_web");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mInited && mFlex) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    // On the first touch, pages taller than the limit are collapsed to FLEXHEIGHT
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mInited) {
            // Only the height measured before the first touch is kept; later growth of the content
            // does not update it.
            mHeight = getMeasuredHeight();
            mInited = true;
            if (mHeight > FLEXHEIGHT) {
                if (mFlexListener != null)
                    mFlexListener.onFlexChanged(false);

                mFlex = false;
                // The cast requires the parent to give FrameLayout layout params.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.height = FLEXHEIGHT;
                setLayoutParams(params);
            } else {
                if (mFlexListener != null)
                    mFlexListener.onFlexChanged(true);

                mFlex = true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setFlexListener(FlexListener flexListener) {
        mFlexListener = flexListener;
    }

    public boolean isFlex() {
        return mFlex;
    }

    public void startFlex() {
        if (!mFlex) {
            mFlex = true;
            requestLayout();
        }
    }
}
