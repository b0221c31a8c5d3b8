/*
 * Callback contract that hands a selected CommentItem to its implementer.
 */
package com.obvovik.news.libs.activity;

import com.obvovik.news.libs.model.CommentItem;

public interface ModelCallback {
    void onSelected(CommentItem info);
}
