/*
 * Decides when to ask for more data as the visible position moves toward the end of a list of
 * counter.getCount() items. A position is near the end when fewer than threshold items remain
 * after it. Inside that zone, the first forward step records the position, the next arms the
 * helper, and each later forward step calls onLoadMore. Leaving the zone or changing enabled
 * resets everything, and moving backward only disarms.
 */
package com.obvovik.news.libs.adapter;

import android.support.annotation.NonNull;

public class LoadMoreHelper {

    private ItemCounter counter;
    private OnLoadMoreListener listener;

    private boolean armed = false;
    private boolean enabled = false;
    private int lastPosition = -1;
    private int threshold = 6;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface ItemCounter {
        int getCount();
    }

    public LoadMoreHelper(@NonNull ItemCounter counter) {
        this.counter = counter;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void onPositionChanged(int position) {
        if (position == lastPosition) return;

        // With 20 items and threshold 6, positions 15 and above are near the end. Moving 15, 16,
        // 17 records at 15, arms at 16 and fires at 17, then fires again at 18.
        boolean nearEnd = counter.getCount() - position < threshold;

        if (enabled && nearEnd) {
            if (armed) {
                if (position > lastPosition) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                } else {
                    armed = false;
                }
            } else if (lastPosition == -1) {
                lastPosition = position;
            } else if (position > lastPosition) {
                armed = true;
            }
            lastPosition = position;
        } else {
            armed = false;
            lastPosition = -1;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        armed = false;
        lastPosition = -1;
    }
}
