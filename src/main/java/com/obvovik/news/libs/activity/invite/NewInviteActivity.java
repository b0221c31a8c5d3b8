/*
 * Builds the invite screen: a pager with three tabs whose titles decide which fragment each page
 * gets, a friend-management action in the title bar, and an advert area filled from a signed
 * request. The advert response picks the layout: none hides the carousel, one advert shows a
 * static banner that opens its link, and two or more fill the rolling carousel, which is paused
 * and resumed with the activity.
 */
package com.obvovik.news.libs.activity.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebParams;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.AppContext;
import com.brivonia.util.ImageLoadHelper;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.activity.friend.FriendActivity;
import com.obvovik.news.libs.insertscreen.InsertScreenInfo;
import com.obvovik.news.libs.utils.BannerUtil;
import com.obvovik.news.libs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewInviteActivity extends BaseActivity {
    private RollPagerView rollPager;
    private ImageView singleBanner;
    private BannerUtil.BannerAdapter bannerAdapter;
    private TabLayout tabLayout;
    /**
     * The order here sets the tab order, and TabAdapter.getItem matches these exact strings, so a
     * title change must be made in both places.
     */
    List<String> tabTitles = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Filled by loadAdverts; onResume reads its size to decide whether the carousel should play.
     */
    private List<InsertScreenInfo> adverts = new ArrayList<>();

    public NewInviteActivity() {
        tabTitles.add("晒收益");
        tabTitles.add("嘿嘿嘿");
        tabTitles.add("二维码");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_new);
        setTitle(R.string.invite_friends);
        // Reports an event and opens FriendActivity from the title bar's right text.
        setRightText("好友管理", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_qrcode_friends");
                Intent intent = new Intent(NewInviteActivity.this, FriendActivity.class);
                startActivity(intent);
            }
        });
        initViews();
    }

    private void initViews() {
        tabLayout = findView(R.id.table);
        rollPager = findView(R.id.flipper);
        singleBanner = findView(R.id.single_banner);
        bannerAdapter = new BannerUtil.BannerAdapter(rollPager, "invite");
        viewPager = (ViewPager) findViewById(R.id.pager);
        TabAdapter pagerAdapter = new TabAdapter(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setFocusableInTouchMode(false);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates tabs from the adapter's page titles, which TabAdapter does
        // not provide, so they are removed and recreated with text from tabTitles in the same
        // order as the pages.
        tabLayout.removeAllTabs();
        for (String title : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
        }
        loadAdverts();
    }

    private void loadAdverts() {
        RequestParams params = new RequestParams();
        params.putString("position", "invite_carousel");
        // Only onDataArray is overridden, so other result kinds get the base ResponseCallback
        // behavior.
        HttpClient.postSigned("/browser/getAdv", params, new ResponseCallback() {
            @Override
            public void onDataArray(JSONArray jsonArray) {
                super.onDataArray(jsonArray);
                // An empty array hides the carousel but leaves singleBanner's visibility as it
                // was.
                if (jsonArray.length() == 0) {
                    rollPager.setVisibility(View.GONE);
                } else {
                    InsertScreenInfo info;
                    JSONObject object;
                    // Cleared first so that a repeated response replaces the list instead of
                    // appending to it.
                    adverts.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.optJSONObject(i);
                        info = new InsertScreenInfo(object);
                        adverts.add(info);
                    }
                    // For example, one advert shows only the static banner with the carousel
                    // hidden, while three adverts show the carousel with all three items.
                    if (adverts.size() == 1) {
                        ViewUtils.setVisible(singleBanner, true);
                        ViewUtils.setVisible(rollPager, false);
                        ImageLoadHelper.loadErrorImage(getApplicationContext(), singleBanner, adverts.get(0).getPicUrl());
                        singleBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                                        "center_invite_ad_1");
                                // The banner click opens the advert link in the in-app web screen;
                                // when the link is empty it only reports the event.
                                if (!TextUtils.isEmpty(adverts.get(0).getLink())) {
                                    WebParams webParams = new WebParams();
                                    webParams.setUrl(adverts.get(0).getLink());
                                    WebLauncher.start(NewInviteActivity.this, webParams);
                                }
                            }
                        });
                    } else {
                        rollPager.setVisibility(View.VISIBLE);
                        BannerUtil.setupBanner(rollPager, bannerAdapter, true);
                        bannerAdapter.setItems(adverts);
                        bannerAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel is paused with the activity whatever the advert count.
        rollPager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only for two or more adverts, since a single advert is shown as a
        // static banner, and only when the carousel is not already playing.
        if (!rollPager.isPlaying() && adverts.size() > 1) {
            rollPager.resume();
        }
    }

    /**
     * Creates a new fragment on each getItem call, so the tab event below is reported when a
     * page's fragment is built, not each time a tab is shown.
     */
    private static class TabAdapter extends FragmentStatePagerAdapter {
        List<String> titles;

        public TabAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            String title = titles.get(position);
            // tabType 1 or 2 selects which share URL InviteShareFragment loads; any title other
            // than the first two yields the QR code fragment without arguments.
            if ("晒收益".equals(title)) {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_ssy");
                fragment = new InviteShareFragment();
                Bundle b = new Bundle();
                b.putInt("tabType", 1);
                fragment.setArguments(b);
            } else if ("嘿嘿嘿".equals(title)) {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_hhh");
                fragment = new InviteShareFragment();
                Bundle b = new Bundle();
                b.putInt("tabType", 2);
                fragment.setArguments(b);
            } else {
                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_",
                        "center_invite_qrcode");
                fragment = new InviteCodeFragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // A null title list gives zero pages.
            return titles == null ? 0 : titles.size();
        }
    }


}
