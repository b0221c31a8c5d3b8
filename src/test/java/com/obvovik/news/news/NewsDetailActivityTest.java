/*
 * Robolectric tests that launch the news detail and video activities with an id or url extra, then
 * check what their WebViews load and which activity each one starts next. Each test runs between
 * AppRunner.start in setUp and stop in tearDown, so no state carries over between tests.
 * Asynchronous results are awaited in one of two ways: with AppRunner.waitFor, or with loops of at
 * most 400 calls to AppRunner.waitForStart(50) that end as soon as the expected view state
 * appears.
 */
package com.obvovik.news.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvovik.news.AppRunner;
import com.obvovik.news.R;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    /**
     * Created in setUp and stopped in tearDown; the login and restartWith calls in the tests go
     * through it.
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
    public void theArticleShowsItsPageAndRelatedNewsIsCollectedAndSetsTheFontSize() throws Exception {
        // Only this test logs in; the other tests launch their activity without calling login.
        runner.login("13800000002");
        NewsDetailActivity detail = (NewsDetailActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity.class).putExtra("id", "1001")).get();
        ViewGroup related = (ViewGroup) detail.findViewById(R.id.relevant);
        // Polls until the related-news container has a child, giving up after 400 rounds; if
        // nothing arrived, the asserts below fail.
        for (int i = 0; i < 400 && related.getChildCount() == 0; i++) {
            AppRunner.waitForStart(50);
        }
        // If the api.host property is unset, Java string concatenation makes this start with
        // "null", so the test depends on that property being set.
        String page = System.getProperty("api.host") + "/feed/2/BAIDU_CPU_APP_ID/detail/1001";
        assertEquals(page, shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
        assertTrue(AppRunner.texts(detail).contains("社区图书角开放借阅"));

        View collect = detail.findViewById(R.id.collect);
        collect.performClick();
        // Success shows only as the collect view's selected state, so the loop waits for that
        // flag.
        for (int i = 0; i < 400 && !collect.isSelected(); i++) {
            AppRunner.waitForStart(50);
        }
        assertTrue(collect.isSelected());

        detail.findViewById(R.id.font).performClick();
        // The font button opens a dialog, and ShadowDialog.getLatestDialog returns it so that its
        // big option can be clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.big).performClick();
        // Waits until the session user's fontsize becomes "3", then checks that the same value was
        // saved as JSON in the "user" preference string.
        for (int i = 0; i < 400 && !"3".equals(Session.user.fontsize); i++) {
            AppRunner.waitForStart(50);
        }
        assertTrue(DeviceInfo.getPrefs().getString("user", "").contains("\"fontsize\":\"3\""));

        // Clicking the first related item must start another NewsDetailActivity for article 1006;
        // getNextStartedActivity reads the intent that Robolectric recorded.
        related.getChildAt(0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1006", next.getStringExtra("id"));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheAdBrowserAndTheArticleReadsNoFiles() throws Exception {
        NewsDetailActivity detail = (NewsDetailActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity.class).putExtra("id", "1001")).get();
        WebView web = (WebView) detail.findViewById(R.id.web);
        // Waits for a last loaded URL before the WebViewClient is taken from the shadow.
        AppRunner.waitFor(() -> shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page under the same api.host feed path stays in the WebView (false). An outside http
        // link is taken over (true) and handed to AdWebActivity in its url extra.
        assertFalse(client.shouldOverrideUrlLoading(web, System.getProperty("api.host") + "/feed/2/BAIDU_CPU_APP_ID/detail/1006"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/news.html"));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.example.com/news.html", next.getStringExtra("url"));
        assertFalse(web.getSettings().getAllowFileAccess());
    }

    @Test
    public void theCommentBadgeOpensTheArticlesCommentsAlsoWhenItsTopicIsNotMade() throws Exception {
        // The comment service can't store, so it makes no topic for the article.
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cyan_comments.dat");
        // Deleting the file and then creating a directory at the same path leaves the store
        // unusable as a file; if mkdirs fails, the test stops at the assert.
        store.delete();
        assertTrue(store.mkdirs());
        NewsDetailActivity detail = (NewsDetailActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity.class).putExtra("id", "1004")).get();
        AppRunner.waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
        detail.findViewById(R.id.comment).performClick();
        // The comment screen is started for a result; its extras carry the article id as nid,
        // along with the title, page URL and channel name.
        Intent comments = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1004", comments.getStringExtra("nid"));
        assertEquals("家庭记账的三个小方法", comments.getStringExtra("title"));
        assertEquals(System.getProperty("api.host") + "/feed/5/BAIDU_CPU_APP_ID/detail/1004", comments.getStringExtra("url"));
        assertEquals("财经", comments.getStringExtra("channel"));
        // Removes the directory again so that later tests find the path free; File.delete succeeds
        // here only because the directory is empty.
        store.delete();
    }

    @Test
    public void aVideoWithAnEmptyReadTimeShowsWithoutTheReadTimer() throws Exception {
        // The stand-in again, from its data with the read time left empty.
        runner.restartWith("\"seconds\": 15", "\"seconds\": \"\"");
        String page = System.getProperty("api.host") + "/feed/video/BAIDU_CPU_APP_ID/detail/2001";
        NewsVideoWebActivity video = (NewsVideoWebActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                NewsVideoWebActivity.class).putExtra("url", page)).get();
        // The page-visible callback is invoked by hand with the same page URL the activity was
        // launched with.
        video.onPageCommitVisible((WebView) video.findViewById(R.id.webView), page);
        // An empty read time must come through as an empty string, and the activity must not
        // finish.
        assertEquals("", AppRunner.waitFor(video::getDetail).getSecondsForReadSuccess());
        assertFalse(video.isFinishing());
    }
}
