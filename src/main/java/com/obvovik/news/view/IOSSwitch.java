/*
 * ImageView drawn as a toggle. Its background shows the on or off track by selected state, and a
 * thumb drawable is painted into a rectangle that slides between the left and right ends. The
 * rectangle is first placed at layout time. Each state change then animates it over 300 ms with a
 * rectangle evaluator, and each update is copied into it before a redraw. A tap flips the state
 * and then notifies the OnSwitchListener, while setSwitch alone changes the state without
 * notifying.
 */
package com.obvovik.news.view;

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

import com.obvovik.news.R;

public class IOSSwitch extends ImageView implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

    private static final String TAG = IOSSwitch.class.getSimpleName();

    private static final int PADDING = 5;
    private Drawable thumb = null;
    private Rect rect = null;

    private OnSwitchListener onSwitchListener = null;

    private boolean swt = false;

    private ValueAnimator valueAnimator = null;


    public IOSSwitch(Context context) {
        this(context, null);
    }

    public IOSSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        StateListDrawable drawable = new StateListDrawable();
        // Drawables are picked by selected state: setSelected(true) shows the selected track, and
        // every other state falls through to the wild-card track.
        drawable.addState(new int[]{android.R.attr.state_selected}, this.getResources().getDrawable(R.mipmap.icon_switch));
        drawable.addState(StateSet.WILD_CARD, this.getResources().getDrawable(R.mipmap.icon_shut));
        this.setBackgroundDrawable(drawable);
        thumb = this.getResources().getDrawable(R.mipmap.icon_round);
        // This call gets past the override below because the listener is the switch itself.
        this.setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rect is built once, after the first layout gives the view its size. A state set
        // before that only updates the flag, and initRect then places the thumb at the matching
        // end.
        if (this.rect == null) initRect();

    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    public OnSwitchListener getOnSwitchListener() {
        return this.onSwitchListener;
    }

    public void setSwitch(boolean swt) {
        if (swt != this.swt) {
            this.swt = swt;
            this.setSelected(swt);
            startAnimation();
        }
    }

    public boolean isSwitch() {
        return this.swt;
    }

    // Only the switch itself may handle clicks
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l == this)
            super.setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        setSwitch(!swt);
        if (this.onSwitchListener != null) {
            // The listener receives the state after the flip.
            onSwitchListener.onSwitchChanged(this, swt);
        }
    }

    private void startAnimation() {
        if (valueAnimator != null) {
            // Cancelling a running animation and starting the next one from the current rect lets
            // a quick second tap reverse the thumb from wherever it is.
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if (this.rect == null) return;
        Rect from = new Rect(this.rect);
        Rect to = new Rect();
        // Worked example: width 100 and height 50 give s 45. On is then (55,5,95,45) and off is
        // (5,5,45,45), both 40×40.
        int s = this.getHeight() - PADDING;
        if (this.isSwitch()) {
            to.set(this.getWidth() - s, PADDING, this.getWidth() - PADDING, this.getHeight() - PADDING);
        } else {
            to.set(PADDING, PADDING, s, s);
        }

        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(300);
        // The property name "values" is only a key; onAnimationUpdate reads the animated value
        // back by the same name.
        PropertyValuesHolder holder = PropertyValuesHolder.ofObject("values", new RectEvaluator(), from, to);
        valueAnimator.setValues(holder);
        valueAnimator.addUpdateListener(this);
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.thumb != null) {
            this.thumb.setBounds(rect);
            this.thumb.draw(canvas);
        }
    }

    private void initRect() {
        if (this.rect == null) {
            this.rect = new Rect();
        }
        int s = this.getHeight() - PADDING;
        if (this.isSwitch()) {
            this.rect.set(this.getWidth() - s, PADDING, this.getWidth() - PADDING, this.getHeight() - PADDING);
        } else {
            this.rect.set(PADDING, PADDING, s, s);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Rect rect = (Rect) animation.getAnimatedValue("values");
        // The evaluator reuses one result Rect, so its contents are copied here at once instead of
        // the reference being kept.
        this.rect.set(rect);
        invalidate();
    }

    public interface OnSwitchListener {
        public void onSwitchChanged(IOSSwitch ios, boolean swt);
    }

    private static class RectEvaluator implements TypeEvaluator<Rect> {

        /**
         * One shared result is returned from every evaluate call and overwritten by the next one.
         */
        Rect result = new Rect();

        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return interpolate(fraction, startValue, endValue);
        }

        public Rect interpolate(float fraction, Rect from, Rect to) {
            // Each edge moves linearly and is truncated to int: at fraction 0.5, a left edge going
            // from 5 to 55 lands at 30.
            result.left = (int) (from.left + (to.left - from.left) * fraction);
            result.top = (int) (from.top + (to.top - from.top) * fraction);
            result.right = (int) (from.right + (to.right - from.right) * fraction);
            result.bottom = (int) (from.bottom + (to.bottom - from.bottom) * fraction);
            return result;
        }

    }


}
