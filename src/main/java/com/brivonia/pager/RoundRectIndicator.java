/*
 * Draws the tab indicator as a 1dp white outline whose left and right edges move between the
 * current tab's bounds and the next tab's in proportion to the scroll offset.
 */
package com.brivonia.pager;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zentenix.taber.indicator.IndicatorDrawer;

/**
 * A rounded rectangle outlining the current tab, sliding and resizing with the pager.
 */
public class RoundRectIndicator implements IndicatorDrawer {
    /**
     * Density from the system display metrics, so the stroke width set below is one dp in pixels.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundRectIndicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
    }

    @Override
    public void draw(Canvas canvas, Rect from, Rect to, float offset, Rect highlight) {
        rect.set(from);
        if (to != null) {
            // Example: from.left 0, to.left 100 and offset 0.25 put the left edge at 25; top and
            // bottom stay those of from. With no next tab the outline matches from.
            rect.left += (to.left - from.left) * offset;
            rect.right += (to.right - from.right) * offset;
        }
        // Insetting by half the stroke keeps the whole line inside the tab bounds, and a radius of
        // half the height gives fully round ends.
        float inset = paint.getStrokeWidth() / 2;
        rect.inset(inset, inset);
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
