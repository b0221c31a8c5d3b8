/*
 * Builds a two-tab message screen in which a Taber tab strip and a ViewPager follow each other:
 * the first page is a NotificationFragment and the second a ReplyFragment. onCreate inflates the
 * layout, wires the close button, fills tabTitles and then builds the tab adapter and the pager
 * adapter. Both adapters read the same tabTitles list, so its size sets the tab count and the page
 * count alike. A tab click moves the pager, and the pager reports page changes back to the Taber.
 */
package com.obvovik.news.libs.activity.message;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brivonia.pager.PageProvider;
import com.brivonia.pager.RoundRectIndicator;
import com.brivonia.pager.TabPagerAdapter;
import com.zentenix.absadapter.AbsAdapter;
import com.zentenix.taber.Taber;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private Taber taber = null;

    private ViewPager viewPager = null;

    /**
     * Shared by the tab adapter and the PageProvider, so the order of titles must match the
     * positions getItem maps to fragments.
     */
    private List<String> tabTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFlagged(R.layout.activity_message, true);
        taber = (Taber) findViewById(R.id.taber);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //setup tabs
        taber.setIndicator(new RoundRectIndicator());
        taber.initViewPager(viewPager);
        // Index 0 becomes the notification page and index 1 the reply page.
        tabTitles.add("通知");
        tabTitles.add("评论");
        taber.setItems(new AbsAdapter<String>(this, tabTitles, R.layout.layout_tab) {

            @Override
            protected boolean onItemAdapter(ViewHolder vh, String data, int viewType) {
                return bindItem(vh, data, viewType);
            }

            protected boolean bindItem(ViewHolder vh, String data, int viewType) {
                TextView textView = vh.findTextView(R.id.text);
                textView.setTextColor(Color.WHITE);
                textView.setText(data);
                return false;
            }
        });
        taber.setOnItemClickListener(new Taber.OnTabClickListener() {
            @Override
            public void onTabClick(Taber parent, int position, View view) {
                // The tab position is used directly as the page index, which holds because both
                // counts come from tabTitles.
                viewPager.setCurrentItem(position);
            }
        });

        //setup viewpager
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), new PageProvider() {
            @Override
            public Fragment getItem(int i) {
                // Any position other than 1 yields a NotificationFragment, so a third title would
                // add a third notification page unless this branch grows.
                if (i == 1) {
                    return new ReplyFragment();
                }

                return new NotificationFragment();
            }

            @Override
            public int getCount() {
                return tabTitles.size();
            }
        });

        // The Taber itself listens for page changes, so swiping the pager updates the selected
        // tab.
        viewPager.setOnPageChangeListener(taber);
        viewPager.setAdapter(adapter);
    }

}
