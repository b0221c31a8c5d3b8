/*
 * Drives a channel-editing grid whose flat list holds a "my channels" header, selected channels, a
 * recommended header and recommended channels, as view types 1, 3, 2 and 4. Tapping a channel
 * flips its view type between 3 and 4 and reports the move through the ChannelActionListener. When
 * the destination cell is on screen, it also plays a snapshot animation from the old cell to the
 * new one. Long presses and quick touch moves on selected channels ask the listener to start a
 * drag. An edit-mode flag, toggled from the first header, gates removal taps and touch-started
 * drags.
 */
package com.obvovik.news.libs.activity.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.channel.drag.ChannelActionListener;
import com.obvovik.news.libs.model.MultiItem;

import java.util.List;

public class ChannelAdapter extends BaseMultiItemQuickAdapter<MultiItem,ChannelBaseViewHolder> {

    /**
     * Set in onCreateViewHolder from the parent passed in, so the tap handlers can look up child
     * views and the grid's span count; it is null until the first holder is created.
     */
    private RecyclerView recyclerView;
    /**
     * Holder of the "my channels" header, kept when that header is bound so a long press on a
     * channel can change the header's edit label.
     */
    private BaseViewHolder headerHolder;
    /**
     * Time of the last ACTION_DOWN on a selected channel in edit mode, or 0 after an up or cancel;
     * it delays touch-started drags.
     */
    private long lastClickTime;
    /**
     * Starts true, so the first tap on the header's edit control turns edit mode off.
     */
    private boolean editMode = true;

    /**
     * Receives drag starts and moves; each call to it is null-checked, so without a listener item
     * types still change but no reorder is reported.
     */
    private ChannelActionListener moveListener;

    public ChannelAdapter(List<MultiItem> data) {
        super(data);
        // 1:我的频道标题 3:我的频道 2:频道推荐标题 4:推荐频道
        addItemType(1,R.layout.item_channel_title);
        // Both header types share the title layout and both channel types share the channel
        // layout; bindItem tells them apart only by view type.
        addItemType(3,R.layout.item_channel);
        addItemType(2,R.layout.item_channel_title);
        addItemType(4,R.layout.item_channel);
    }

    @Override
    public ChannelBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RecyclerView passes itself as the parent, which is why this cast holds.
        recyclerView = (RecyclerView)parent;
        return super.onCreateViewHolder(parent,viewType);
    }

    @Override
    protected void convert(ChannelBaseViewHolder baseViewHolder, MultiItem item) {
        bindItem(baseViewHolder,item);
    }

    /**
     * Sets text and listeners per view type. The listeners capture the holder and item, so
     * positions are read when the event fires, not at bind time.
     */
    protected void bindItem(final ChannelBaseViewHolder holder,final MultiItem item){
        switch (holder.getItemViewType()){
            case 1:{
                headerHolder = holder;
                holder.setVisible(R.id.tvToast, true);
                holder.setText(R.id.tvTitle,item.label).setOnClickListener(R.id.tvEdit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles edit mode and flips the button text between the done and edit
                        // labels.
                        if(!editMode){
                            setEditMode(true);
                            holder.setText(R.id.tvEdit,"完成");
                        }else {
                            setEditMode(false);
                            holder.setText(R.id.tvEdit,"编辑");
                        }
                    }
                });
            }
            break;
            case 2:{
                // The recommended header reuses the title layout but hides the edit control.
                holder.setText(R.id.tvTitle,item.label).setVisible(R.id.tvEdit, false);
            }
            break;
            case 3:{
                TextView textView = holder.getView(R.id.tvChannel);
                // The channel at adapter position 1, right after the header, is shown disabled and
                // no drag or tap listeners are set for it here.
                if(holder.getAdapterPosition() == 1){
                    textView.setText(item.getLabel());
                    textView.setEnabled(false);
                }
                else {
                    textView.setEnabled(true);
                    holder.setOnLongClickListener(R.id.rlItemView, new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press starts a drag whatever the mode, first turning edit
                            // mode on and updating the header label if needed.
                            if(!editMode){
                                setEditMode(true);
                                headerHolder.setText(R.id.tvEdit,"完成");
                            }
                            if(moveListener != null){
                                moveListener.onStartDrag(holder);
                            }
                            return true;
                        }
                    }).setOnTouchListener(R.id.tvChannel, new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event){
                            // Outside edit mode touches are ignored here; returning false leaves
                            // click and long-click handling to the view.
                            if(editMode){
                                switch (event.getAction()){
                                    case MotionEvent.ACTION_DOWN:{
                                        lastClickTime = System.currentTimeMillis();
                                    }
                                    break;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:{
                                        lastClickTime = 0;
                                    }
                                    break;
                                    case MotionEvent.ACTION_MOVE:{
                                        // A move more than 80 ms after the down starts a drag: a
                                        // down at 1000 and a move at 1100 gives 100 and starts it,
                                        // a move at 1050 does not. After an up or cancel
                                        // lastClickTime is 0, so a move without a fresh down gives
                                        // a large offset and starts a drag at once.
                                        long offset = System.currentTimeMillis() - lastClickTime;
                                        if(offset > 80 && moveListener != null)
                                            moveListener.onStartDrag(holder);
                                    }
                                    break;
                                }
                            }
                            return false;
                        }
                    }).getView(R.id.tvChannel).setTag(true);
                    holder.setText(R.id.tvChannel,item.label).setOnClickListener(R.id.tvChannel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only in edit mode does a tap move a selected channel into the
                            // recommended section.
                            if(editMode){
                                // Looked up before the item's type changes, so the clicked item
                                // itself cannot be found as recommended.
                                int targetPosition = findFirstRecommendedPosition();
                                int positionInOriginalList = getRealPosition(holder); //原始size范围内的位置
                                View target = recyclerView.getLayoutManager().findViewByPosition(targetPosition);
                                View source = recyclerView.getLayoutManager().findViewByPosition(positionInOriginalList);
                                // The animation runs only when the first recommended cell is laid
                                // out as a child of the RecyclerView; otherwise the move is
                                // reported without animation.
                                if(recyclerView.indexOfChild(target) >= 0 && targetPosition != -1){
                                    int spanCount = ((GridLayoutManager)recyclerView.getLayoutManager()).getSpanCount();
                                    int left  = target.getLeft();
                                    int top = target.getTop();
                                    // countSelected still includes the clicked item here. If that
                                    // leaves one item alone on the last row, such as 5 selected in
                                    // 4 columns giving 5 % 4 = 1, removing it drops that row and
                                    // the recommended section rises by one cell height, so the
                                    // landing top is raised to match.
                                    if((countSelected() % spanCount) == 1)
                                        top -= target.getHeight();
                                    item.setItemType(4);
                                    if(moveListener != null)
                                        moveListener.onItemMoved(positionInOriginalList,targetPosition-1);
                                    animateToPosition(source,left,top);
                                }else{
                                    item.setItemType(4);
                                    if(targetPosition == -1)
                                        targetPosition = mData.size();
                                    if(moveListener != null)
                                        moveListener.onItemMoved(positionInOriginalList,targetPosition-1);
                                }
                                // Posts an event carrying the removed channel's link under
                                // "chaid", for every edit-mode removal, animated or not.
                                EventMessage message = new EventMessage(2,108);
                                message.getParams().put("chaid", item.getLink());
                                EventBus.getInstance().post(message);
                            }
                        }
                    });
                }

            }
            break;
            case 4:{
                holder.setText(R.id.tvChannel,item.label).setOnClickListener(R.id.tvChannel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recommended taps act in either mode; the last selected index is read
                        // before the type change, so the clicked item is not counted.
                        int targetPosition = findLastSelectedPosition();
                        int positionInOriginalList = getRealPosition(holder); //原始size范围内的位置
                        View target = recyclerView.getLayoutManager().findViewByPosition(targetPosition);
                        View source = recyclerView.getLayoutManager().findViewByPosition(positionInOriginalList);
                        if(recyclerView.indexOfChild(target) >= 0 && targetPosition != -1){
                            int spanCount = ((GridLayoutManager)recyclerView.getLayoutManager()).getSpanCount();
                            int left  = target.getLeft();
                            int right = left + target.getWidth();
                            int top = target.getTop();
                            // countSelected does not yet include the clicked item. When the
                            // selected rows are full, such as 8 in 4 columns, the item starts a
                            // new row: x comes from the view three positions before the last
                            // selected one and y is one cell height below it. Otherwise it lands
                            // just right of the last selected cell.
                            if((countSelected() % spanCount) == 0){
                                target = recyclerView.getLayoutManager().findViewByPosition(findLastSelectedPosition()-3);
                                right  = target.getLeft();
                                top = target.getTop() + target.getHeight();
                            }
                            item.setItemType(3);
                            if(moveListener != null)
                                moveListener.onItemMoved(positionInOriginalList,targetPosition+1);
                            animateToPosition(source,right,top);
                        }else{
                            item.setItemType(3);
                            if(targetPosition == -1)
                                targetPosition = 0;
                            if(moveListener != null)
                                moveListener.onItemMoved(positionInOriginalList,targetPosition+1);
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Converts the holder's adapter position to an index in mData by subtracting the header views'
     * count; adapter position 5 with one header view gives 4.
     */
    private int getRealPosition(ChannelBaseViewHolder holder){
        return holder.getAdapterPosition()-(getHeaderLayout() == null ? 0 : getHeaderLayout().getChildCount());
    }

    public void setMoveListener(ChannelActionListener listener) {
        this.moveListener = listener;
    }

    /**
     * Full scan counting items for which isSelectedChannel holds; the move animations use it to
     * detect row breaks.
     */
    private int countSelected(){
        int count = 0;
        for (int i = 0;i < mData.size();i++){
            if(mData.get(i).isSelectedChannel()) ++count;
        }
        return count;
    }

    private void setEditMode(boolean mode){
        editMode = mode;
    }

    /**
     * Animates a snapshot rather than the real cell. The source is hidden and a bitmap copy is
     * added over the list, then moved by the distance from the source's left and top to the given
     * point. When the animation ends the copy is removed and the source is shown again.
     */
    private void animateToPosition(final View source, int left, int top){
        final ViewGroup parent = (ViewGroup) recyclerView.getParent();
        final ImageView dragImage = createDragImage(parent,source);

        TranslateAnimation translateAnimation = createTranslateAnimation(left - source.getLeft(), top - source.getTop());
        source.setVisibility(View.INVISIBLE);
        dragImage.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                parent.removeView(dragImage);
                if(source.getVisibility() == View.INVISIBLE){
                    source.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private ImageView createDragImage(ViewGroup parent,View source){
        // Discarding the old cache first makes the snapshot show the view as it looks now.
        source.destroyDrawingCache();
        source.setDrawingCacheEnabled(true);
        Context context = source.getContext();
        ImageView dragImage = new ImageView(context);
        // Copying the cache into a new bitmap keeps the image valid after the cache is turned off
        // below.
        Bitmap cacheBitmap = Bitmap.createBitmap(source.getDrawingCache());
        dragImage.setImageBitmap(cacheBitmap);
        source.setDrawingCacheEnabled(false);
        int[] originLocation = new int[2];
        source.getLocationOnScreen(originLocation);
        //减去RecyclerView在屏幕上的纵向偏移
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cacheBitmap.getWidth(),cacheBitmap.getHeight());
        // The left margin is the source's raw screen x, while the top is made relative to the
        // list: a cell at screen y 500 in a list at y 200 gets a top margin of 300.
        layoutParams.setMargins(originLocation[0], originLocation[1] - location[1], 0, 0);
        parent.addView(dragImage,layoutParams);
        return dragImage;
    }

    /**
     * Moves by absolute pixel deltas from the view's own position over 360 ms; fill-after holds
     * the image at the end point until it is removed.
     */
    private TranslateAnimation createTranslateAnimation(float x,float y){
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.ABSOLUTE,x,Animation.RELATIVE_TO_SELF,0,Animation.ABSOLUTE,y);
        animation.setDuration(360);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Index in mData of the first recommended channel, or -1 if there is none.
     */
    private int findFirstRecommendedPosition(){
        for (int i = 0;i < mData.size();i++){
            if(mData.get(i).isRecommendedChannel()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the end for the last selected channel, returning -1 when there is none.
     */
    private int findLastSelectedPosition(){
        for (int i = mData.size()-1;i > -1;i--){
            if(mData.get(i).isSelectedChannel()){
                return i;
            }
        }
        return -1;
    }
}
