/*
 * Sets up a looping image carousel and supplies its pages. setupBanner applies a 500 ms page
 * animation and an optional colored dot indicator, then attaches the adapter and resumes the
 * carousel. BannerAdapter builds one image page per InsertScreenInfo. A tap on a page reports an
 * event tagged with the adapter's source and then opens the item's link in a web page.
 * getRealCount reports zero pages until setItems supplies a list.
 */
package com.obvovik.news.libs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebParams;
import com.brivonia.util.AppContext;
import com.brivonia.util.ColorUtils;
import com.brivonia.util.ImageLoadHelper;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.insertscreen.InsertScreenInfo;

import java.util.List;

public class BannerUtil {
    /**
     * The adapter is attached before resume() is called, so playback resumes with these pages in
     * place.
     */
    public static void setupBanner(RollPagerView banner, BannerAdapter adapter, boolean hintVisible) {
        // The value is in milliseconds and sets the length of each page-change animation.
        banner.setAnimationDurtion(500);
        if (hintVisible) {
            banner.setHintView(new ColorPointHintView(AppContext.getContext(),
                    ColorUtils.getColorValue(R.color.hint_select), ColorUtils.getColorValue(R.color.hint_normal)));
        } else {
            // Passing null leaves the carousel with no position dots.
            banner.setHintView(null);
        }
        banner.setAdapter(adapter);
        banner.resume();
    }

    public static class BannerAdapter extends LoopPagerAdapter {
        /**
         * Only the values "center" and "invite" produce a tap event. Any other source skips
         * reporting, but the tap still opens the link.
         */
        private String source = "center";

        public BannerAdapter(RollPagerView viewPager, String source) {
            super(viewPager);
            this.source = source;
        }

        /**
         * The list is kept by reference as given, and each page and each tap index into it by
         * position.
         */
        private List<InsertScreenInfo> items;

        public void setItems(List<InsertScreenInfo> items) {
            this.items = items;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // The click handler reuses this context to start the web page.
            Context contex = container.getContext();
            ImageView view = new ImageView(contex);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions are zero-based, while event names are one-based. A tap on the
                    // first page with source "center" reports "center_ad_1".
                    switch (position + 1) {
                        default:
                            if ("center".equals(source)) {
                                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_","center_ad_" + (position + 1));
                            } else if ("invite".equals(source)) {
                                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_", "center_invite_ad_" + (position + 1));
                            }

                            break;
                    }
                    // If the link is null or empty, the tap only reports the event and opens
                    // nothing.
                    if (!TextUtils.isEmpty(items.get(position).getLink())) {
                        WebParams params = new WebParams();
                        params.setUrl(items.get(position).getLink());
                        WebLauncher.start(contex, params);
                    }

                }
            });

            ImageLoadHelper.loadErrorImage(contex, view, items.get(position).getPicUrl());
            return view;
        }

        @Override
        public int getRealCount() {
            // A null list counts as zero pages instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that getView created for this page.
            container.removeView((View) object);
        }
    }
}
