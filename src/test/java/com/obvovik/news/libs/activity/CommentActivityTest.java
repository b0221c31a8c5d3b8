/*
 * Drives the article, comment input and comment list screens end to end against the server named
 * by the api.host property. Article screens are opened through Navigator.openNews and launched
 * from the intent that started. The comment screens are then built from the intents the article
 * starts for a result, and receiveResult hands their outcome back to the article. Comment rows are
 * read from the expandable list's group items. The last test compares the end-of-list footer texts
 * of the comments screen and the history screen.
 */
package com.obvovik.news.libs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obvovik.news.AppRunner.toastText;
import static com.obvovik.news.AppRunner.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.model.CommentItem;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.ReadRecord;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private AppRunner runner;
    private String base;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
        // Base of every article URL below: the test server's address.
        base = System.getProperty("api.host");
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void aWrittenCommentIsSubmittedRewardedAndListedFirst() throws Exception {
        runner.login("13900000701");
        NewsWebActivity article = open(base + "/feed/5/BAIDU_CPU_APP_ID/detail/1004");
        // The comment account is synced first; the next tap opens the input screen.
        CyanSdk.getInstance(article).logOut();
        article.findViewById(R.id.input).performClick();
        waitFor(() -> "信息同步成功".equals(toastText()));
        article.findViewById(R.id.input).performClick();
        IntentForResult started = started(article, InputActivity.class);
        // The test expects request code 1004, the same number as the article id in the URL.
        assertEquals(1004, started.requestCode);

        InputActivity input = Robolectric.buildActivity(InputActivity.class, started.intent).setup().get();
        EditText field = (EditText) input.findViewById(R.id.input);
        // "ok" has two characters, under the six-character minimum the toast names, so the input
        // screen must stay open.
        field.setText("ok");
        enter(field);
        assertEquals("评论或回复内容至少6个字哦", toastText());
        assertFalse(input.isFinishing());
        // Eight characters pass, so the screen finishes with RESULT_OK and hands back its result
        // intent.
        field.setText("这篇文章写得很好");
        enter(field);
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

        // Gives that result intent to the article as the answer to the input request; after this,
        // the reward toast and a badge of "1" are expected.
        shadowOf(article).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        waitFor(() -> "评论奖励(1/3)".equals(toastText()));
        assertEquals("1", badge(article));

        article.findViewById(R.id.comment).performClick();
        CommentActivity comments = comments(started(article, CommentActivity.class).intent);
        // The status bar's tint lies only in the room that the window gives it, above the title bar.
        ViewGroup decor = (ViewGroup) comments.getWindow().getDecorView();
        int[] bar = new int[2];
        comments.findViewById(R.id.actionbar).getLocationInWindow(bar);
        // The decor view's last child must end at or above the top of the title bar, in window
        // coordinates.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1).getBottom() <= bar[1]);
        List<String> rows = rows(comments);
        // Index 1 is the newest-comments header, and index 2 is the comment just written.
        assertEquals("最新评论", rows.get(1));
        assertEquals("这篇文章写得很好", rows.get(2));
        NewsWebActivity again = open(base + "/feed/5/BAIDU_CPU_APP_ID/detail/1004");
        // A newly opened article reads its badge again, so the count must carry over into a new
        // screen.
        waitFor(() -> "1".equals(badge(again)));
    }

    @Test
    public void commentsPageRepliesAndLikesBehindLogin() throws Exception {
        runner.login("13900000702");
        NewsWebActivity article = open(base + "/feed/12/BAIDU_CPU_APP_ID/detail/1005");
        article.findViewById(R.id.comment).performClick();
        Intent intent = started(article, CommentActivity.class).intent;
        CommentActivity empty = comments(intent);
        // Article 1005 starts with no comments, so the empty view shows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        // The login screen syncs the comment account; then eleven comments, more than a page of ten.
        AccountHelper.syncCyanAccount(RuntimeEnvironment.getApplication(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 1; i <= 11; i++) {
            // Each comment is posted through the empty screen, and each post waits until the field
            // clears before the next one.
            post(empty, "第" + i + "条评论内容");
        }

        CommentActivity activity = comments(intent);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        List<String> rows = rows(activity);
        // Eleven comments with a page of ten give two leading rows plus ten comments, which is 12.
        assertEquals(12, rows.size());
        // Newest first, so comment 11 leads at index 2.
        assertEquals("第11条评论内容", rows.get(2));
        // The load-more footer is a private field, read by reflection.
        View more = ReflectionHelpers.getField(activity, "loadMoreView");
        TextView footer = (TextView) more.findViewById(R.id.loadmore);
        assertEquals("点击加载更多", footer.getText().toString());
        more.performClick();
        // The tap loads the second page; its one comment, the first one posted, lands at index 12.
        waitFor(() -> rows(activity).size() == 13);
        assertEquals("第1条评论内容", rows(activity).get(12));
        assertEquals("没有更多评论了", footer.getText().toString());

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.comments);
        // Group 3 holds comment 10, the one after comment 11, and clicking it puts the input into
        // reply mode.
        list.performItemClick(groupView(list, 3), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 3);
        EditText field = (EditText) activity.findViewById(R.id.input);
        assertTrue(field.getHint().toString().startsWith("回复"));
        field.setText("我同意第十条的说法");
        enter(field);
        // The reply is now the newest, so it takes index 2, and its replies list quotes comment
        // 10.
        waitFor(() -> "我同意第十条的说法".equals(rows(activity).get(2)));
        CommentItem reply = (CommentItem) list.getExpandableListAdapter().getGroup(2);
        assertEquals("第10条评论内容", reply.getReplies().get(0).getContent());
        View replied = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The reply's child row must show a time that starts with today's date in yyyy-MM-dd form.
        assertTrue(((TextView) replied.findViewById(R.id.time)).getText().toString().startsWith(today));

        // When logged out, tapping the like count must open the login screen instead of counting.
        AccountHelper.logout(null);
        TextView rate = (TextView) groupView(list, 2).findViewById(R.id.rate);
        rate.performClick();
        assertEquals(LoginActivity.class.getName(), AppRunner.waitForStart(5000).getComponent().getClassName());
        runner.login("13900000702");
        rate.performClick();
        // After logging back in, the same tap counts one like and marks the view selected.
        waitFor(() -> "1".equals(rate.getText().toString()));
        assertTrue(rate.isSelected());
        // A fresh list shows the liked reply at index 1, where the newest-comments header stood
        // before.
        assertEquals("我同意第十条的说法", rows(comments(intent)).get(1));

        // Back on the article, the comment button counts them all.
        shadowOf(article).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Eleven comments plus one reply give 12.
        assertEquals("12", badge(article));
    }

    @Test
    public void theHistoryEndsInItsOwnWordsAfterTheCommentsEndedInTheirs() throws Exception {
        runner.login("13900000703");
        NewsWebActivity article = open(base + "/feed/2/BAIDU_CPU_APP_ID/detail/1006");
        article.findViewById(R.id.comment).performClick();
        CommentActivity comments = comments(started(article, CommentActivity.class).intent);
        View more = ReflectionHelpers.getField(comments, "loadMoreView");
        // Article 1006's comments fit on one page, so the footer already shows its end text.
        assertEquals("没有更多评论了", ((TextView) more.findViewById(R.id.loadmore)).getText().toString());

        // Saves one record in kind::title::url form, so the history has a row to show.
        ReadRecord.saveReadHistory("1006", "文章::社区图书角开放借阅::" + base + "/feed/2/BAIDU_CPU_APP_ID/detail/1006");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View footer = ReflectionHelpers.getField(history, "footerView");
        // Tapping the history footer must end in the history's own no-more-data text, not in the
        // comments screen's text.
        footer.performClick();
        assertEquals("没有更多数据了", ((TextView) footer.findViewById(R.id.loadmore)).getText().toString());
    }

    /** The number on the article's comment button. */
    private static String badge(NewsWebActivity article) {
        // The comment button keeps its number in a private text field, which is read by
        // reflection.
        return ReflectionHelpers.getField(article.findViewById(R.id.comment), "text");
    }

    private void post(CommentActivity activity, String text) throws Exception {
        EditText field = (EditText) activity.findViewById(R.id.input);
        field.setText(text);
        enter(field);
        // Waits until the screen clears the field before returning, so posts never overlap.
        waitFor(() -> field.getText().length() == 0);
    }

    /** What the screen started last for a result, of the given class. */
    private static IntentForResult started(Activity activity, Class<?> type) {
        IntentForResult found = null;
        // Drains every start-for-result the screen made and keeps the last one of the given class;
        // returns null if none matched.
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    private static View groupView(ExpandableListView list, int group) {
        // Builds a fresh group view from the adapter, not the one on screen.
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    /** The group rows: the nickname of a header, the content of a comment. */
    private static List<String> rows(CommentActivity activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.comments)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            CommentItem item = (CommentItem) adapter.getGroup(i);
            out.add(item.isSupported() ? item.getNickname() : item.getContent());
        }
        return out;
    }

    private static void enter(EditText field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Idles the main looper so that work posted by the key handler runs before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CommentActivity comments(Intent intent) throws Exception {
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Even the empty screen in the second test reaches two rows, so this waits only for the
        // first load, not for any comment.
        waitFor(() -> rows(activity).size() >= 2);
        return activity;
    }

    private NewsWebActivity open(String url) throws Exception {
        // Opens the article from a throwaway activity, then launches whatever screen the started
        // intent names.
        Navigator.openNews(Robolectric.buildActivity(Activity.class).setup().get(), url);
        NewsWebActivity activity = (NewsWebActivity) AppRunner.launch(AppRunner.waitForStart(5000)).get();
        // The article is ready once its comment topic is known.
        waitFor(() -> activity.getNewsInfo() != null && !TextUtils.isEmpty(activity.getNewsInfo().getExtraInfo()));
        return activity;
    }
}
