/*
 * Draws a filled dot of 2 dp radius whose x moves linearly from the current tab's center toward
 * the next tab's center by the pager offset; the highlight rect is not used.
 */
package com.zentenix.taber.indicator;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A small dot under the middle of the tab, sliding with the pager. Taber's default indicator.
 */
public class DotIndicatorDrawer implements IndicatorDrawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 2 * Resources.getSystem().getDisplayMetrics().density;

    public DotIndicatorDrawer() {
        paint.setColor(Color.parseColor("#f85959"));
    }

    @Override
    public void draw(Canvas canvas, Rect from, Rect to, float offset, Rect highlight) {
        float x = from.exactCenterX();
        if (to != null) {
            // For example, centers at 100 and 200 with offset 0.25 give x = 125.
            x += (to.exactCenterX() - x) * offset;
        }
        // The center sits two radii above the tab bottom, which leaves a gap of one radius below
        // the dot.
        canvas.drawCircle(x, from.bottom - 2 * radius, radius, paint);
    }
}
