// Stand-in for BaseRecyclerViewAdapterHelper's obfuscated holder type c: the holder the older channel screen hands to ItemTouchHelper to drag.
package com.chad.library.a.a;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class c extends BaseViewHolder {

    public c(View view) {
        super(view);
    }
}
