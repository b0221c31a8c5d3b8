/*
 * Opens the main screen on its Me tab inside the test app runner and checks what it shows and what
 * it opens. Logged-in tests cover the profile, balances and badge, the guide tip, the gold refresh
 * after a share, the carousel link, task cards with their claim and jump buttons, the task dot,
 * the about screen's update check and the task centre's push prompt. A final test covers the
 * logged-out entries. setUp starts each test logged out, with first-run and update prompts turned
 * off through prefs. openMeTab must run before tip, card or any lookup on main, because it sets
 * controller and main.
 */
package com.obvovik.news.libs.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.web.WebActivity;
import com.brivonia.http.BlockingHttpClient;
import com.obvovik.news.AppRunner;
import com.obvovik.news.activity.AboutActivity;
import com.obvovik.news.activity.MainActivity;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.activity.task.TaskActivity;
import com.obvovik.news.libs.dialog.GuideTipDialog;
import com.obvovik.news.libs.dialog.OpenPushDialog;
import com.obvovik.news.libs.dialog.TaskDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    private AppRunner runner;
    /**
     * Set only by openMeTab; tearDown skips destroy while it is still null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
        // Clears any session left from an earlier test, so each test chooses whether to log in.
        Session.user = null;
        Session.token = null;
        // Not a first run (no new-user packet) and the update check done today.
        DeviceInfo.getPrefs().edit().putBoolean("user_first_no_login", true).putLong("last_update", System.currentTimeMillis()).apply();
    }

    @After
    public void tearDown() {
        // Destroyed so that its fragments leave the app-wide event bus.
        if (controller != null) {
            controller.destroy();
        }
        runner.stop();
        Session.user = null;
        Session.token = null;
    }

    /**
     * Same 150-round polling as a plain wait, but it returns the result so callers can assert it
     * or combine it with other checks.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            AppRunner.waitForStart(100);
        }
        return condition.call();
    }

    /** Opens the main screen on the Me tab and waits for its task cards (none while logged out). */
    private ViewGroup openMeTab(final int taskCount) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.myView).performClick();
        // Passes only when the task container exists and holds exactly taskCount cards; logged out
        // it holds 0.
        assertTrue(waitFor(() -> main.findViewById(R.id.news_per_tasks_ly) != null
                && ((ViewGroup) main.findViewById(R.id.news_per_tasks_ly)).getChildCount() == taskCount));
        return (ViewGroup) main.findViewById(R.id.news_per_tasks_ly);
    }

    private GuideTipDialog tip() {
        // The guide tip is found under its class's canonical name as the fragment tag.
        return (GuideTipDialog) main.getSupportFragmentManager().findFragmentByTag(GuideTipDialog.class.getCanonicalName());
    }

    /**
     * Returns the first card whose title matches exactly, or fails with an AssertionError naming
     * the missing title.
     */
    private static View card(ViewGroup cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (title.equals(((TextView) cards.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void meTabShowsProfileBalancesAndBadgeAndRefreshesAfterAShare() throws Exception {
        runner.login("13900000021");
        openMeTab(3);
        assertTrue(waitFor(() -> AppRunner.texts(main).containsAll(java.util.Arrays.asList("hi 用户0021", "100金币", "0.00元"))));
        assertTrue(waitFor(() -> main.findViewById(R.id.message_icon).isShown()));
        // The guide tip shown for this account must be built from fragment_guide_tip2.
        assertTrue(waitFor(() -> tip() != null && tip().getArguments().getInt("layoutId") == R.layout.fragment_guide_tip2));

        // A share (on another screen) earns gold and marks the profile for a refresh: back on the Me tab it shows.
        controller.pause();
        ShareHelper.reportShareAction("share");
        // Resuming waits until the refresh key has left the prefs.
        assertTrue(waitFor(() -> !DeviceInfo.getPrefs().contains("profile_refresh_timemillis")));
        controller.resume();
        // Gold goes from 100 to 120 after resume, so the share's reward reached the tab.
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("120金币")));

        // Coming back to the tab loads the carousel; a page opens its link in the web screen.
        main.findViewById(R.id.homepage_btn).performClick();
        // Leaving for Home and coming back is what loads the carousel.
        main.findViewById(R.id.myView).performClick();
        final ViewGroup carousel = (ViewGroup) main.findViewById(R.id.flipper);
        assertTrue(waitFor(() -> carousel.isShown() && firstImage(carousel) != null));
        firstImage(carousel).performClick();
        Intent web = AppRunner.waitForStart(2000);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    }

    /**
     * Searches depth-first and returns the first ImageView in child order, or null.
     */
    private static ImageView firstImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ImageView found = child instanceof ImageView ? (ImageView) child
                    : child instanceof ViewGroup ? firstImage((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void claimingAFinishedTaskPaysOnceAndAJumpOpensItsScreen() throws Exception {
        runner.login("13900000022");
        ShareHelper.reportShareAction("share");
        ShareHelper.reportShareAction("share");
        // Waiting for both toasts makes sure both share reports were answered before the tab reads
        // the task progress.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
        ViewGroup cards = openMeTab(3);
        // Two reported shares show as "2/2" on that task's card.
        assertEquals("2/2", ((TextView) card(cards, "分享新闻").findViewById(R.id.news_per_task_read_content)).getText().toString());

        card(cards, "分享新闻").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskDialog);
        final TextView go = (TextView) dialog.findViewById(R.id.go);
        assertEquals("可领取", go.getText().toString());
        // The claim button is pressed twice: the task must pay once and answer the second press
        // with the already-claimed toast.
        go.performClick();
        go.performClick();
        assertTrue(waitFor(() -> "已完成".equals(go.getText().toString()) && "奖励已经领取过了".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(go.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.success).getVisibility());
        // The server's own profile record must show 170 points, read directly instead of through
        // the screen.
        assertEquals("170", BlockingHttpClient.requestJson(null, "my/updateprofile").getString("point"));

        // The comment task is not done yet: its button jumps to where it is done (jump 1: Home).
        dialog.dismiss();
        card(cards, "发表评论").performClick();
        TextView jump = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.go);
        assertEquals("立即前往", jump.getText().toString());
        jump.performClick();
        // The unfinished task's button switches to the Home tab and closes its dialog.
        assertTrue(main.findViewById(R.id.homepage_btn).isSelected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyTaskDotAnswerLeavesTheDotHidden() throws Exception {
        runner.login("13900000025");
        // An empty JSON array answers the unclaimed-task query for this account.
        runner.server.setAnswer("my/isThereUnGetTask", "[]");
        openMeTab(3);
        // Nothing positive can be polled for, so the test waits a fixed 1000 before checking that
        // the dot stays hidden.
        AppRunner.waitForStart(1000);
        assertFalse(main.findViewById(R.id.task_red_dot).isShown());
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        runner.login("13900000023");
        openMeTab(3);
        main.findViewById(R.id.p_about).performClick();
        Intent next = AppRunner.waitForStart(2000);
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        Activity about = AppRunner.launch(next).get();
        // The about screen must show version V1.0.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        about.findViewById(R.id.update).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现新版本：1.2.0")));

        // After the server reports version 1.0, the same check must answer that the app is up to
        // date.
        runner.server.setVersion("1.0", 1, false);
        about.findViewById(R.id.update).performClick();
        assertTrue(waitFor(() -> "当前已是最新版".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void taskCentreOpensItsPageAndAsksForPushWhileItIsOff() throws Exception {
        runner.login("13900000024");
        openMeTab(3);
        main.findViewById(R.id.news_per_taskcenter).performClick();
        Intent next = AppRunner.waitForStart(5000);
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        // The task centre link must carry the session's access token.
        assertTrue(next.getStringExtra("url").contains("/pages/taskcenter?access_token=" + Session.token));

        // Push is turned off before the task page launches, so the prompt is expected.
        DeviceInfo.getPrefs().edit().putBoolean("umeng_push_is_off", true).apply();
        TaskActivity task = (TaskActivity) AppRunner.launch(next).get();
        // onPageFinished is called directly with a null view to stand for the page finishing
        // loading.
        task.onPageFinished(null, next.getStringExtra("url"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenPushDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutMeTabOffersLoginAndOpensFaqAndCustomerService() throws Exception {
        // Logged out, the tab has zero task cards, and its profile fields show the login prompt
        // and "--".
        openMeTab(0);
        assertTrue(AppRunner.texts(main).containsAll(java.util.Arrays.asList("请登录", "--")));
        main.findViewById(R.id.message).performClick();
        assertEquals(LoginActivity.class.getName(), AppRunner.waitForStart(2000).getComponent().getClassName());

        main.findViewById(R.id.p_question).performClick();
        Intent faq = AppRunner.waitForStart(2000);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getStringExtra("url").endsWith("/more/faq"));

        main.findViewById(R.id.p_es).performClick();
        // Without the chat app installed the row shows a toast, yet it still starts an intent on
        // the mqqapi card link.
        assertEquals("请安装手机QQ", ShadowToast.getTextOfLatestToast());
        Intent group = AppRunner.waitForStart(5000);
        assertTrue(group.getDataString().startsWith("mqqapi://card/show_pslcard"));
    }
}
