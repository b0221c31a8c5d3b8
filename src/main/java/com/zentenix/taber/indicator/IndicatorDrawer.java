package com.zentenix.taber.indicator;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws the indicator of a Taber.
 */
public interface IndicatorDrawer {

    /**
     * @param from      hit rect of the tab the pager is on, in the tab strip's coordinates
     * @param to        hit rect of the next tab, or null when there is none
     * @param offset    how far (0 to 1) the pager has moved from "from" towards "to"
     * @param highlight rect a Highlightable tab supplies, in the tab's own coordinates, or null
     */
    void draw(Canvas canvas, Rect from, Rect to, float offset, Rect highlight);
}
