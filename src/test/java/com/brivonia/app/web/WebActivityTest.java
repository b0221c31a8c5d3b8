/*
 * Drives the web screen under Robolectric against a local backend that AppRunner starts for each
 * test. Each test opens either the FAQ page through Navigator.openWebPage or the task centre
 * through Navigator.openTaskCenter, and then acts as the WebView's engine would. It either calls
 * the shadow's chrome client, web client and download listener, or calls the JavaScript object
 * registered as "native" the way page script does. openFaq fills the web, webView and bridge
 * fields for the test that calls it. Outcomes are read from the next recorded activity start,
 * dialogs, toasts and files in external storage.
 */
package com.brivonia.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivonia.app.web.innerjs.WebJavaScript;
import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.NewsVideoWebActivity;
import com.obvovik.news.libs.activity.NewsWebActivity;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.activity.invite.NewInviteActivity;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.activity.task.TaskActivity;
import com.obvovik.news.libs.dialog.OpenPushDialog;
import com.obvovik.news.libs.utils.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own backend server on a
     * fresh port.
     */
    private AppRunner runner;
    /**
     * The backend address written by AppRunner.start into the api.host property; it must be read
     * after start() or it holds the previous test's port.
     */
    private String base;
    private WebActivity web;
    private WebView webView;
    /**
     * The object the activity registered on its WebView under "native"; tests call its methods
     * directly instead of through page script.
     */
    private WebJavaScript bridge;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
        base = System.getProperty("api.host");
        // Static login state survives from one test to the next, so it is cleared here as well and
        // every test begins logged out.
        Session.token = null;
        Session.user = null;
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Opens the FAQ page as the personal screen does, through Navigator.openWebPage and WebLauncher. */
    private void openFaq() throws Exception {
        // A bare Activity is the caller; Robolectric only records the start, so the intent is
        // fetched from its shadow and launched by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openWebPage(host, base + "/more/faq");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The cast fails if the recorded intent names anything other than WebActivity or a
        // subclass of it.
        web = (WebActivity) AppRunner.launch(intent).get();
        webView = web.findViewById(R.id.webview);
        // Returns whatever addJavascriptInterface registered under "native"; the bridge tests
        // depend on this being set during launch.
        bridge = (WebJavaScript) shadowOf(webView).getJavascriptInterface("native");
    }

    /** Calls the bridge from a thread of its own, as the page's JavaScript does, then lets the main thread run. */
    private void page(Runnable call) throws Exception {
        Thread thread = new Thread(call);
        thread.start();
        // Joining first means everything the call posted to the main looper is already queued, so
        // idle() below runs it before the test checks the started intent or the finish state.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the oldest recorded start, so each call consumes one intent, and a second start
        // needs a second call.
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void faqPageShowsThePageTitleAndHandsDownloadsToTheBrowser() throws Exception {
        openFaq();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(base + "/more/faq", url);
        // While the page loads, a ProgressDialog is expected to be on screen.
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

        // The page loads: the WebView reports progress and the page's <title>.
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the scanner return the whole stream as one token; the
            // non-greedy group takes the text of the first title element.
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(title.find());
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        }
        // After a progress report of 60 and the page title, the loading dialog is expected to be
        // hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("常见问题", ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString());

        // An APK download is expected to leave the WebView as an ACTION_VIEW intent that carries
        // the same URL.
        shadowOf(webView).getDownloadListener().onDownloadStart(base + "/download/app.apk", "", "", "application/vnd.android.package-archive", 0);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/download/app.apk", browser.getDataString());
    }

    @Test
    public void bridgeTellsTheLoginStateAndGatesInviteBehindLogin() throws Exception {
        openFaq();
        // While logged out, the bridge reports false and gives no token.
        assertFalse(bridge.isLogin());
        assertNull(bridge.accessToken());

        page(bridge::toLogin);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Inviting friends while logged out is expected to lead to the login screen as well.
        page(bridge::jumpInvitefriend);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // login() saves the token and user in the prefs and restores the session, so the bridge's
        // next answers change without reopening the page.
        runner.login("13800000001");
        assertTrue(bridge.isLogin());
        assertEquals(DeviceInfo.getPrefs().getString("access_token", null), bridge.accessToken());
        page(bridge::jumpInvitefriend);
        assertEquals(NewInviteActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bridgeOpensArticlesByTypeAndClosesThePage() throws Exception {
        openFaq();
        // Both URLs point at the backend; the test expects the first to open NewsWebActivity
        // carrying the url extra, and the second to open NewsVideoWebActivity.
        final String article = base + "/feed/2/BAIDU_CPU_APP_ID/detail/1001";
        final String video = base + "/feed/video/BAIDU_CPU_APP_ID/detail/2001";
        page(() -> bridge.gotoNewsDetailByNewsUrl(article, "1"));
        Intent news = nextStarted();
        assertEquals(NewsWebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(article, news.getStringExtra("url"));
        page(() -> bridge.gotoNewsDetailByNewsUrl(video, "2"));
        assertEquals(NewsVideoWebActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertFalse(web.isFinishing());
        page(bridge::finish);
        assertTrue(web.isFinishing());
    }

    @Test
    public void taskCentreOpensInTaskActivityWhichAsksToTurnPushOn() throws Exception {
        // The task centre URL carries the access token, so a login is needed; the stored flag
        // marks push as turned off, which should make the page ask for it.
        runner.login("13800000001");
        DeviceInfo.getPrefs().edit().putBoolean("umeng_push_is_off", true).apply();
        Navigator.openTaskCenter(Robolectric.buildActivity(Activity.class).setup().get());
        // Polls the application's recorded starts for up to 10 s while turning the main looper; it
        // returns null on timeout, and the next line then fails.
        Intent intent = AppRunner.waitForStart(10000);
        assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
        // TaskActivity is cast to WebActivity, so it must extend it.
        web = (WebActivity) AppRunner.launch(intent).get();
        webView = web.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(base + "/pages/taskcenter?access_token="));

        // The OpenPushDialog is expected only once the page reports it has finished.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OpenPushDialog && dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        // The click's effects are posted, so the looper runs them before the settings intent and
        // the closed dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", nextStarted().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void justSaveImageSavesThePictureToStorage() throws Exception {
        openFaq();
        File dir = Environment.getExternalStorageDirectory();
        // The count is taken first so the check needs exactly one new file, whatever earlier tests
        // left in storage.
        int before = jpegs(dir).length;
        page(() -> bridge.justSaveImage(base + "/img/news/1001.png"));
        // Up to 300 passes of waitForStart(50), each turning the looper about 50 ms, allow roughly
        // 15 s for the background save; any intent it returns is ignored.
        for (int i = 0; i < 300 && jpegs(dir).length == before; i++) {
            AppRunner.waitForStart(50);
        }
        File[] saved = jpegs(dir);
        // Exactly one file is added, and it is named .jpeg even though the source is a PNG URL.
        assertEquals(before + 1, saved.length);
        for (File file : saved) {
            assertTrue(file.length() > 0);
        }
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void justSaveImageSaysSoWhenTheStorageCannotBeWritten() throws Exception {
        openFaq();
        // The storage folder can't be written: a plain file stands where it should be.
        File dir = Environment.getExternalStorageDirectory();
        for (File file : dir.listFiles()) {
            delete(file);
        }
        // The && stops before createNewFile if the delete fails; both steps must succeed for the
        // storage path to become a plain file.
        assertTrue(dir.delete() && dir.createNewFile());
        page(() -> bridge.justSaveImage(base + "/img/news/1001.png"));
        // The wait ends as soon as any toast appears; no toast has been shown in this test before
        // the save.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppRunner.waitForStart(50);
        }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingThePageToTheBackgroundPausesItsWebView() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openWebPage(host, base + "/more/faq");
        // The controller is kept so the test can drive pause and stop itself.
        ActivityController<? extends Activity> page = AppRunner.launch(shadowOf(host).getNextStartedActivity());
        WebView view = page.get().findViewById(R.id.webview);
        assertFalse(shadowOf(view).wasOnPauseCalled());
        page.pause().stop();
        assertFalse(page.get().isFinishing());
        // Stopping without finishing must still have called WebView.onPause.
        assertTrue(shadowOf(view).wasOnPauseCalled());
    }

    private static void delete(File file) {
        // Works depth first, because File.delete fails on a directory that is not empty; listFiles
        // gives null for a plain file, which ends the recursion. Return values are ignored.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static File[] jpegs(File dir) {
        // Matches ".jpeg" only, not ".jpg"; listFiles returns null when dir is not a readable
        // directory, so an empty array is returned instead.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpeg"));
        return files == null ? new File[0] : files;
    }
}
