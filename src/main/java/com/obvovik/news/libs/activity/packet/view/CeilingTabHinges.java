/*
 * Lays out a header and a second child, the ceilinger, inside a FrameLayout, and on a vertical
 * drag slides both by rewriting their top margins, so the ceilinger follows the header up and
 * stops at the top edge. The two children are found by resource ids read from the ceiling
 * styleable attributes. dispatchTouchEvent records where a gesture starts and its current
 * direction and distance; onInterceptTouchEvent uses these to take vertical drags from the
 * children once they pass the touch slop, and onTouchEvent moves the views. On release a 300 ms
 * animation collapses the header, and while it runs every intercepted event is consumed. isFixTop
 * and isFixBottom are hooks that block drags in their direction when they return true.
 */
package com.obvovik.news.libs.activity.packet.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obvovik.news.libs.R;

public class CeilingTabHinges extends FrameLayout {
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM, UNKNOWN
    }

    private static final String TAG = "CeilingTabHinges";
    private final int headerId;
    private final int ceilingId;
    private float mRawX;
    private float mRawY;
    /**
     * Recomputed on every move from the total offset since the press, so it can change during one
     * gesture.
     */
    private Direction mDirection;
    /**
     * Fixed on the first move of a gesture and used only to decide interception. It is reset to
     * UNKNOWN on each press.
     */
    private Direction mFixDirection;
    private final int mTouchSlop;
    /**
     * Total vertical offset from the press point, not the change since the last move, so the start
     * margins plus this value give the current position.
     */
    private float mDistanceY = 0;
    private ValueAnimator mValueAnimator;
    private View mCeilinger;
    private View mHeader;
    private int mCeilingerTopMargin = 0;
    private int mHeaderTopMargin = 0;

    /**
     * Stays false until the first dispatchDraw. Until then each layout places the ceilinger
     * directly below the header.
     */
    private boolean drawn = false;

    public CeilingTabHinges(@NonNull Context context) {
        this(context, null);
    }

    public CeilingTabHinges(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeilingTabHinges(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A clickable view returns true from the base onTouchEvent for ACTION_DOWN, which keeps
        // the rest of the gesture coming to this view.
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ceiling, defStyleAttr, 0);
        // The value -1 means the attribute is absent; that view is then never found and the margin
        // setters skip it.
        headerId = typedArray.getResourceId(R.styleable.ceiling_ceiling_header, -1);
        ceilingId = typedArray.getResourceId(R.styleable.ceiling_ceilinger, -1);
        typedArray.recycle();
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are looked up lazily on layout, because they are not available by id in the
        // constructor.
        initViews();
        if (mCeilinger != null && mHeader != null) {
            if (!drawn) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCeilinger.getLayoutParams();
                // Before the first draw the ceilinger's top margin equals the header height, for
                // example 200 px, so it starts directly under the fully shown header.
                layoutParams.topMargin = mHeader.getHeight();
                mCeilinger.setLayoutParams(layoutParams);
            }

        }

    }

    private void initViews() {
        if (mHeader == null && headerId != -1) {
            mHeader = findViewById(headerId);
        }
        if (mCeilinger == null && ceilingId != -1) {
            mCeilinger = findViewById(ceilingId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used so the measured distance does not depend on where
                // this view sits.
                mRawX = ev.getRawX();
                mRawY = ev.getRawY();
                mDirection = Direction.UNKNOWN;
                mDistanceY = 0;
                // The margins at the press are the base that every later move adds mDistanceY to.
                mCeilingerTopMargin = getCeilingMarginTop();
                mHeaderTopMargin = getHeaderMarginTop();

                break;
            case MotionEvent.ACTION_MOVE:
                float newRawX = ev.getRawX();
                float newRawY = ev.getRawY();
                float disx = newRawX - mRawX;
                float disy = newRawY - mRawY;
                mDistanceY = disy;

                // The larger axis wins. Horizontal moves become LEFT (disx > 0) or RIGHT, which
                // the touch handlers ignore, so sideways drags stay with the children.
                if (Math.abs(disx) > Math.abs(disy)) {
                    if (disx > 0) {
                        mDirection = Direction.LEFT;
                    } else {
                        mDirection = Direction.RIGHT;
                    }
                } else {
                    if (disy > 0) {
                        mDirection = Direction.BOTTOM;
                    } else {
                        mDirection = Direction.TOP;
                    }
                }

                break;
            default:
                break;
        }
        // The fields above are updated before the base dispatch runs onInterceptTouchEvent and
        // onTouchEvent, so both see this event's direction and distance.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean rtn = true;
        // While an animation runs, every event is intercepted, so children get nothing until it
        // ends.
        if (mValueAnimator == null) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (mFixDirection == Direction.UNKNOWN) {
                        // The first move only fixes the direction and never intercepts; later
                        // moves can intercept.
                        mFixDirection = mDirection;
                    } else {
                        if (mFixDirection == Direction.TOP) {
                            if (!isFixTop()) {

                                // For example, with a touch slop of 8 px, a locked upward drag is
                                // taken from the children once it is more than 8 px from the
                                // press.
                                if (Math.abs(mDistanceY) > mTouchSlop) {
                                    return true;
                                }
                            }
                        } else if (mFixDirection == Direction.BOTTOM) {
                            if (!isFixBottom()) {

                                if (Math.abs(mDistanceY) > mTouchSlop) {
                                    return true;
                                }
                            }
                        }

                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Without a break, ACTION_DOWN continues into default after the reset.
                    mFixDirection = Direction.UNKNOWN;
                default:
                    break;
            }
            rtn = super.onInterceptTouchEvent(ev);
        }
        return rtn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rtn = true;
        int action = event.getAction();

        if (action != MotionEvent.ACTION_DOWN) {
            // After the press, the parent is told not to intercept, so a drag this view is
            // handling is not taken away from it.
            getParent().requestDisallowInterceptTouchEvent(true);

        }

        if (mValueAnimator == null) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:

                    // This uses the live direction instead of the locked one. A drag that turns
                    // mostly horizontal stops moving the views until it turns vertical again.
                    if (mDirection == Direction.TOP) {
                        if (!isFixTop()) {
                            setHeaderMarginTop(mDistanceY);
                            setCeilingerMarginTop(mDistanceY);
                        } else {
                            // A fixed direction consumes the move without moving anything.
                            return true;
                        }
                    } else if (mDirection == Direction.BOTTOM) {
                        if (!isFixBottom()) {
                            setHeaderMarginTop(mDistanceY);
                            setCeilingerMarginTop(mDistanceY);
                        } else {
                            return true;
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the header either stays fully shown (margin 0) or collapses
                    // fully. For example, with a 200 px header at margin -50, it animates from -50
                    // to -200.
                    if (!isFixTop() && !isFixBottom()) {
                        FrameLayout.LayoutParams param = (LayoutParams) mHeader.getLayoutParams();
                        if (param.topMargin != 0)
                            startAnimation(param.topMargin, -mHeader.getHeight());
                    }
            }
            rtn = super.onTouchEvent(event);
        }
        return rtn;
    }

    private void startAnimation(int start, int end) {

        // At most one animation runs at a time; a second call while one is running does nothing.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofInt(start, end);
            mValueAnimator.setDuration(300);
            mValueAnimator.setInterpolator(new DecelerateInterpolator());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int nowvalue = (int) animation.getAnimatedValue();

                    FrameLayout.LayoutParams header = (LayoutParams) mHeader.getLayoutParams();
                    header.topMargin = nowvalue;
                    mHeader.setLayoutParams(header);

                    FrameLayout.LayoutParams ceilingparam = (LayoutParams) mCeilinger.getLayoutParams();
                    // The ceilinger is kept exactly one header height below the header's margin,
                    // for example -120 + 200 = 80.
                    ceilingparam.topMargin = nowvalue + mHeader.getHeight();
                    mCeilinger.setLayoutParams(ceilingparam);
                }
            });
            mValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field on end or cancel is what returns touch handling to
                    // normal.
                    mValueAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mValueAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mValueAnimator.start();
        }

    }

    /**
     * 设置头部控件距离顶部距离
     */
    private void setHeaderMarginTop(float distance) {

        if (mHeader != null) {
            int height = mHeader.getHeight();
            FrameLayout.LayoutParams param = (LayoutParams) mHeader.getLayoutParams();
            // Start margin plus the total drag, clamped to the range from minus the header height
            // to 0. For example, from -200 a drag of +80 gives -120, and a drag of +300 gives 100,
            // which is clamped to 0.
            param.topMargin = (int) (mHeaderTopMargin + distance);

            if (param.topMargin < -height) {
                param.topMargin = -height;
            } else if (param.topMargin > 0) {
                param.topMargin = 0;
            }
            mHeader.setLayoutParams(param);

        }

    }

    /**
     * 设置吸顶控件距离顶部距离
     */
    private void setCeilingerMarginTop(float distance) {
        if (mCeilinger != null) {
            FrameLayout.LayoutParams ceilingparam = (LayoutParams) mCeilinger.getLayoutParams();

            // Clamped to the range from 0 to the header height, so the ceilinger never rises above
            // the top or drops below the fully shown header.
            ceilingparam.topMargin = (int) (mCeilingerTopMargin + distance);

            if (ceilingparam.topMargin < 0) {
                ceilingparam.topMargin = 0;
            } else if (mHeader != null && ceilingparam.topMargin > mHeader.getHeight()) {
                ceilingparam.topMargin = mHeader.getHeight();
            }
            mCeilinger.setLayoutParams(ceilingparam);

        }

    }

    private int getHeaderMarginTop() {
        if (mHeader != null) {
            FrameLayout.LayoutParams param = (LayoutParams) mHeader.getLayoutParams();

            return param.topMargin;
        }
        return 0;
    }

    private int getCeilingMarginTop() {
        if (mCeilinger != null) {
            FrameLayout.LayoutParams ceilingparam = (LayoutParams) mCeilinger.getLayoutParams();

            return ceilingparam.topMargin;

        }
        return 0;
    }

    /**
     * Returns false here, so upward drags are never blocked unless a subclass overrides this.
     */
    protected boolean isFixTop() {
        return false;
    }


    protected boolean isFixBottom() {
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Marks the first draw, after which onLayout stops resetting the ceilinger's margin.
        drawn = true;
    }
}
