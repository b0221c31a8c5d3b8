/*
 * The videos tab of the collections screen; its list request sends type "2".
 */
package com.obvovik.news.fragment;

import com.obvovik.news.fragment.collect.EditableFragment;

/**
 * Collected videos.
 */
public class VideoCollectFragment extends EditableFragment {
    @Override
    protected String getType() {
        return "2";
    }
}
