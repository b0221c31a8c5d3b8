/*
 * A web view whose measured height follows its measured width: with factor 1 it keeps the height
 * from the parent's spec, otherwise the height becomes the width times factor.
 */
package com.obvovik.news.libs.activity.invite;

import android.content.Context;
import android.util.AttributeSet;

import com.brivonia.app.web.view.QMWebView;

public class FitWidthWebView extends QMWebView {
    private float factor = 1.0f;

    public FitWidthWebView(Context context) {
        super(context);
    }

    public FitWidthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Runs after super.onMeasure and overrides its result; for example, a 600 px width spec
        // with factor 0.5 gives a height of 300, with the product truncated toward zero.
        int h = factor == 1.0f ? MeasureSpec.getSize(heightMeasureSpec) : (int) (w * factor);
        setMeasuredDimension(w, h);
    }

    public void setFactor(float factor) {
        this.factor = factor;
        requestLayout();
    }
}
