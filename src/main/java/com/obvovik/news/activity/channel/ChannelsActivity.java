/*
 * Shows the cached "localchannels" channel list as a four-column grid that the user can reorder by
 * dragging, then writes the new order back. onCreate turns the cached "selected" and "unselected"
 * arrays into one flat list of MultiItem rows, each section led by a header row, and hands that
 * list to ChannelAdapter. Drag requests reach the ItemTouchHelper through onStartDrag. onItemMoved
 * edits the same mChannels list the adapter shows. Tapping the exit icon rebuilds both arrays in
 * the list's current order, sends the selected ids to the server, saves the cache and finishes.
 */
package com.obvovik.news.activity.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.obvovik.news.MyApp;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.obvovik.news.libs.activity.channel.ChannelAdapter;
import com.obvovik.news.libs.activity.channel.drag.ChannelActionListener;
import com.obvovik.news.libs.activity.channel.drag.ItemDragCallback;
import com.obvovik.news.libs.cache.Cache;
import com.obvovik.news.libs.cache.CacheHelper;
import com.brivonia.app.event.EventMessage;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.HttpClient;
import android.text.TextUtils;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.libs.model.ChannelTitle;
import com.obvovik.news.libs.model.MultiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsActivity extends BaseActionBarActivity implements View.OnClickListener, ChannelActionListener {

    private static final String TAG = "ChannelsActivity";
    private RecyclerView mRecyclerView = null;
    private ImageView blur;
    /**
     * Flat row list shared with mAdapter; positions in it are adapter positions, so reordering it
     * and notifying the adapter is how a drag appears on screen.
     */
    private List<MultiItem> mChannels = new ArrayList<MultiItem>();
    private ChannelAdapter mAdapter;
    private ItemTouchHelper mHelper;

    @Override
    protected boolean overStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel, true);
        // The result stays CANCELED unless onItemMoved reorders something, so the caller can tell
        // whether the channel order changed.
        setResult(Activity.RESULT_CANCELED);
        // With no cache entry or empty text there is nothing to edit, so the screen closes at once
        // and the result stays CANCELED.
        Cache cache = CacheHelper.loadCache(MyApp.getContext(), "localchannels", 0L);
        if (cache == null || TextUtils.isEmpty(cache.getCache())) {
            finish();
            return;
        }
        blur = (ImageView) findViewById(R.id.blur);
        // Shows the blurred background from its cache path; onBlur reloads the same path when the
        // matching event arrives.
        ImageLoader.getInstance().displayImage(SystemUtils.getBlurCachePath(this), blur,
                ImageOptionsHelper.createAvatarDisplayOptions(false, false));
        try {
            // Row order is a header, one row per selected channel, a second header, then one row
            // per unselected channel. With 2 selected and 3 unselected, positions 0 and 3 are
            // headers, 1–2 are selected channels and 4–6 are unselected ones.
            mChannels.add(new MultiItem(1, "我的频道", null));
            JSONObject channel = new JSONObject(cache.getCache());
            JSONArray selectedChannels = channel.optJSONArray("selected");
            // A missing array counts as empty, so that section shows only its header.
            for (int i = 0; selectedChannels != null && i < selectedChannels.length(); i++) {
                ChannelTitle title = new ChannelTitle(selectedChannels.optJSONObject(i));
                mChannels.add(new MultiItem(3, title.getChaname(), null));
            }
            mChannels.add(new MultiItem(2, "频道推荐", null));
            JSONArray unselectedChannels = channel.optJSONArray("unselected");
            for (int i = 0; unselectedChannels != null && i < unselectedChannels.length(); i++) {
                ChannelTitle title = new ChannelTitle(unselectedChannels.optJSONObject(i));
                mChannels.add(new MultiItem(4, title.getChaname(), null));
            }
        } catch (JSONException e) {
            // If the cached text does not parse, the screen closes before the RecyclerView and
            // adapter are set up.
            e.printStackTrace();
            finish();
            return;
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new ChannelAdapter(mChannels);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mAdapter.getItemViewType(position);
                // channel entries take one column, section headers the whole row
                return (viewType == 3 || viewType == 4) ? 1
                        : 4;
            }
        });
        // The drag listener must be set before channel holders can start drags through onStartDrag.
        mHelper = new ItemTouchHelper(new ItemDragCallback(this));
        mAdapter.setMoveListener(this);
        mHelper.attachToRecyclerView(mRecyclerView);
        findViewById(R.id.icon_exit).setOnClickListener(this);
    }

    @Subscribe
    public void onBlur(EventMessage event) {
        // The blurred avatar is reloaded only for type 2 with code 102. Every other EventMessage is
        // ignored.
        if (event.getType() == 2 && event.getCode() == 102) {
            ImageLoader.getInstance().displayImage(SystemUtils.getBlurCachePath(this), blur,
                    ImageOptionsHelper.createAvatarDisplayOptions(false, false));
        }
    }

    /** 当RecyclerView发生拖动的时候触发,用于手动触发item拖动 */
    @Override
    public void onStartDrag(BaseViewHolder holder) {
        // mHelper stays null when onCreate finished early, and a drag request then does nothing.
        if (mHelper != null) {
            mHelper.startDrag(holder);
        }
    }

    /** 当item被拖动时的回调 */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Both positions must lie inside mChannels, or nothing changes. Removing and then
        // inserting gives a move: [A,B,C] from 0 to 2 becomes [B,C], then [B,C,A]. This method
        // does not check row types, and any valid move marks the result OK.
        if (fromPosition >= 0 && fromPosition < mChannels.size() && toPosition >= 0 && toPosition < mChannels.size()) {
            setResult(Activity.RESULT_OK);
            MultiItem item = mChannels.get(fromPosition);
            mChannels.remove(fromPosition);
            mChannels.add(toPosition, item);
            mAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // 保存用户修改的频道
        Cache cache = CacheHelper.loadCache(MyApp.getContext(), "localchannels", 0L);
        // The current list is saved only while the cache still holds text. Otherwise the screen
        // just closes.
        if (null != cache && !TextUtils.isEmpty(cache.getCache())) {
            // Maps each channel name to its full cached JSON object, because a row holds only its
            // label. If a name appears in both arrays, the unselected entry is put last and wins.
            Map<String, JSONObject> channels = new HashMap<String, JSONObject>();
            try {
                JSONObject channel = new JSONObject(cache.getCache());
                JSONArray selectedChannels = channel.optJSONArray("selected");
                for (int i = 0; selectedChannels != null && i < selectedChannels.length(); i++) {
                    JSONObject item = selectedChannels.optJSONObject(i);
                    channels.put(item.optString("chaname", null), item);
                }
                JSONArray unselectedChannels = channel.optJSONArray("unselected");
                for (int i = 0; unselectedChannels != null && i < unselectedChannels.length(); i++) {
                    JSONObject item = unselectedChannels.optJSONObject(i);
                    channels.put(item.optString("chaname", null), item);
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so a failure leaves the map
                // empty. The check below then turns that into a plain finish without saving.
                e.printStackTrace();
            }
            if (channels.isEmpty()) {
                finish();
                return;
            }
            JSONArray selected = new JSONArray();
            JSONArray unselected = new JSONArray();
            StringBuilder chaId = new StringBuilder();
            // Rows are walked in on-screen order, so both new arrays keep the dragged order. Rows
            // that are neither selected nor recommended channels add nothing.
            for (int i = 0; i < mChannels.size(); i++) {
                MultiItem item = mChannels.get(i);
                if (item.isSelectedChannel()) {
                    JSONObject title = channels.get(item.getLabel());
                    // An entry without a chaid is still saved in "selected" but is left out of the
                    // id string.
                    int id = title.optInt("chaid", -1);
                    if (id != -1) {
                        chaId.append(Integer.toString(id) + ",");
                    }
                    selected.put(title);
                } else if (item.isRecommendedChannel()) {
                    JSONObject title = channels.get(item.getLabel());
                    unselected.put(title);
                }
            }
            // Drops the trailing comma: ids 5 and 9 build "5,9,", which becomes "5,9". With no ids
            // the string stays empty.
            if (chaId.length() > 0) {
                chaId.deleteCharAt(chaId.length() - 1);
            }
            RequestParams params = new RequestParams();
            params.put("mycha", chaId.toString());
            // The callback is null, so the reply is not handled and the local save below does not
            // wait for it.
            HttpClient.request("my/updateprofile", params, null);
            JSONObject localChannels = new JSONObject();
            try {
                localChannels.put("selected", selected);
                localChannels.put("unselected", unselected);
                // Overwrites the "localchannels" entry read in onCreate. A JSON error skips the
                // save, but the screen still finishes.
                CacheHelper.saveToPreferences(this, "localchannels", localChannels.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
        } else {
            finish();
        }
    }

}
