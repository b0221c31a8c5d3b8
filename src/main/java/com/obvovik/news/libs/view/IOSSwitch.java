/*
 * ImageView drawn as an on/off switch. Its background is a state list keyed on the selected state,
 * and a thumb drawable is painted inside the rect field. A click flips swt, updates the selected
 * state, starts a 300 ms ValueAnimator that moves the rect between the left and right positions
 * through RectEvaluator, and then notifies the OnSwitchListener. The rect is first computed at
 * layout from the current state. Until then, setSwitch changes the state without animating.
 */
package com.obvovik.news.libs.view;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import com.obvovik.news.libs.R;

public class IOSSwitch extends ImageView implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    private static final String TAG = "IOSSwitch";

    private Drawable thumb = null;
    /**
     * Thumb bounds in view pixels. It is null until the first layout, and each animation frame
     * overwrites it.
     */
    private Rect rect = null;

    private OnSwitchListener onSwitchListener = null;

    private boolean swt = false;
    private ValueAnimator valueAnimator = null;
    /**
     * Pixel inset of the thumb from the view edges.
     */
    private static final int PADDING = 5;

    public IOSSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StateListDrawable backgroundBitmapDrawable = new StateListDrawable();
        // The selected state must be added before the wildcard, because a StateListDrawable uses
        // the first matching entry and the wildcard matches every state.
        backgroundBitmapDrawable.addState(new int[]{android.R.attr.state_selected},
                getResources().getDrawable(R.mipmap.icon_switch));
        backgroundBitmapDrawable.addState(StateSet.WILD_CARD,
                getResources().getDrawable(R.mipmap.icon_shut));
        setBackgroundDrawable(backgroundBitmapDrawable);

        thumb = getResources().getDrawable(R.mipmap.icon_round);

        // The view registers itself here. The overridden setOnClickListener accepts only this, so
        // no outside listener can replace the toggle.
        setOnClickListener(this);
    }

    public IOSSwitch(Context context) {
        this(context, null);
    }

    public IOSSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The rect is computed only on the first layout. Later size changes leave the thumb where
        // it was.
        if (rect == null) {
            initRect();
        }
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.onSwitchListener = listener;
    }

    public OnSwitchListener getOnSwitchListener() {
        return this.onSwitchListener;
    }

    public void setSwitch(boolean swt) {
        // Setting the same value does nothing, so no animation restarts and no redundant state
        // change happens.
        if (swt != this.swt) {
            this.swt = swt;
            this.setSelected(swt);
            startAnimation();
        }
    }

    public boolean isSwitch() {
        return this.swt;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l == this) {
            super.setOnClickListener(l);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener gets the new value after the toggle. Calling setSwitch from code does not
        // notify it.
        setSwitch(!swt);
        if (onSwitchListener != null) {
            onSwitchListener.onSwitchChanged(this, swt);
        }
    }

    private void startAnimation() {
        // A running animation is cancelled. The new one starts from wherever the rect stopped, so
        // fast double taps reverse smoothly.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        // Before layout there is no rect to animate. initRect will place the thumb from swt when
        // layout happens.
        if (rect == null)
            return;
        Rect fromRt = new Rect(rect);
        Rect toRt = new Rect();
        // The thumb's span comes from the view height. For a 100x50 view, on is (50,5,95,45) and
        // off is (5,5,45,45).
        int halfWidth = getHeight() - PADDING;
        if (isSwitch()) {
            toRt.set(getWidth() - halfWidth - PADDING, PADDING,
                    getWidth() - PADDING, getHeight() - PADDING);
        } else {
            toRt.set(PADDING, PADDING, halfWidth, halfWidth);
        }
        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(300);
        valueAnimator.setValues(PropertyValuesHolder.ofObject("values",
                new RectEvaluator(), fromRt, toRt));
        valueAnimator.addUpdateListener(this);
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumb != null) {
            // The thumb is drawn last, over the background state image, within the current rect.
            thumb.setBounds(rect);
            thumb.draw(canvas);
        }
    }

    private void initRect() {
        if (rect == null) {
            rect = new Rect();
        }
        // Same targets as startAnimation, used to place the thumb at once on first layout.
        int halfWidth = getHeight() - PADDING;
        if (isSwitch()) {
            rect.set(getWidth() - halfWidth - PADDING, PADDING, getWidth() - PADDING,
                    getHeight() - PADDING);
        } else {
            rect.set(PADDING, PADDING, halfWidth, halfWidth);
        }
    }

    public interface OnSwitchListener {
        public void onSwitchChanged(IOSSwitch iosSwitch, boolean swt);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The evaluator returns one shared Rect, so its values are copied into rect before the
        // next frame reuses it.
        Rect newRt = (Rect) animation.getAnimatedValue("values");
        rect.set(newRt);
        invalidate();
    }

    private static class RectEvaluator implements TypeEvaluator {

        /**
         * One Rect is reused for every frame to avoid allocating, so a returned value is only
         * valid until the next evaluate call.
         */
        Rect result = new Rect();

        @Override
        public Object evaluate(float fraction, Object startValue,
                               Object endValue) {
            return interpolate(fraction, (Rect) startValue, (Rect) endValue);
        }

        public Rect interpolate(float fraction, Rect start, Rect end) {
            // Each edge moves linearly and is cut to an int. For example, left going from 5 to 50
            // at fraction 0.5 gives 27.
            int left = (int) (start.left + (end.left - start.left) * fraction);
            int top = (int) (start.top + (end.top - start.top) * fraction);
            int right = (int) (start.right + (end.right - start.right)
                    * fraction);
            int bottom = (int) (start.bottom + (end.bottom - start.bottom)
                    * fraction);

            result.left = left;
            result.top = top;
            result.right = right;
            result.bottom = bottom;

            return result;
        }

    }
}
