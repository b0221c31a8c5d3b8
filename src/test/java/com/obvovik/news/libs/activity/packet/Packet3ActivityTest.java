/*
 * Tests the wallet screen, its three record lists and the CeilingTabHinges layout under
 * Robolectric, with AppRunner starting a local server for each test. Each record list is a
 * ListView whose last adapter item is a footer whose text shows the list's state. waitFor polls
 * the looper until the footer shows a given text, and rows renders each adapter item as text by
 * walking its views. Paging is driven by tapping the footer. Failed loads are made by stopping the
 * server and later calling serverBack. The last test feeds a hand-built touch sequence to
 * CeilingTabHinges and checks the margins it leaves on its two children.
 */
package com.obvovik.news.libs.activity.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.app.web.WebActivity;
import com.brivonia.view.nested.NestedListView;
import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.packet.view.CeilingTabHinges;
import com.obvovik.news.libs.common.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Packet3ActivityTest {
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
    public void walletShowsProfileBalancesAndPagesGoldRecordsWhileOtherListsAreEmpty() throws Exception {
        runner.login("13900000021");
        String uid = Session.user.uid;
        // The friends' gains land in a later second than the register reward: the paging cursor is in seconds.
        for (int i = 0; i < 20; i++) {
            // Twenty friends under the new user's uid give twenty friend-contribution gold records
            // of 10 each.
            runner.server.addFriend(uid, "139100000" + (10 + i), 0);
        }
        AppRunner.nextSecond();
        Packet3Activity activity = Robolectric.buildActivity(Packet3Activity.class).setup().get();
        // The wallet opens with a dialog, which its close button must dismiss before the lists are
        // checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.user_question_close).performClick();

        ListView gold = list(activity, GoldRecordFragment.class);
        waitFor(gold, "点击加载更多");
        List<String> rows = rows(gold);
        // 21 is 20 friend records plus the footer.
        assertEquals(21, rows.size());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // A row reads title, date and amount; the newest record, a friend's +10, comes first and
        // carries today's date.
        assertTrue(rows.get(0).startsWith("好友贡献：用户") && rows.get(0).contains(today) && rows.get(0).endsWith("+10金币"));
        // 300 gold is the 100 register reward plus 20 friends at 10 each.
        assertTrue(AppRunner.texts(activity).contains("300金币"));

        // The footer tap loads the older second, which holds only the register reward: 21 records
        // plus the footer makes 22 rows.
        footer(gold).performClick();
        waitFor(gold, "点击加载更多");
        rows = rows(gold);
        assertEquals(22, rows.size());
        assertTrue(rows.get(20).startsWith("新用户奖励 " + today) && rows.get(20).endsWith("+100金币"));
        // A further tap finds nothing older; the footer turns to the end note and the count stays
        // at 22.
        footer(gold).performClick();
        waitFor(gold, "金币记录只显示最近三天记录");
        assertEquals(22, rows(gold).size());

        waitFor(list(activity, IncomeFragment.class), "收入记录只显示最近三天记录");
        activity.findViewById(R.id.withdraw).performClick();
        waitFor(list(activity, WithdrawRecordFragment.class), "没有数据");
        // With no withdraw records, the footer is the only row.
        assertEquals(1, rows(list(activity, WithdrawRecordFragment.class)).size());
    }

    @Test
    public void recordListsLoadOnAFooterTapAfterAFailedRequest() throws Exception {
        runner.login("13900000026");
        runner.server.stop();
        Packet3Activity activity = Robolectric.buildActivity(Packet3Activity.class).setup().get();
        activity.findViewById(R.id.withdraw).performClick();
        List<ListView> lists = Arrays.asList(list(activity, GoldRecordFragment.class), list(activity, IncomeFragment.class),
                list(activity, WithdrawRecordFragment.class));
        for (ListView list : lists) {
            // With the server down, every list stops with the load-more footer, which is what lets
            // a tap retry.
            waitFor(list, "点击加载更多");
        }
        // The server is back: a tap on each footer asks for the records again.
        runner.serverBack();
        for (ListView list : lists) {
            footer(list).performClick();
        }
        // The gold list is polled by count: after the retry it needs at least one record besides
        // the footer.
        for (int i = 0; i < 400 && lists.get(0).getAdapter().getCount() < 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(rows(lists.get(0)).get(0).startsWith("新用户奖励"));
        waitFor(lists.get(1), "收入记录只显示最近三天记录");
        waitFor(lists.get(2), "没有数据");
    }

    @Test
    public void aJumpDownTheGoldRecordsLeavesTheListOffItsTop() throws Exception {
        runner.login("13900000025");
        for (int i = 0; i < 20; i++) {
            runner.server.addFriend(Session.user.uid, "139100001" + (10 + i), 0);
        }
        AppRunner.nextSecond();
        Packet3Activity activity = Robolectric.buildActivity(Packet3Activity.class).setup().get();
        NestedListView gold = (NestedListView) list(activity, GoldRecordFragment.class);
        waitFor(gold, "点击加载更多");
        // Jumps straight to row 15 without any touch scrolling.
        gold.setSelection(15);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(15, gold.getFirstVisiblePosition());
        // After the jump the first visible row is 15, so the list must not report itself as on
        // top.
        assertFalse(gold.isOnTop());
    }

    @Test
    public void cashOpensTheWithdrawPageAndComingBackRefreshesBalancesAndIncome() throws Exception {
        runner.login("13800000001");
        Packet3Activity activity = Robolectric.buildActivity(Packet3Activity.class).setup().get();
        // The first income load must finish before the user leaves, so the income checked below
        // comes from a new load.
        waitFor(list(activity, IncomeFragment.class), "收入记录只显示最近三天记录");
        activity.findViewById(R.id.cash).performClick();
        Intent page = AppRunner.waitForStart(10000);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/pages/withdraw?access_token=" + Session.token));
        // On the page the user turns all gold into money.
        HttpURLConnection exchange = (HttpURLConnection) new URL(System.getProperty("api.host")
                + "/pages/exchange?access_token=" + Session.token).openConnection();
        exchange.setRequestMethod("POST");
        assertEquals(200, exchange.getResponseCode());
        AppRunner.nextSecond();
        // Handing RESULT_OK back for the page's intent makes the screen reload its balances and
        // income.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);

        ListView income = list(activity, IncomeFragment.class);
        for (int i = 0; i < 400 && income.getAdapter().getCount() < 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // At the rate of 1000 in the title, +1.50 means 1500 gold was exchanged.
        assertTrue(rows(income).get(0).startsWith("金币兑换(汇率1000)") && rows(income).get(0).endsWith("+1.50元"));
        // After the exchange the gold balance is 0.
        assertTrue(AppRunner.texts(activity).containsAll(Arrays.asList("0金币", "5.00元", "7.00元")));
    }

    @Test
    public void rankAndFaqOpenTheirPages() throws Exception {
        runner.login("13900000023");
        Packet3Activity activity = Robolectric.buildActivity(Packet3Activity.class).setup().get();
        activity.findViewById(R.id.jumpQuestion).performClick();
        Intent next = AppRunner.waitForStart(10000);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("/pages/rank?access_token=" + Session.token));

        ArrayList<View> faq = new ArrayList<>();
        // The FAQ entry is found by its text.
        activity.getWindow().getDecorView().findViewsWithText(faq, "常见问题", View.FIND_VIEWS_WITH_TEXT);
        faq.get(0).performClick();
        // The FAQ page is the server's /more/faq exactly, with no token.
        assertEquals(System.getProperty("api.host") + "/more/faq", AppRunner.waitForStart(5000).getStringExtra("url"));
    }

    @Test
    public void aDownwardDragOnATouchableChildPullsTheHiddenHeaderBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set names the header view (id title) and the ceiling view (id list) that
        // the layout moves.
        CeilingTabHinges hinges = new CeilingTabHinges(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ceiling_header, "@id/title").addAttribute(R.attr.ceilinger, "@id/list").build());
        View header = new View(activity), ceiling = new View(activity);
        header.setId(R.id.title);
        ceiling.setId(R.id.list);
        // The ceiling view is clickable, so a touch would normally go to it; the parent must still
        // take the downward drag.
        ceiling.setClickable(true);
        hinges.addView(header, new FrameLayout.LayoutParams(-1, 200));
        hinges.addView(ceiling, new FrameLayout.LayoutParams(-1, 600));
        activity.setContentView(hinges);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Shown once; then the header has been pushed out of view and the ceiling view is at the top.
        hinges.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        ((FrameLayout.LayoutParams) header.getLayoutParams()).topMargin = -200;
        ((FrameLayout.LayoutParams) ceiling.getLayoutParams()).topMargin = 0;
        // requestLayout makes the new margins take effect before the drag.
        hinges.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A down at y 100, then moves 20 ms apart down to y 220: 120 px in total.
        int[] ys = {100, 110, 160, 220};
        for (int i = 0; i < ys.length; i++) {
            hinges.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    100, ys[i], 0));
        }
        // The header moves down by the 120 px drag: -200 + 120 = -80, and the ceiling view moves
        // from 0 to 120.
        assertEquals(-80, ((FrameLayout.LayoutParams) header.getLayoutParams()).topMargin);
        assertEquals(120, ((FrameLayout.LayoutParams) ceiling.getLayoutParams()).topMargin);
    }

    private static ListView list(Packet3Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View footer(ListView list) {
        // Builds a fresh view for the last adapter item; passing null means no recycled view is
        // reused.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Each row of the list bound by its adapter, as "title date nums"; the footer last. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /**
     * Joins the text of every TextView below the view, depth first, each followed by a space;
     * other leaf views add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Turns the looper until the list's footer shows the text. */
    private static void waitFor(ListView list, String footerText) throws Exception {
        // The loop stops once the footer text contains the wanted text; the assert then requires
        // an exact match after trimming.
        for (int i = 0; i < 400 && !text(footer(list)).contains(footerText); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(footerText, text(footer(list)).trim());
    }
}
