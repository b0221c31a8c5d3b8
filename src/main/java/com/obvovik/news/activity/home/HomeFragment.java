/*
 * Home tab that shows the user's selected news channels as a tab strip above a pager. A single
 * channels list is shared by the tab adapter, the pager adapter and the page handlers.
 * loadChannels refills that list from a cached JSON string and then notifies or replaces the
 * adapters. The channel editor is opened for a result, and its return reloads the channels,
 * resetting to the first page when the result is OK. A floating ad is fetched when a switch is on
 * and opens its link when tapped, and a one-time guide dialog appears for logged-in users.
 */
package com.obvovik.news.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.fragment.TabFragment;
import com.brivonia.analytics.EventReporter;
import android.text.TextUtils;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.ImageLoadHelper;
import com.brivonia.util.SystemUtils;
import com.zentenix.absadapter.AbsAdapter;
import com.zentenix.taber.Taber;
import com.zentenix.taber.indicator.BarIndicatorDrawer;
import com.obvovik.news.R;
import com.obvovik.news.libs.activity.ChannelWebFragment;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.channel.ChannelsActivity;
import com.obvovik.news.libs.activity.home.ChannelFragmentFactory;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ViewUtils;
import com.obvovik.news.libs.cache.Cache;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.dialog.GuideTipDialog;
import com.obvovik.news.libs.model.ChannelTitle;
import com.obvovik.news.libs.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends TabFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Also returned as the page name.
     */
    public static final String TAG = HomeFragment.class.getCanonicalName();

    private TextView categoryText;
    private MyViewPager viewPager = null;
    private Taber taber = null;
    /**
     * The same list instance is handed to AbsAdapter and to ChannelPagerAdapter. It is cleared and
     * refilled in place and never reassigned, so both adapters see the new contents after a
     * notify.
     */
    private List<ChannelTitle> channels = new ArrayList<ChannelTitle>();
    private ChannelPagerAdapter pagerAdapter = null;
    private ImageView suspensionImage;
    private View closeButton;
    private View suspensionLayout;
    /**
     * Link of the ad item picked in loadFloatingAd; null until an ad loads.
     */
    private String suspensionLink;

    @Override
    public String getPageName() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryText = (TextView) view.findViewById(R.id.category);
        taber = (Taber) view.findViewById(R.id.taber);
        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        suspensionLayout = view.findViewById(R.id.suspension_layout);
        suspensionImage = (ImageView) view.findViewById(R.id.suspension);
        closeButton = view.findViewById(R.id.close);

        suspensionLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // 编辑与搜索
        view.findViewById(R.id.editor).setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);

        // taber
        BarIndicatorDrawer barIndicatorDrawer = new BarIndicatorDrawer();
        barIndicatorDrawer.setRatio(0.5f);
        taber.setIndicator(barIndicatorDrawer);
        // Tabs and pager are linked both ways: the pager reports page changes to taber, and the
        // tab click listener below moves the pager.
        taber.initViewPager(viewPager);
        taber.setOnPageChangeListener(this);

        AbsAdapter<ChannelTitle> myAdapter = new AbsAdapter<ChannelTitle>(getActivity(), channels, R.layout.layout_tab) {

            @Override
            protected boolean onItemAdapter(ViewHolder holder, ChannelTitle item, int position) {
                TextView textView = holder.findTextView(R.id.text);
                textView.setText(item.getChaname());
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.white));
                return false;
            }
        };
        taber.setItems(myAdapter);
        // viewPager
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channels);
        viewPager.setOnPageChangeListener(taber);
        viewPager.setAdapter(pagerAdapter);

        taber.setOnItemClickListener(new Taber.OnTabClickListener() {
            @Override
            public void onTabClick(Taber taber, int position, View view) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });

        // With no cached channels this returns early and the list stays empty, so the label and
        // event below are skipped.
        loadChannels(false);

        if (!channels.isEmpty()) {
            ChannelTitle channel = channels.get(0);
            categoryText.setText(channel.getChaname());
            EventReporter.trackEvent(getActivity(), "channel_home_" + channel.getChaid());
        }
        loadFloatingAd();

        // The flag is written right after the dialog is shown, so the guide appears at most once
        // while the flag is stored. Logged-out users never see it and the flag stays false for
        // them.
        if (!DeviceInfo.getPrefs().getBoolean("home_guide_step_one", false) && AccountHelper.isLoggedIn()) {
            GuideTipDialog.newInstance(R.layout.fragment_guide_tip1, 0).show(getFragmentManager(), GuideTipDialog.class.getCanonicalName());
            DeviceInfo.getPrefs().edit().putBoolean("home_guide_step_one", true).apply();
        }
    }

    /**
     * Runs only when the point switch is on; otherwise the ad layout keeps its inflated
     * visibility.
     */
    private void loadFloatingAd() {
        if (PointHelper.isPointSwitchOn()) {
            RequestParams params = new RequestParams();
            params.putString("position", "hp_levitate");
            HttpClient.postSigned("/browser/getAdv", params, new ResponseCallback() {
                @Override
                public void onDataArray(JSONArray data) {
                    super.onDataArray(data);
                    if (data.length() == 0) {
                        suspensionLayout.setVisibility(View.GONE);
                    } else {
                        suspensionLayout.setVisibility(View.VISIBLE);
                        // Picks one ad at random; a length of 3 gives index 0, 1 or 2. nextInt
                        // needs a positive bound, which the empty check above guarantees.
                        JSONObject object = data.optJSONObject(new Random().nextInt(data.length()));
                        String pic = object.optString("pic", "");
                        String link = object.optString("link", "");
                        ImageLoadHelper.loadErrorImage(getContext(), suspensionImage, pic);
                        suspensionLink = link;
                    }
                }

            });
        }

    }

    /**
     * Reads the "localchannels" cache and falls back to "homechannels", copying that text into
     * "localchannels" so later loads find it under the first key. If neither holds text, it
     * returns without touching the list or the adapters.
     */
    private void loadChannels(boolean isReset) {
        // Stops here while detached, since getChildFragmentManager and the views are needed below.
        if (!isAdded()) {
            return;
        }
        Cache localChannel = CacheHelper.loadCache(AppContextHolder.getInstance().getContext(),
                "localchannels", 0L);
        if (localChannel == null || TextUtils.isEmpty(localChannel.getCache())) {
            localChannel = CacheHelper.loadCache(AppContextHolder.getInstance().getContext(),
                    "homechannels", 0L);
            if (localChannel != null && !TextUtils.isEmpty(localChannel.getCache())) {
                CacheHelper.saveToPreferences(AppContextHolder.getInstance().getContext(),
                        "localchannels", localChannel.getCache());
            } else {
                return;
            }
        }

        // Cleared before parsing. If the JSON is malformed, the exception is only printed and the
        // list keeps whatever items were parsed before the failure, possibly none.
        channels.clear();
        try {
            JSONObject jsonObject = new JSONObject(localChannel.getCache());
            JSONArray array = jsonObject.optJSONArray("selected");
            // A missing "selected" array leaves the list empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                ChannelTitle channel = new ChannelTitle(array.optJSONObject(i));
                channels.add(channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        taber.notifyDataSetChanged(true);
        // On reset a new FragmentStatePagerAdapter replaces the old one, dropping fragments and
        // state tied to the old channel order. Pager and tabs then return to index 0, and the
        // label shows the first channel. The offscreen limit of 0 is raised again in
        // onPageSelected.
        if (isReset) {
            pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channels);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(0);
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            }
            if (taber.getPosition() != 0) {
                taber.setTab(0);
            }

            if (!channels.isEmpty()) {
                ChannelTitle channel = channels.get(0);
                categoryText.setText(channel.getChaname());
            }
        } else {
            // Without reset the existing adapter is told the shared list changed, and the current
            // page is kept.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新当前显示频道
     */
    @Override
    public void refreshCurrentChannel() {
        // Scrolls the visible channel to the top by taking the current page's channel id and
        // finding the child ChannelWebFragment with the same id. An index past the end of the
        // list, for example after the list shrank, returns without action.
        if (viewPager == null || !isAdded()) {
            return;
        }

        int index = viewPager.getCurrentItem();
        if (index >= channels.size()) {
            return;
        }

        String channelId = channels.get(index).getChaid();

        FragmentManager manager = getChildFragmentManager();
        if (manager == null) {
            return;
        }

        List<Fragment> fragments = manager.getFragments();
        if (fragments == null) {
            return;
        }

        // Fragments are matched by channel id rather than position; those with no channel are
        // skipped, and the first match ends the search.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ChannelWebFragment) {
                ChannelWebFragment channelWebFragment = (ChannelWebFragment) fragment;
                ChannelTitle channel = channelWebFragment.getChannel();
                if (channel == null) {
                    continue;
                }

                if (channelId.equals(channel.getChaid())) {
                    channelWebFragment.scrollToTop();
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads without reset, so the current adapter and page are kept.
        loadChannels(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the category label and reports an event for the newly selected channel.
        if (channels != null) {
            int pageCount = channels.size();
            if (position < pageCount) {
                ChannelTitle channel = channels.get(position);
                categoryText.setText(channel.getChaname());
                EventReporter.trackEvent(getActivity(), "channel_home_" + channel.getChaid());
            }

            // Sets the offscreen limit to the channel count, so after the first page change the
            // pager keeps every channel page alive; a reset in loadChannels sets it back to 0.
            viewPager.setOffscreenPageLimit(pageCount);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (v.getId() == R.id.editor) {
            EventReporter.trackEvent(getActivity(), "channel_editor");
            SystemUtils.blurActivity(activity);
            Intent intent = new Intent(activity, ChannelsActivity.class);
            // Request code 151 is matched in onActivityResult.
            startActivityForResult(intent, 151);
        } else if (v.getId() == R.id.search) {
            //search
        } else if (v.getId() == R.id.close) {
            // Hides the ad only for this view; a recreated view fetches the ad again.
            ViewUtils.setVisible(suspensionLayout, false);
        } else if (v.getId() == R.id.suspension_layout) {
            Navigator.openWebPage(getActivity(), suspensionLink);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 151) {
            // Any result reloads the channels, but only RESULT_OK rebuilds the pager and returns
            // to the first channel.
            loadChannels(resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * Pager adapter over the shared channel list; getItem builds each page through
     * ChannelFragmentFactory from the channel and its index.
     */
    private static class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        private List<ChannelTitle> channels;

        public ChannelPagerAdapter(FragmentManager fm, List<ChannelTitle> channels) {
            super(fm);
            this.channels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            ChannelTitle channel = channels.get(position);
            Fragment fragment = ChannelFragmentFactory.newInstance(channel, position);
            return fragment;
        }

        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Parcelable saveState() {
            // Below API 17 no state is saved, so pages are rebuilt from scratch after a restore.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return null;
            }
            return super.saveState();
        }
    }
}
