/*
 * Drives the invite screen and the friend list under Robolectric against the local server that
 * AppRunner starts before each test and stops after it. Each test logs in a phone number, builds
 * the activity, then calls idle() in loops of at most 400 turns until a view or adapter reaches
 * the expected state. Each idle() turn both advances the main looper and sleeps, so posted work
 * and work on other threads get time to finish. Shares are checked through the Intent that
 * AppRunner.waitForStart returns, and fragments are looked up by type in the activity's fragment
 * manager.
 */
package com.obvovik.news.libs.activity.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvovik.news.AppRunner.row;
import static com.obvovik.news.AppRunner.rows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brivonia.app.share.ShareActivity2;
import com.brivonia.util.ImageOptionsHelper;
import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.friend.FriendActivity;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewInviteActivityTest {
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
    public void inviteScreenSharesTheEarningsPictureAndTheInviteLink() throws Exception {
        runner.login("13800000001");
        NewInviteActivity activity = Robolectric.buildActivity(NewInviteActivity.class).setup().get();
        View banner = activity.findViewById(R.id.single_banner);
        // At most 400 turns of about 150 ms each (100 ms of looper time plus a 50 ms sleep),
        // stopping as soon as the banner shows; the assert below fails if it never does.
        for (int i = 0; i < 400 && banner.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        // The single banner takes the flipper's place: one must be visible while the other is
        // gone.
        assertTrue(banner.getVisibility() == View.VISIBLE && activity.findViewById(R.id.flipper).getVisibility() == View.GONE);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.table);
        assertEquals(3, tabs.getTabCount());
        // Index 2 is the third tab, which is selected later to reach the QR-code fragment.
        assertEquals("二维码", tabs.getTabAt(2).getText().toString());

        // The earnings page loads the user's share page; once it has loaded, its picture is shared.
        Fragment shai = fragment(activity, InviteShareFragment.class);
        WebView web = (WebView) shai.getView().findViewById(R.id.web);
        // The loaded URL must equal the share URL held in the logged-in user's session.
        assertEquals(Session.user.share.getShare_webview_shai(), shadowOf(web).getLastLoadedUrl());
        // A WebView gets no frame under Robolectric, so its capture draws nothing; the share still goes out.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The bask button shares the picture saved under the key "shai", so the click waits until
        // that path is no longer empty.
        for (int i = 0; i < 400 && ImageOptionsHelper.getSavedPicturePath("shai").isEmpty(); i++) {
            idle();
        }
        shai.getView().findViewById(R.id.bask).performClick();
        Intent share = AppRunner.waitForStart(5000);
        assertEquals(ShareActivity2.class.getName(), share.getComponent().getClassName());
        Share model = (Share) share.getSerializableExtra("shareModel");
        assertEquals("小明邀请你一起看新闻赚金币", model.getTitle());
        // The shared picture is the file saved for the "shai" key.
        assertTrue(model.getSharepic().endsWith("/Pictures/HeiHei/shai.jpg"));

        tabs.getTabAt(2).select();
        idle();
        Fragment code = fragment(activity, InviteCodeFragment.class);
        ImageView qr = (ImageView) code.getView().findViewById(R.id.code);
        // The QR image is set later than the tab switch, so the loop polls until the ImageView has
        // a drawable.
        for (int i = 0; i < 400 && qr.getDrawable() == null; i++) {
            idle();
        }
        assertNotNull(qr.getDrawable());
        code.getView().findViewById(R.id.share_link).performClick();
        share = AppRunner.waitForStart(5000);
        // The invite link ends with the same "10001" that the friend-list test passes to addFriend
        // for this account.
        assertTrue(((Share) share.getSerializableExtra("shareModel")).getShareurl().endsWith("/invite?code=10001"));
        code.getView().findViewById(R.id.reward).performClick();
        // The reward button opens a dialog, and that dialog's cancel button must close it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void afterALogoutTheShareButtonsShowTheLoginMessageAndShareNothing() throws Exception {
        runner.login("13800000001");
        NewInviteActivity activity = Robolectric.buildActivity(NewInviteActivity.class).setup().get();
        Fragment shai = fragment(activity, InviteShareFragment.class);
        WebView web = (WebView) shai.getView().findViewById(R.id.web);
        // Finishing the page load starts the picture save, as in the first test.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        for (int i = 0; i < 400 && ImageOptionsHelper.getSavedPicturePath("shai").isEmpty(); i++) {
            idle();
        }
        // The session ends while the screen is open (as a forced logout does).
        AccountHelper.logout(null);
        shai.getView().findViewById(R.id.bask).performClick();
        ((TabLayout) activity.findViewById(R.id.table)).getTabAt(2).select();
        idle();
        fragment(activity, InviteCodeFragment.class).getView().findViewById(R.id.share_link).performClick();
        assertEquals("参数错误，请重新登录", AppRunner.toastText());
        // Neither tap may start an activity: the test expects waitForStart to return null after
        // 1000 ms.
        assertNull(AppRunner.waitForStart(1000));
    }

    @Test
    public void friendListSortsByEachColumnAndLoadsMore() throws Exception {
        runner.login("13800000001");
        for (int i = 0; i < 20; i++) {
            // Adds 20 friends under "10001" with phones 13920000010 to 13920000029 ("139200000"
            // followed by 10 through 29).
            runner.server.addFriend("10001", "139200000" + (10 + i), 0);
        }
        FriendActivity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // 21 is a first page of 20 friends plus the footer row.
        List<String> rows = waitForRows(list, 21);
        // In the default order the account's three existing friends come first, ahead of the 20
        // just added; so the account has 23 friends in total.
        assertEquals(Arrays.asList("138****0004", "138****0002", "138****0003"), phones(rows.subList(0, 3)));
        // Row 20 is the footer; tapping it loads the rest: 23 friends plus the footer gives 24.
        row(list, 20).performClick();
        assertEquals(24, waitForRows(list, 24).size());

        // A column sort reloads from the first page, so the list is back to 21 rows.
        activity.findViewById(R.id.coin).performClick();
        rows = waitForRows(list, 21);
        assertEquals(Arrays.asList("138****0003", "138****0002", "138****0004"), phones(rows.subList(0, 3)));
        assertTrue(rows.get(0).contains("贡献260金币"));
        activity.findViewById(R.id.time).performClick();
        // The time sort keeps the count at 21, so waitForRows cannot see when the new order
        // arrives; the loop polls until the first row shows one of the added 139 numbers.
        for (int i = 0; i < 400 && !phones(rows(list)).get(0).startsWith("139"); i++) {
            idle();
        }
        assertTrue(phones(rows(list)).get(0).startsWith("139"));
    }

    @Test
    public void userWithoutFriendsSeesTheEmptyView() throws Exception {
        runner.login("13900000025");
        FriendActivity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
        // Any toast is taken as the sign that the friend request has finished.
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        assertEquals(Arrays.asList("还没有好友，快去邀请好友一起赚钱吧"), rows((RecyclerView) activity.findViewById(R.id.recycler)));
    }

    /**
     * Returns the first attached fragment of the given type, and fails the test if there is none.
     */
    private static Fragment fragment(NewInviteActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() throws InterruptedException {
        // idleFor moves the looper clock 100 ms ahead, so delayed tasks that fall due in that time
        // also run; the sleep gives other threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    private static List<String> phones(List<String> rows) {
        List<String> out = new ArrayList<>();
        for (String row : rows) {
            // Keeps only the first masked phone in a row ("1", two digits, four asterisks, four
            // digits), so "x 138****0004 y" becomes "138****0004"; a row with no such phone is
            // kept whole.
            out.add(row.replaceAll(".*?(1\\d\\d\\*{4}\\d{4}).*", "$1"));
        }
        return out;
    }

    /** Turns the looper until the list holds the number of rows (footer included). */
    private static List<String> waitForRows(RecyclerView list, int count) throws InterruptedException {
        // The count must match exactly; after 400 turns whatever rows exist are returned, and the
        // caller's asserts catch a wrong count.
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() != count; i++) {
            idle();
        }
        return rows(list);
    }
}
