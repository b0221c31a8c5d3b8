/*
 * Exercises the main screen under Robolectric against the server that AppRunner starts per test.
 * It covers tab switching with the Me tab's red dot and the jumpRead event, and the server switch
 * that hides the video tab. It also covers push URLs handed to the splash, which reach the article
 * or video screen, and the daily interstitial and floating ads, which open their links, with the
 * interstitial appearing once a day even when its answer lands while the app is stopped. Several
 * checks poll with AppRunner.waitForStart as a bounded pause, and idle the main looper so that
 * posted fragment transactions run before assertions.
 */
package com.obvovik.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.brivonia.app.event.EventBus;
import com.brivonia.app.web.WebActivity;
import com.brivonia.app.web.innerjs.JumpReadEvent;
import com.brivonia.http.BlockingHttpClient;
import com.brivonia.http.RequestParams;
import com.obvovik.news.AppRunner;
import com.obvovik.news.R;
import com.obvovik.news.activity.home.HomeFragment;
import com.obvovik.news.libs.activity.NewsVideoWebActivity;
import com.obvovik.news.libs.activity.NewsWebActivity;
import com.obvovik.news.libs.activity.VideoWebFragment;
import com.obvovik.news.libs.activity.home.PersonalFragment;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.insertscreen.InsertScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new runner is made for every test; tearDown stops it.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Counts a fragment as shown only if it is found by tag, added and not hidden, so a tab page
     * that is merely hidden after a switch reads as not shown.
     */
    private static boolean shown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void tabsSwitchPagesMeTabShowsTheTaskRedDotAndTheVideoTabFollowsItsSwitch() throws Exception {
        // Two share operations are recorded for the logged-in user before MainActivity exists, so
        // the data it loads at start already includes them; the red dot check below depends on
        // that state.
        runner.login("13800000001");
        RequestParams share = new RequestParams();
        share.putString("action_type", "share");
        BlockingHttpClient.requestJson(share, "my/userOperation");
        BlockingHttpClient.requestJson(share, "my/userOperation");

        MainActivity main = runner.startMain();
        View redDot = main.findViewById(R.id.EsView);
        // Polls for at most 100 rounds of 50 ms, about 5 s, until the red dot appears.
        for (int i = 0; i < 100 && redDot.getVisibility() != View.VISIBLE; i++) {
            AppRunner.waitForStart(50);
        }
        assertEquals(View.VISIBLE, redDot.getVisibility());
        assertTrue(shown(main, HomeFragment.TAG));
        assertTrue(main.findViewById(R.id.homepage_btn).isSelected());

        main.findViewById(R.id.dayli_btn).performClick();
        // The click's fragment change is posted to the main looper; idling it applies the change
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, VideoWebFragment.CANONICAL_NAME));
        assertFalse(shown(main, HomeFragment.TAG));
        assertTrue(main.findViewById(R.id.dayli_btn).isSelected());
        Fragment video = main.getSupportFragmentManager().findFragmentByTag(VideoWebFragment.CANONICAL_NAME);
        // The video tab's WebView must have loaded the video feed URL ending in
        // /feed/video/BAIDU_CPU_APP_ID.
        assertTrue(shadowOf((WebView) video.getView().findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/feed/video/BAIDU_CPU_APP_ID"));

        main.findViewById(R.id.myView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, PersonalFragment.TAG));
        assertFalse(shown(main, VideoWebFragment.CANONICAL_NAME));

        // The page's jumpRead posts this event: Home comes forward.
        EventBus.getInstance().post(new JumpReadEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, HomeFragment.TAG));
        assertTrue(main.findViewById(R.id.homepage_btn).isSelected());

        assertEquals(View.VISIBLE, main.findViewById(R.id.dayli_btn).getVisibility());
        // The switch is read when a MainActivity is created, so the check is made on a freshly
        // started one; the screen opened earlier is not re-examined.
        runner.server.setSwitch("video_channel", "0");
        main = runner.startMain();
        assertEquals(View.GONE, main.findViewById(R.id.dayli_btn).getVisibility());
    }

    @Test
    public void pushArticleGivenToTheLauncherOpensAfterTheSplash() throws Exception {
        // commit writes synchronously, so the splash built on the next line already sees the flag.
        DeviceInfo.getPrefs().edit().putBoolean("user_first_no_login", true).commit();
        String url = "https://cpu.baidu.com/1022/BAIDU_CPU_APP_ID/detail/1001";
        Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("imagenews", url)).setup();

        Intent next = AppRunner.waitForStart(30000);
        // Each screen started on the way, such as an advert, is opened in turn until
        // NewsWebActivity starts or a 30 s wait yields null.
        while (next != null && !NewsWebActivity.class.getName().equals(next.getComponent().getClassName())) {
            runner.open(next);
            next = AppRunner.waitForStart(30000);
        }
        assertNotNull(next);
        assertEquals(url, next.getStringExtra("url"));
        // GOTO_PUSH must be unset once the pushed article has opened.
        assertNull(DeviceInfo.getPrefs().getString("GOTO_PUSH", null));
    }

    @Test
    public void pushVideoArrivingWhileMainIsOpenOpensTheVideoScreen() throws Exception {
        MainActivity main = runner.startMain();
        // Gives the start up to 1 s to settle before the push arrives; the result is ignored.
        AppRunner.waitForStart(1000);
        String url = "https://cpu.baidu.com/1033/BAIDU_CPU_APP_ID/detail/2001";
        Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("videonews", url)).setup();
        // The start runs again too (it may open the splash advert): look for the video screen among the started ones.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !NewsVideoWebActivity.class.getName().equals(next.getComponent().getClassName())) {
            // Drains main's queue of started activities, skipping any others, until the video
            // screen or the queue's end (null).
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(url, next.getStringExtra("url"));
    }

    @Test
    public void dailyInterstitialShowsOnceADayAndItAndTheFloatingAdOpenTheirLinks() throws Exception {
        DeviceInfo.getPrefs().edit().putBoolean("user_first_no_login", true).commit();
        MainActivity main = runner.startMain();
        InsertScreenFragment ad = null;
        // Polls up to about 5 s (100 × 50 ms) for the interstitial, which is added under its
        // class's canonical name.
        for (int i = 0; i < 100 && ad == null; i++) {
            AppRunner.waitForStart(50);
            ad = (InsertScreenFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(InsertScreenFragment.class.getCanonicalName());
        }
        assertNotNull(ad);
        // Tapping the interstitial's image starts WebActivity on the link ending in /ad/2; the
        // floating ad below leads to /ad/3.
        ad.getView().findViewById(R.id.image).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/ad/2"));

        View floating = main.findViewById(R.id.suspension_layout);
        for (int i = 0; i < 100 && floating.getVisibility() != View.VISIBLE; i++) {
            AppRunner.waitForStart(50);
        }
        assertEquals(View.VISIBLE, floating.getVisibility());
        floating.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/ad/3"));

        main = runner.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Advancing the looper 2 s gives a second MainActivity the chance to show the
        // interstitial; none appears, because it was already shown today.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(InsertScreenFragment.class.getCanonicalName()));
    }

    @Test
    public void theDailyInterstitialAnsweredAfterTheAppWasLeftShowsOnReturn() throws Exception {
        DeviceInfo.getPrefs().edit().putBoolean("user_first_no_login", true).commit();
        ActivityController<MainActivity> screen;
        // The stand-in's handlers take its lock: holding it keeps the ad's answer back until the app is left.
        synchronized (runner.server) {
            screen = Robolectric.buildActivity(MainActivity.class).setup();
            // The activity is paused, has its state saved and is stopped while the lock is held,
            // so the ad's answer can only arrive after the app has been left.
            screen.pause().saveInstanceState(new Bundle()).stop();
        }
        MainActivity main = screen.get();
        // Waits until the interstitial fragment has been added, even though the activity is
        // stopped.
        AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(InsertScreenFragment.class.getCanonicalName()));
        screen.restart().resume();
        // After restart and resume the interstitial's dialog must be on screen.
        assertTrue(((InsertScreenFragment) main.getSupportFragmentManager()
                .findFragmentByTag(InsertScreenFragment.class.getCanonicalName())).getDialog().isShowing());
        // This test built its own controller, so it takes the activity through to destroy itself.
        screen.pause().stop().destroy();
    }
}
