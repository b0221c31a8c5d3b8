/*
 * Tab views implementing this supply the rectangle Taber passes to its indicator.
 */
package com.zentenix.taber;

import android.graphics.Rect;

public interface Highlightable {

    Rect getRect();

}
