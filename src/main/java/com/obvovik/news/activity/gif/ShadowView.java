/*
 * Draws a white anti-aliased rounded rectangle and gives the view an elevation of 15 with clipping
 * to its outline, so the system draws a shadow under it.
 */
package com.obvovik.news.activity.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {


    private final RectF rect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public ShadowView(Context context){
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
        setClipToOutline(true);
        setElevation(15f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = 15;
        // The rectangle is inset by the radius on every side: a 100×60 view draws from (15,15) to
        // (85,45) with 15-pixel corners.
        rect.set(radius, radius, getWidth() - radius, getHeight() - radius);
        canvas.drawRoundRect(rect, radius, radius, mPaint);
    }
}
