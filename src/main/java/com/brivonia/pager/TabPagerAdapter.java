/*
 * Passes FragmentPagerAdapter's page count and page creation on to a PageProvider, which decides
 * which Fragment each position shows.
 */
package com.brivonia.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter whose pages come from a {@link PageProvider}.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final PageProvider provider;

    public TabPagerAdapter(FragmentManager fm, PageProvider provider) {
        super(fm);
        this.provider = provider;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet, so the provider is not asked again for a page already made.
        return provider.getItem(position);
    }

    @Override
    public int getCount() {
        return provider.getCount();
    }
}
