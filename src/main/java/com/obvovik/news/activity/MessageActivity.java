/*
 * Hosts notifications at pager position 0 and replies at position 1, with a Taber tab strip bound
 * to the pager. A tab tap sets the pager's current item, and the Taber listens to page changes, so
 * a tap or a swipe updates both views. The page count comes from items, so a new label needs a
 * matching branch in getItem, or it gets a NotificationFragment.
 */
package com.obvovik.news.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zentenix.absadapter.AbsAdapter;
import com.zentenix.taber.Taber;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.pager.PageProvider;
import com.brivonia.pager.RoundRectIndicator;
import com.brivonia.pager.TabPagerAdapter;
import com.obvovik.news.libs.activity.message.NotificationFragment;
import com.obvovik.news.libs.activity.message.ReplyFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActionBarActivity {
    private static final String TAG = "MessageActivity";
    private ViewPager viewPager = null;
    private List<String> items = new ArrayList<>();
    private Taber mTaber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message, true);
        mTaber = (Taber) findViewById(R.id.taber);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTaber.setIndicator(new RoundRectIndicator());
        mTaber.initViewPager(viewPager);
        items.add("通知");
        items.add("评论");
        mTaber.setItems(new AbsAdapter(this, items, R.layout.layout_tab) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, Object item, int position) {
                return bindTab(holder, (String) item, position);
            }

            protected boolean bindTab(ViewHolder holder, String text, int position) {
                holder.setTextById(R.id.text, text);
                return false;
            }
        });
        // A tab tap moves the pager to the same index.
        mTaber.setOnItemClickListener(new Taber.OnTabClickListener() {
            @Override
            public void onTabClick(Taber parent, int position, View v) {
                viewPager.setCurrentItem(position);
            }
        });
        TabPagerAdapter mfragmentAdapter = new TabPagerAdapter(getSupportFragmentManager(), new PageProvider() {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 1 gets a NotificationFragment.
                if (position == 1) {
                    return new ReplyFragment();
                }
                return new NotificationFragment();
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
        // Page changes go back to the Taber, which keeps its selection in step with swipes.
        viewPager.setOnPageChangeListener(mTaber);
        viewPager.setAdapter(mfragmentAdapter);
    }

}
