package com.obvovik.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvovik.news.activity.GuideActivity;
import com.obvovik.news.activity.LoadingActivity;
import com.obvovik.news.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: `mvn -B -q test -Dtest=StartApp`. Starts the backend stand-in, creates the app from its manifest under
 * Robolectric and launches the launcher twice (a first run, then a later start), following each screen that the app
 * opens. It prints each screen's activity and texts and saves a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner().start();
        try {
            System.out.println("== first run");
            run();
            System.out.println("== a later start");
            run();
        } finally {
            runner.stop();
        }
    }

    private void run() throws Exception {
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        opened.add(Robolectric.buildActivity(LoadingActivity.class).setup());
        Activity activity = opened.get(0).get();
        show(activity);
        while (!(activity instanceof MainActivity)) {
            if (activity instanceof GuideActivity) {
                // The enter button shows on the last page: go there and tap it, as a person would.
                android.support.v4.view.ViewPager pager = activity.findViewById(R.id.pager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                View enter = activity.findViewById(R.id.enter);
                show(activity);
                enter.performClick();
            }
            Intent next = AppRunner.waitForStart(30000);
            if (next == null) {
                System.out.println("(no further screen; " + activity.getClass().getSimpleName() + " stays)");
                show(activity);
                return;
            }
            opened.add(AppRunner.launch(next));
            activity = opened.get(opened.size() - 1).get();
            show(activity);
        }
        AppRunner.waitForStart(3000);
        show(activity);
        // The run ends as a person leaving the app would end it, so that the next start begins afresh.
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        File file = new File("target/start/" + String.format("%02d", ++shot) + "-" + name + ".png");
        // Lets pictures and answers that load on other threads land, moving the clock a frame at a time; the
        // screen is drawn midway too, as a display would, since a picture fades in from its first draw.
        for (int i = 0; i < 55; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(50);
            if (i == 20) {
                AppRunner.screenshot(activity, file);
            }
        }
        AppRunner.screenshot(activity, file);
        System.out.println("screen: " + activity.getClass().getName() + "  (" + file + ")");
        System.out.println("  texts: " + AppRunner.texts(activity));
    }
}
