package com.brivonia.pager;

import android.support.v4.app.Fragment;

/**
 * Supplies the pages of a {@link TabPagerAdapter}.
 */
public abstract class PageProvider {

    public abstract Fragment getItem(int position);

    public abstract int getCount();
}
