/*
 * Tests the message screen's notification and reply lists under Robolectric against the local
 * server that AppRunner starts and stops around each test. Each test first creates notices, either
 * through the app's blocking HTTP client or through a direct POST to the server, and then calls
 * AppRunner.nextSecond so that later records fall in a new second. Then it builds MessageActivity,
 * finds the RecyclerView of the wanted fragment, and polls with idle() until the adapter holds the
 * expected number of rows. The reply test goes through the comment SDK, whose callbacks syncCyan
 * and await turn into blocking waits. The SDK acts as the user that was last synced, so each login
 * is followed by syncCyan.
 */
package com.obvovik.news.libs.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvovik.news.AppRunner.row;
import static com.obvovik.news.AppRunner.rows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.brivonia.http.BlockingHttpClient;
import com.brivonia.http.RequestParams;
import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.NewsVideoWebActivity;
import com.obvovik.news.libs.activity.NewsWebActivity;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.activity.packet.Packet3Activity;
import com.obvovik.news.libs.common.Session;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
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
    public void notificationsListTheUsersNoticesAndEachTypeOpensItsScreen() throws Exception {
        runner.login("13800000001");
        // Marks two articles read; each read adds a notice that names the article.
        for (String nid : new String[]{"1001", "2001"}) {
            RequestParams params = new RequestParams();
            params.putString("action_type", "read");
            params.putString("nid", nid);
            BlockingHttpClient.requestJson(params, "my/userOperation");
        }
        // A direct POST to the exchange page, as the wallet's web page would send it, turns the
        // account's gold into money and adds an exchange notice.
        HttpURLConnection exchange = (HttpURLConnection) new URL(System.getProperty("api.host")
                + "/pages/exchange?access_token=" + Session.token).openConnection();
        exchange.setRequestMethod("POST");
        assertEquals(200, exchange.getResponseCode());
        AppRunner.nextSecond();

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = list(activity, NotificationFragment.class);
        // 4 is the three notices plus the footer row.
        List<String> rows = waitForRows(list, 4);
        assertTrue(rows.get(0).contains("金币已兑换为1.52元"));
        assertTrue(rows.get(1).contains("阅读新闻《三分钟学会包饺子》获得10金币"));
        assertTrue(rows.get(2).contains("阅读新闻《老城区的夜市重新开张》获得10金币"));

        // Each kind of notice opens its own screen: the exchange notice opens the wallet, the read
        // of 2001 a video page, and the read of 1001 a news page.
        row(list, 0).performClick();
        assertEquals(Packet3Activity.class.getName(), AppRunner.waitForStart(5000).getComponent().getClassName());
        row(list, 1).performClick();
        Intent video = AppRunner.waitForStart(5000);
        assertEquals(NewsVideoWebActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").endsWith("/detail/2001"));
        row(list, 2).performClick();
        Intent news = AppRunner.waitForStart(5000);
        assertEquals(NewsWebActivity.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("url").endsWith("/detail/1001"));
    }

    @Test
    public void aFooterTapLoadsTheOlderNotices() throws Exception {
        // A new account, whose only earlier notice is the new-user reward.
        runner.login("13900000033");
        RequestParams params = new RequestParams();
        params.putString("action_type", "read");
        params.putString("nid", "1001");
        BlockingHttpClient.requestJson(params, "my/userOperation");
        AppRunner.nextSecond();
        // Twenty bind requests make twenty notices in a later second than the read, so they fill
        // the first page: 20 notices plus the footer is 21 rows.
        for (int i = 0; i < 20; i++) {
            params = new RequestParams();
            params.putString("open_source", "weixin");
            params.putString("openid", "wx-33");
            BlockingHttpClient.requestJson(params, "my/bindOpenID");
        }
        AppRunner.nextSecond();

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = list(activity, NotificationFragment.class);
        assertTrue(waitForRows(list, 21).get(0).contains("账号绑定成功"));
        // Row 20 is the footer.
        row(list, 20).performClick();
        // The page before the last notice: the read and the new-user reward.
        List<String> rows = waitForRows(list, 23);
        assertTrue(rows.get(20).contains("阅读新闻《老城区的夜市重新开张》获得10金币") && rows.get(21).contains("新用户奖励100金币"));
    }

    @Test
    public void aTapOnTheEmptyListAfterAFailedRequestLoadsTheNotices() throws Exception {
        runner.login("13900000034");
        // The server is stopped before the screen opens, so the first request fails.
        runner.server.stop();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = list(activity, NotificationFragment.class);
        // 40 turns (at least 2 s of sleeps) give the failed request time to come back before the
        // server returns.
        for (int i = 0; i < 40; i++) {
            idle();
        }
        runner.serverBack();
        // Tapping row 0 of the empty list asks again; the new account's one notice plus the footer
        // makes 2 rows.
        row(list, 0).performClick();
        assertTrue(waitForRows(list, 2).get(0).contains("新用户奖励100金币"));
    }

    @Test
    public void replyToMyCommentIsListedAndOpensTheArticle() throws Exception {
        final CyanSdk cyan = CyanSdk.getInstance(RuntimeEnvironment.getApplication());
        // The topic is keyed by article id "1001" and this URL; the reply row later opens
        // /detail/1001.
        final String url = System.getProperty("api.host") + "/feed/2/BAIDU_CPU_APP_ID/detail/1001";
        runner.login("13900000031");
        syncCyan();
        final long topic = this.<TopicLoadResp>await(l -> cyan.loadTopic("1001", url, "老城区的夜市重新开张", null, 10, 3,
                null, null, 1, 3, l)).topic_id;
        // The first user's comment id is passed to the second user's submitComment, which makes
        // that comment a reply to it.
        final long mine = this.<SubmitResp>await(l -> cyan.submitComment(topic, "夜市真热闹", 0, null, 0, 0f, null, l)).id;
        runner.login("13900000032");
        syncCyan();
        this.<SubmitResp>await(l -> cyan.submitComment(topic, "我也去过", mine, null, 0, 0f, null, l));
        // Back as the first user, whose replies the reply list shows.
        runner.login("13900000031");
        syncCyan();

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = list(activity, ReplyFragment.class);
        List<String> rows = waitForRows(list, 2);
        // One reply row carries the article title, the reply and the comment it answers.
        assertTrue(rows.get(0).contains("老城区的夜市重新开张") && rows.get(0).contains("我也去过") && rows.get(0).contains("夜市真热闹"));
        row(list, 0).performClick();
        Intent news = AppRunner.waitForStart(5000);
        assertEquals(NewsWebActivity.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("url").endsWith("/detail/1001"));
    }

    @Test
    public void loggedOutUserOpeningMessagesIsSentToLogin() throws Exception {
        // No one is logged in, so opening messages must start the login screen.
        Robolectric.buildActivity(MessageActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), AppRunner.waitForStart(5000).getComponent().getClassName());
    }

    /** Signs the comment SDK in as the app's current user, as the app does before commenting. */
    private static void syncCyan() throws Exception {
        // Holds null until a callback runs, then true or the exception; assertEquals against true
        // makes a failure show the exception.
        final AtomicReference<Object> done = new AtomicReference<>();
        AccountHelper.syncCyanAccount(RuntimeEnvironment.getApplication(), new CallBack() {
            @Override
            public void success() {
                done.set(true);
            }

            @Override
            public void error(CyanException e) {
                done.set(e);
            }
        });
        for (int i = 0; i < 400 && done.get() == null; i++) {
            idle();
        }
        assertEquals(true, done.get());
    }

    /**
     * Wraps an SDK call that takes a listener, so await can pass its own listener in.
     */
    private interface CyanCall<T> {
        void run(CyanRequestListener<T> listener) throws Exception;
    }

    /**
     * Runs the call and polls for up to 400 turns; it returns the response on success, the
     * CyanException on failure, or null if no callback came in time.
     */
    private <T> T await(CyanCall<T> call) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.run(new CyanRequestListener<T>() {
            @Override
            public void onRequestSucceeded(T r) {
                result.set(r);
            }

            @Override
            public void onRequestFailed(CyanException e) {
                result.set(e);
            }
        });
        for (int i = 0; i < 400 && result.get() == null; i++) {
            idle();
        }
        return (T) result.get();
    }

    /**
     * Returns the RecyclerView inside the first attached fragment of the given type.
     */
    private static RecyclerView list(MessageActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() throws InterruptedException {
        // A plain idle() runs only tasks that are already due, without moving the looper clock
        // ahead.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /** Turns the looper until the list holds the number of rows (footer included). */
    private static List<String> waitForRows(RecyclerView list, int count) throws InterruptedException {
        // The count must match exactly; after 400 turns the current rows are returned for the
        // caller to check.
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() != count; i++) {
            idle();
        }
        return rows(list);
    }
}
