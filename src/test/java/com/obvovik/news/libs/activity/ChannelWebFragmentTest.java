/*
 * Checks the home page's channel strip and the channel WebView's link routing under Robolectric,
 * against the server that AppRunner starts per test. The splash runs first so the channel list is
 * stored; MainActivity then shows the channels in order, and the visible ChannelWebFragment loads
 * the first channel's URL. Links on the channel's own path stay in the page, article links start
 * NewsWebActivity, and links under the stored video_channel_url prefix start NewsVideoWebActivity.
 * An ad reported through the page's native bridge opens AdWebActivity on the landing URL. A second
 * test opens the video tab without the splash having run.
 */
package com.obvovik.news.libs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivonia.app.web.innerjs.WebJavaScript;
import com.obvovik.news.AppRunner;
import com.obvovik.news.R;
import com.obvovik.news.activity.LoadingActivity;
import com.obvovik.news.activity.MainActivity;
import com.obvovik.news.activity.home.HomeFragment;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.news.AdWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelWebFragmentTest {
    private AppRunner runner;
    /**
     * Kept in a field so tearDown can take it through pause, stop and destroy; it stays null when
     * a test builds no MainActivity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        runner.stop();
    }

    @Test
    public void homeShowsTheChannelsInOrderAndFeedLinksOpenArticleVideoAndAdScreens() throws Exception {
        // The splash runs first so the channel list is fetched and stored before MainActivity
        // reads it; the started intent itself is ignored.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        AppRunner.waitForStart(30000);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);

        // The tab bar's first child holds one view per channel, each with its name in R.id.text.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.taber)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "娱乐", "体育", "科技"), names);

        ChannelWebFragment channel = null;
        // The visible channel page is the fragment whose user-visible hint is true; if more than
        // one matched, the last would be kept.
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ChannelWebFragment && fragment.getUserVisibleHint()) {
                channel = (ChannelWebFragment) fragment;
            }
        }
        assertEquals("1", channel.getChannel().getChaid());
        WebView web = (WebView) channel.getView().findViewById(R.id.webview);
        assertEquals(channel.getChannel().getUrl(), shadowOf(web).getLastLoadedUrl());
        // Puts the channel URL in the WebView's history, so the page has a current entry before
        // the link checks.
        shadowOf(web).pushEntryToHistory(channel.getChannel().getUrl());

        // A link on the channel page's own path stays in the page; nothing opens.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, channel.getChannel().getUrl() + "?page=2"));
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // The feed's links are Baidu content-union (cpu.baidu.com) pages, the only host Navigator knows. The stand-in
        // serves its video channel on its own host, so the prefix the real server would send is set here.
        String article = "https://cpu.baidu.com/1022/BAIDU_CPU_APP_ID/detail/1001";
        // A true return means the client took over the link: it started NewsWebActivity and kept
        // the WebView from loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, article));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(article, next.getStringExtra("url"));

        // With this prefix stored, the next link falls under the video channel and routes to the
        // video screen instead of the article screen.
        DeviceInfo.getPrefs().edit().putString("video_channel_url", "https://cpu.baidu.com/1033/BAIDU_CPU_APP_ID").commit();
        String video = "https://cpu.baidu.com/1033/BAIDU_CPU_APP_ID/detail/2001";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, video));
        next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewsVideoWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video, next.getStringExtra("url"));

        // The page's script reports an ad item through the bridge: it opens on the ad screen.
        WebJavaScript bridge = (WebJavaScript) shadowOf(web).getJavascriptInterface("native");
        // The bridge receives the item as JSON with type ad; the start it triggers is posted, so
        // the looper is idled before it is read.
        bridge.cpulink("{\"type\":\"ad\",\"url\":\"https://ad.example/landing\"}");
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), next.getComponent().getClassName());
        // The ad screen is launched from the captured intent to check that its WebView loads the
        // landing URL.
        AdWebActivity ad = (AdWebActivity) AppRunner.launch(next).get();
        assertEquals("https://ad.example/landing", shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theVideoTabOpensBeforeTheStartHasStoredItsChannel() throws Exception {
        // Without the splash no video channel has been stored, yet tapping the video tab must
        // still show its page.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.dayli_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment video = main.get().getSupportFragmentManager().findFragmentByTag(VideoWebFragment.CANONICAL_NAME);
        assertTrue(video.isVisible());
    }
}
