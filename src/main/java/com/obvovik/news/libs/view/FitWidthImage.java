/*
 * ImageView that takes the width it is offered and sets its height from the drawable's aspect
 * ratio. The height is capped at the MaxHeight attribute in dp (default 75), and a value of 1
 * turns the cap off. Without a drawable it measures like a normal ImageView.
 */
package com.obvovik.news.libs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brivonia.util.SystemUtils;
import com.obvovik.news.libs.R;

/**
 * 自适应宽度的ImageView
 */
public class FitWidthImage extends AppCompatImageView {
    private int maxHeight;
    private boolean admitMaxHeight = true;

    public FitWidthImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributeSet(context, attrs);
    }

    public FitWidthImage(Context context) {
        this(context, null);
    }

    public FitWidthImage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributeSet(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FitWidthImage, 0, 0);
        // MaxHeight is read as an integer in dp. The value 1 is a marker that lifts the cap
        // instead of being a 1 dp limit.
        int mh = a.getInteger(R.styleable.FitWidthImage_MaxHeight, 75);
        a.recycle();
        if (mh == 1) {
            admitMaxHeight = false;
        }
        maxHeight = SystemUtils.dpToPx(getContext(), mh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final Drawable drawable = this.getDrawable();

        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Example: width 1080 and a 540x300 drawable give a multiplier of 2.0 and a height of
            // 600. That is then clipped to maxHeight if the cap is on and 600 exceeds it.
            float multiplier = (float) width / (float) drawable.getIntrinsicWidth();

            int height = (int) (multiplier * (float) drawable.getIntrinsicHeight());
            // The width always wins. Capping only the height leaves the image to be fitted by the
            // scale type.
            setMeasuredDimension(width, height > maxHeight && admitMaxHeight ? maxHeight : height);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
