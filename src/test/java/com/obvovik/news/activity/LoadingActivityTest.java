/*
 * Drives the splash screen under Robolectric against the server that AppRunner starts before each
 * test and stops after it, and checks which screen the start flow opens next. A first run caches
 * the home channels, stores the video switch and the splash advert URL, and leads to the guide. A
 * second start with user_first_no_login set leads to the advert screen instead. The other tests
 * stop the server to reach the retry dialog, or hold the server's lock so that back is pressed
 * before any answer arrives.
 */
package com.obvovik.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obvovik.news.AppRunner;
import com.obvovik.news.R;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.common.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * Each test gets its own runner: setUp starts it and tearDown stops it.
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

    @Test
    public void firstRunOpensGuideAndALaterStartShowsTheSplashAdvert() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Waits up to 30000 ms for the next started activity; a null result means nothing started
        // in that time, which the server-down test relies on.
        Intent next = AppRunner.waitForStart(30000);

        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CacheHelper.loadCache(RuntimeEnvironment.getApplication(), "homechannels", 0L).getCache().contains("科技"));
        assertEquals("1", DeviceInfo.getPrefs().getString("switch_video", null));

        // The advert request answers on its own thread: give it time to land.
        for (int i = 0; i < 50 && DeviceInfo.getPrefs().getString("ad_falsh", "").isEmpty(); i++) {
            AppRunner.waitForStart(100);
        }
        assertTrue(DeviceInfo.getPrefs().getString("ad_falsh", "").startsWith("http://127.0.0.1"));

        // With this flag set, the second splash takes the later-start path rather than the
        // first-run one.
        DeviceInfo.getPrefs().edit().putBoolean("user_first_no_login", true).apply();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        next = AppRunner.waitForStart(30000);
        assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serverDownRetriesThenShowsRetryDialog() throws Exception {
        // Stopping the server before the splash is built makes every request fail from the start.
        runner.stop();
        Robolectric.buildActivity(LoadingActivity.class).setup();

        // 15 s without any started activity shows the retries end in place rather than moving on,
        // which leaves the retry dialog as the latest one shown.
        assertNull(AppRunner.waitForStart(15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backOnTheSplashBeforeTheChannelsArriveOpensNothing() throws Exception {
        LoadingActivity loading;
        // The stand-in's handlers take its lock: holding it keeps the answers back until the splash is left.
        synchronized (runner.server) {
            loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // Back is pressed while the lock is still held, so the splash is left before any
            // channel answer arrives.
            loading.onBackPressed();
        }
        // Once the lock is released the answers land, yet nothing opens within 5 s; the stored
        // video switch shows the configuration was still processed.
        assertNull(AppRunner.waitForStart(5000));
        assertEquals("1", DeviceInfo.getPrefs().getString("switch_video", null));
    }
}
