package com.brivonia.app.fragment;

import android.support.v4.app.DialogFragment;

/**
 * A page that MainActivity can host as a tab. It is a DialogFragment so the same pages can also be
 * shown as dialogs; added to a container it behaves as a plain Fragment.
 */
public class TabFragment extends DialogFragment {

    /**
     * Name of the page. MainActivity keys its tabs by it, so it defaults to the canonical class
     * name, which is what the tab TAG constants hold.
     */
    public String getPageName() {
        return getClass().getCanonicalName();
    }

    public String getTagName() {
        return getPageName();
    }

    /**
     * Called when the user switches to this tab from another one; the page reloads its data.
     */
    public void onTabSelected() {
        reload();
    }

    /**
     * Called when the user taps the tab that is already showing.
     */
    public void onTabReselected() {
        refreshCurrentChannel();
    }

    public void reload() {
        onRefresh();
    }

    public void onRefresh() {
    }

    public void refreshCurrentChannel() {
    }
}
