package com.obvovik.news.libs.view.textview;

/**
 * Reports one extra spacing amount as an int for its caller.
 */
public interface ExtraSpaceProvider {

    public int getSpaceExtra();
}
