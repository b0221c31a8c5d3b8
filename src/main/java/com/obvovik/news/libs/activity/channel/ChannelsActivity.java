/*
 * Lets the user rearrange channels stored in the "localchannels" cache, which holds "selected" and
 * "unselected" JSON arrays. onCreate flattens them into one list: a type 1 header, selected
 * channels as type 3, a type 2 header, then unselected ones as type 4, shown in a four-column
 * grid. The adapter and an ItemTouchHelper report taps and drags back through
 * ChannelActionListener, and onItemMoved reorders the list. Tapping the exit icon rebuilds both
 * arrays in the list's current order from the cached JSON objects, saves them and finishes; the
 * result becomes OK once any move is applied.
 */
package com.obvovik.news.libs.activity.channel;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.app.AppContextHolder;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.activity.channel.drag.ChannelActionListener;
import com.obvovik.news.libs.activity.channel.drag.ItemDragCallback;
import com.obvovik.news.libs.cache.Cache;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.utils.JsonUtil;
import com.obvovik.news.libs.model.ChannelTitle;
import com.obvovik.news.libs.model.MultiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsActivity extends BaseActivity implements View.OnClickListener,ChannelActionListener {

    private List<MultiItem> channelItems = new ArrayList<>();
    private RecyclerView channelRecycler = null;
    private ChannelAdapter channelAdapter = null;
    private ItemTouchHelper dragHelper = null;
    private ImageView blurBackground = null;

    @Override
    protected boolean isAnimated() {
        return false;
    }

    @Override
    protected boolean isFinishAnimated() {
        return false;
    }

    @Override
    protected boolean hasStatusBarTint() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFlagged(R.layout.activity_channel,true);
        // Defaults the result to canceled, so leaving without any applied move reports no change.
        setResult(RESULT_CANCELED);

        Cache cache = CacheHelper.loadCache(AppContextHolder.getInstance().getContext(), "localchannels", 0L);
        // Without a cached channel set there is nothing to edit, so the screen closes at once.
        if(cache == null || JsonUtil.isEmptyJson(cache.getCache())){
            finish();
            return;
        }

        blurBackground = (ImageView) findViewById(R.id.blur);

        ImageLoader.getInstance().displayImage(SystemUtils.getBlurCachePath(this),blurBackground,
                ImageOptionsHelper.createAvatarDisplayOptions(false,false));

        try {
            // This order sets the sections the adapter depends on: selected channels sit between
            // the two headers, recommended ones after the second.
            channelItems.add(new MultiItem(1,"我的频道",null));
            JSONObject json = new JSONObject(cache.getCache());
            JSONArray jsonArray = json.optJSONArray("selected");
            for(int i = 0;jsonArray!=null && i < jsonArray.length();i++){
                ChannelTitle ct = new ChannelTitle(jsonArray.optJSONObject(i));
                // Each channel keeps its chaid as the link, which onClick uses to find its JSON
                // object again.
                channelItems.add(new MultiItem(3,ct.getChaname(),ct.getChaid()));
            }
            channelItems.add(new MultiItem(2,"频道推荐",null));
            jsonArray = json.optJSONArray("unselected");
            for(int i = 0;jsonArray!=null && i < jsonArray.length();i++){
                ChannelTitle ct = new ChannelTitle(jsonArray.optJSONObject(i));
                channelItems.add(new MultiItem(4,ct.getChaname(),ct.getChaid()));
            }
        } catch (JSONException e) {
            // Malformed cache JSON closes the screen instead of showing a partial list.
            e.printStackTrace();
            finish();
            return;
        }

        channelRecycler = (RecyclerView) findViewById(R.id.recyclerView);

        channelAdapter = new ChannelAdapter(channelItems);

        GridLayoutManager manager = new GridLayoutManager(this,4);
        channelRecycler.setLayoutManager(manager);
        channelRecycler.setAdapter(channelAdapter);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = channelAdapter.getItemViewType(position);
                // 频道项占一格，标题占整行
                return (itemViewType == 3 || itemViewType == 4) ? 1 : 4;
            }
        });

        // Drag behaviour comes from ItemDragCallback; the adapter's long-press and touch handlers
        // start drags through onStartDrag.
        dragHelper = new ItemTouchHelper(new ItemDragCallback(this));
        channelAdapter.setMoveListener(this);

        dragHelper.attachToRecyclerView(channelRecycler);
        findViewById(R.id.icon_exit).setOnClickListener(this);
    }

    @Override
    public void onStartDrag(BaseViewHolder holder) {
        if(dragHelper != null) dragHelper.startDrag(holder);
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Out-of-range indexes, such as -1 from a holder without a position, make the call a no-op
        // and leave the result unchanged.
        if (from < 0 || from >= channelItems.size() ||
                to < 0 || to >= channelItems.size()) return;
        setResult(RESULT_OK);
        MultiItem item = channelItems.get(from);
        channelItems.remove(from);
        // Removing then inserting shifts the items between the two indexes by one: moving from 1
        // to 3 in [a, b, c, d] gives [a, c, d, b].
        channelItems.add(to, item);
        channelAdapter.notifyItemMoved(from, to);
    }

    @Override
    public void onClick(View v) {
        // Rereads the cache, then maps each chaid to its cached JSON object so the saved arrays
        // hold those objects rather than just labels.
        Cache cache = CacheHelper.loadCache(AppContextHolder.getInstance().getContext(), "localchannels", 0L);
        if(cache == null || JsonUtil.isEmptyJson(cache.getCache())){
            finish();
            return;
        }
        Map<String,JSONObject> id2Item = new HashMap<>();
        try {
            JSONObject json = new JSONObject(cache.getCache());
            JSONArray jsonArray = json.optJSONArray("selected");
            for(int i = 0;jsonArray!=null && i < jsonArray.length();i++){
                JSONObject jo = jsonArray.optJSONObject(i);
                id2Item.put(jo.optString("chaid",null),jo);
            }
            jsonArray = json.optJSONArray("unselected");
            for(int i = 0;jsonArray!=null && i < jsonArray.length();i++){
                JSONObject jo = jsonArray.optJSONObject(i);
                // A chaid in both arrays keeps the unselected entry, since it is put later.
                id2Item.put(jo.optString("chaid",null),jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a parse error the map keeps what was read before it; if nothing was, the screen
        // closes without saving.
        if(id2Item.isEmpty()){
            finish();
            return;
        }

        JSONArray selectedArray = new JSONArray();
        JSONArray unselectedArray = new JSONArray();
        // The list's order, including drags and taps, becomes the saved order within each array.
        for (int i = 0;i < channelItems.size();i++){
            MultiItem item = channelItems.get(i);
            if(item.isSelectedChannel()){
                selectedArray.put(id2Item.get(item.getLink()));
            }else if(item.isRecommendedChannel()){
                unselectedArray.put(id2Item.get(item.getLink()));
            }
        }

        JSONObject newJson = new JSONObject();
        try {
            newJson.put("selected",selectedArray);
            newJson.put("unselected",unselectedArray);

            CacheHelper.saveToPreferences(this,"localchannels",newJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Finishes whether or not saving succeeded.
        finish();
    }
}
