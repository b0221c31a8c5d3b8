/*
 * The articles tab of the collections screen; its list request sends type "1".
 */
package com.obvovik.news.fragment;

import com.obvovik.news.fragment.collect.EditableFragment;

/**
 * Collected articles.
 */
public class ArticleCollectFragment extends EditableFragment {
    @Override
    protected String getType() {
        return "1";
    }
}
