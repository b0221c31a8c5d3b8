/*
 * Layout params type for list rows. Both constructors only pass their arguments on to
 * RecyclerView.LayoutParams.
 */
package com.obvovik.news.libs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NewsLayoutParams extends RecyclerView.LayoutParams {
	
	public NewsLayoutParams(int width, int height) {
		super(width, height);
	}

	public NewsLayoutParams(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

}
