/*
 * A LinearLayoutManager that adds nothing; the constructor passes context, orientation and
 * reverse-layout flag straight through.
 */
package com.obvovik.news.libs.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager of the message lists.
 */
public class NewsLayoutManager extends LinearLayoutManager {

    public NewsLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
