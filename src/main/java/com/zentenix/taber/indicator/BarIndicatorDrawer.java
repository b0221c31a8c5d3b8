/*
 * Draws a white bar 2 dp tall on the current tab's bottom edge, with its center and width moved
 * linearly toward the next tab by the pager offset; the highlight rect is not used.
 */
package com.zentenix.taber.indicator;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A bar along the bottom of the tab, ratio times the tab's width, sliding and resizing with the
 * pager.
 */
public class BarIndicatorDrawer implements IndicatorDrawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2 dp turned into pixels with the system display density.
     */
    private final float height = 2 * Resources.getSystem().getDisplayMetrics().density;
    private float ratio = 1f;

    public BarIndicatorDrawer() {
        paint.setColor(Color.WHITE);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public void draw(Canvas canvas, Rect from, Rect to, float offset, Rect highlight) {
        float center = from.exactCenterX();
        float width = from.width() * ratio;
        if (to != null) {
            // Linear blend: with from centered at 100 and 80 wide, to centered at 200 and 40 wide,
            // ratio 1 and offset 0.5, the bar is centered at 150 and 60 wide.
            center += (to.exactCenterX() - center) * offset;
            width += (to.width() * ratio - width) * offset;
        }
        // The vertical bounds come from from.bottom only, so the bar stays on the current tab's
        // bottom line while sliding.
        canvas.drawRect(center - width / 2, from.bottom - height, center + width / 2, from.bottom, paint);
    }
}
