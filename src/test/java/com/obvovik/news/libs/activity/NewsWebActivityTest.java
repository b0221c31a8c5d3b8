/*
 * Exercises the article and video web screens against the test server: loading an article's info,
 * the read reward, favourites, sharing and its WeChat reward, the video read timer and load
 * errors. Screens are opened through Navigator, as the app does, and launched from the intent that
 * started. The page's JavaScript interface and the WebView clients are called directly through
 * Robolectric shadows, in place of a real page. Most tests log in an account first, but the
 * favourite test starts logged out.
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
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.brivonia.app.share.ShareActivity2;
import com.brivonia.app.web.innerjs.WebJavaScript;
import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsWebActivityTest {
    private AppRunner runner;
    private String base;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
        // Base of the article URLs: the test server's address.
        base = System.getProperty("api.host");
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void readingAnArticleLoadsItsInfoRewardsTheReadAndRecordsTheHistory() throws Exception {
        runner.login("13900000601");
        NewsWebActivity activity = open(base + "/feed/2/BAIDU_CPU_APP_ID/detail/1001");
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The id and the page URL must match the URL the screen was opened with.
        assertEquals("1001", activity.getNewsInfo().getNid());
        assertEquals(base + "/feed/2/BAIDU_CPU_APP_ID/detail/1001", activity.getNewsInfo().getH5Url());

        // Calls the title callback directly, and receiving a title is what marks the article as
        // read.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "科技新闻");
        assertTrue(ReadRecord.isReadHistory("1001"));

        ((WebJavaScript) shadowOf(webView).getJavascriptInterface("native")).readAward();
        // waitFor returns the toast once one appears.
        Toast toast = waitFor(() -> ShadowToast.getLatestToast());
        assertEquals("阅读奖励(1/5)", toastText());
        // The toast's own layout carries the coin amount.
        assertEquals("+10", ((TextView) toast.getView().findViewById(R.id.toast_money)).getText().toString());
        // After the reward, the read timer counts as finished.
        assertTrue(activity.isHasFinished());

        // A read already rewarded (10030) just ends the timer, without a toast.
        ShadowToast.reset();
        NewsWebActivity again = open(base + "/feed/2/BAIDU_CPU_APP_ID/detail/1001");
        ((WebJavaScript) shadowOf((WebView) again.findViewById(R.id.webView)).getJavascriptInterface("native")).readAward();
        waitFor(() -> again.isHasFinished());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void favouriteNeedsLoginThenAddsAndRemovesIt() throws Exception {
        NewsWebActivity activity = open(base + "/feed/3/BAIDU_CPU_APP_ID/detail/1002");
        View collect = activity.findViewById(R.id.collect);
        assertFalse(collect.isSelected());
        // When logged out, the favourite tap starts the login screen instead.
        collect.performClick();
        assertEquals(LoginActivity.class.getName(), AppRunner.waitForStart(5000).getComponent().getClassName());
        // Logged out, the page's read reward asks for login too.
        ((WebJavaScript) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("native")).readAward();
        assertEquals(LoginActivity.class.getName(), AppRunner.waitForStart(5000).getComponent().getClassName());

        runner.login("13900000602");
        collect.performClick();
        // Selection is set only once the reply arrives, so the test polls for it.
        waitFor(() -> collect.isSelected());
        assertEquals("收藏成功", toastText());
        // A new screen of the same article must show it selected, so the state outlives the first
        // screen.
        assertTrue(open(base + "/feed/3/BAIDU_CPU_APP_ID/detail/1002").findViewById(R.id.collect).isSelected());

        collect.performClick();
        waitFor(() -> !collect.isSelected());
        assertEquals("取消收藏成功", toastText());
        assertFalse(open(base + "/feed/3/BAIDU_CPU_APP_ID/detail/1002").findViewById(R.id.collect).isSelected());
    }

    @Test
    public void sharePanelTargetsAnswerAndAWeChatShareIsRewarded() throws Exception {
        runner.login("13900000603");
        NewsWebActivity article = open(base + "/feed/4/BAIDU_CPU_APP_ID/detail/1003");
        article.findViewById(R.id.share).performClick();
        Intent shareIntent = null;
        for (IntentForResult next; (next = shadowOf(article).getNextStartedActivityForResult()) != null; ) {
            // Keeps the last start with request code 1007 and skips the others.
            shareIntent = next.requestCode == 1007 ? next.intent : shareIntent;
        }
        assertEquals(ShareActivity2.class.getName(), shareIntent.getComponent().getClassName());

        // Each target below gets a new panel from the same intent, because some targets finish the
        // panel.
        ShareActivity2 share = share(shareIntent);
        assertTrue(AppRunner.texts(share).contains("分享到"));
        share.findViewById(R.id.share_qq).performClick();
        // The QQ target closes the panel.
        waitFor(() -> share.isFinishing());

        ShareActivity2 panel = share(shareIntent);
        panel.findViewById(R.id.share_zone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The zone target leaves the panel open.
        assertFalse(panel.isFinishing());
        panel.findViewById(R.id.share_wx).performClick();
        // Without WeChat installed, the WeChat target only shows the install toast.
        waitFor(() -> "请安装微信后再分享哦".equals(toastText()));
        panel.findViewById(R.id.share_sina).performClick();
        waitFor(() -> panel.isFinishing());
        // The Sina target closes the panel and shows the cancel toast.
        assertEquals("取消分享", toastText());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        // Registers a package under the WeChat name so that it counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ShareActivity2 wx = share(shareIntent);
        wx.findViewById(R.id.share_circle).performClick();
        // The moments target sets share_wx_point before handing off.
        waitFor(() -> DeviceInfo.getPrefs().getBoolean("share_wx_point", false));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful reply to the WeChat callback screen must finish it, clear the flag and
        // bring the share reward.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // The default is true, so reading false means the flag is now stored as false.
        assertFalse(DeviceInfo.getPrefs().getBoolean("share_wx_point", true));
        waitFor(() -> "分享奖励(1/2)".equals(toastText()));
    }

    @Test
    public void aVideoPageReportsTheReadWhenItsTimerEnds() throws Exception {
        runner.login("13900000604");
        Navigator.openVideo(Robolectric.buildActivity(Activity.class).setup().get(), base + "/feed/video/BAIDU_CPU_APP_ID/detail/2001");
        Intent intent = AppRunner.waitForStart(5000);
        assertEquals(NewsVideoWebActivity.class.getName(), intent.getComponent().getClassName());
        final NewsVideoWebActivity activity = (NewsVideoWebActivity) AppRunner.launch(intent).get();
        waitFor(() -> activity.getNewsInfo());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The read timer starts from the page-finished callback.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, intent.getStringExtra("url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        // Fourteen seconds in, the read is not done yet; one more second ends the timer, and the
        // reward toast follows.
        assertFalse(activity.isHasFinished());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.isHasFinished());
        assertEquals("阅读奖励(1/5)", toastText());
    }

    @Test
    public void aVideoWithAnEmptyReadTimeShowsWithoutTheReadTimer() throws Exception {
        // Restarts the runner with the first text swapped for the second, so the video's read time
        // arrives as an empty string, as the assertion below checks.
        runner.restartWith("\"seconds\": 15", "\"seconds\": \"\"");
        String page = System.getProperty("api.host") + "/feed/video/BAIDU_CPU_APP_ID/detail/2001";
        final NewsVideoWebActivity activity = (NewsVideoWebActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                NewsVideoWebActivity.class).putExtra("url", page)).get();
        assertEquals("", waitFor(() -> activity.getNewsInfo()).getSecondsForReadSuccess());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // Finishing the page with an empty read time must leave the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadReportsItsErrorOnce() throws Exception {
        NewsWebActivity activity = open(base + "/feed/2/BAIDU_CPU_APP_ID/detail/1001");
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Clears earlier log lines so that only this error's reports are counted.
        ShadowLog.clear();
        // The page's host can't be looked up: the WebView reports the main frame's error.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(base + "/feed/2/BAIDU_CPU_APP_ID/detail/1001"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The error view shows the network-error text.
        assertEquals("网络异常", ((TextView) activity.findViewById(R.id.error_des)).getText().toString());
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewsWebActivity")) {
            reports += item.msg.startsWith("onWebError") ? 1 : 0;
        }
        // Exactly one onWebError line must be logged for the one error.
        assertEquals(1, reports);
    }

    private static ShareActivity2 share(Intent intent) {
        // Builds a new share panel from the given intent.
        return Robolectric.buildActivity(ShareActivity2.class, intent).setup().get();
    }

    private NewsWebActivity open(String url) throws Exception {
        Navigator.openNews(Robolectric.buildActivity(Activity.class).setup().get(), url);
        Intent intent = AppRunner.waitForStart(5000);
        final NewsWebActivity activity = (NewsWebActivity) AppRunner.launch(intent).get();
        // Polls until the news info is non-null.
        waitFor(() -> activity.getNewsInfo());
        return activity;
    }
}
