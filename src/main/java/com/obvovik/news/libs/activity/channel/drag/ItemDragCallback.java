/*
 * Sets up ItemTouchHelper for drag-only reordering. Swiping is off, and long-press dragging is
 * off, so a drag starts only when code calls ItemTouchHelper.startDrag. Each move it accepts is
 * passed to the listener as a pair of adapter positions.
 */
package com.obvovik.news.libs.activity.channel.drag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {
    private ChannelActionListener listener;

    public ItemDragCallback(ChannelActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false stops a long press from starting a drag, so the caller must start each
        // drag itself.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        // Grid layouts can move an item sideways as well as up and down, so they get all four drag
        // directions; any other layout manager gets vertical only.
        if (layoutManager instanceof GridLayoutManager
                || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Swipe flags are 0, so only drags produce movement.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder,
            RecyclerView.ViewHolder destViewHolder) {
        // A holder may only take the place of a holder of the same view type, so headers and items
        // never swap.
        if (srcViewHolder.getItemViewType() != destViewHolder.getItemViewType()) {
            return false;
        }
        // position 1 is fixed and can be neither moved nor replaced
        if (srcViewHolder.getAdapterPosition() == 1 || destViewHolder.getAdapterPosition() == 1) {
            return false;
        }
        // With no listener the move is still returned as accepted to ItemTouchHelper.
        if (listener != null) {
            listener.onItemMoved(srcViewHolder.getAdapterPosition(),
                    destViewHolder.getAdapterPosition());
        }
        return true;
    }

}
