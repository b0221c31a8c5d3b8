/*
 * Opens screens of the com.obvovik.news app by class name under Robolectric, against a local
 * backend that AppRunner starts for each test, and checks that each does its main job. Covered are
 * login, channel order, nickname changes, favourites, history, messages, comments, wallets,
 * invites, the cache size, sharing, the update download and session ids. Screens are launched
 * straight from intents built by intent() rather than reached through navigation. Network replies
 * arrive asynchronously, so most checks go through await, which turns the main looper until a
 * condition holds. Tests that need a user call runner.login first, which stores the token and user
 * in the prefs that the screens read.
 */
package com.obvovik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.app.SessionUtil;
import com.brivonia.http.BlockingHttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.util.AppUtils;
import com.obvovik.news.activity.CollectActivity;
import com.obvovik.news.activity.InviteActivity;
import com.obvovik.news.activity.channel.ChannelsActivity;
import com.obvovik.news.fragment.ArticleCollectFragment;
import com.obvovik.news.fragment.VideoCollectFragment;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.model.Share;
import com.obvovik.news.libs.update.ApkDownloader;
import com.obvovik.news.libs.update.Version;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.view.LoadMoreState;
import com.obvovik.news.web.WebJavaScript;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The screens of an older version: each opens by its intent and does its main job. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * A new runner per test, so backend state and port never carry over between tests.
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

    private static Intent intent(String name) {
        // The name is relative to com.obvovik.news; the component's package is always the
        // application's, so setClassName can also name classes in other Java packages.
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.obvovik.news." + name);
    }

    private static Activity open(String name) throws Exception {
        // Unlike runner.open, the controller is not kept in the runner's list, so stop() does not
        // destroy this screen.
        return AppRunner.launch(intent(name)).get();
    }

    /** Turns the main looper until the condition holds (or 30 s pass). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s of wall time. Each pass advances the main looper 50 ms, then sleeps
        // 20 ms so background threads can deliver.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the last pass passes, and one that stays false fails here.
        assertTrue(condition.call());
    }

    /** The list of the older favourites screen's tab: 0 articles, 1 videos. */
    private static ListView tab(CollectActivity collect, int tab) {
        // Any tab other than 0 is treated as the video tab.
        Class<?> type = tab == 0 ? ArticleCollectFragment.class : VideoCollectFragment.class;
        for (Fragment fragment : collect.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The cast relies on the fragment's root view being the ListView itself.
                return (ListView) fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The ids that the tab lists. */
    private static List<String> favourites(CollectActivity collect, int tab) {
        ListView list = tab(collect, tab);
        List<String> ids = new ArrayList<>();
        // Footer rows such as the load-more row are left out by subtracting the footer count,
        // which assumes the footers come after the items.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((CollectItem) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    private static void awaitText(final Activity activity, final String text) throws Exception {
        try {
            // The visible texts are joined so a single contains check covers the whole screen; on
            // timeout the error is rethrown with the texts that were showing.
            await(() -> String.join("|", AppRunner.texts(activity)).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " is not in " + AppRunner.texts(activity));
        }
    }

    @Test
    public void everyOlderScreenOpensByItsIntent() throws Exception {
        // A logged-in user lets screens that need a session open without redirecting.
        runner.login("13800000001");
        String article = System.getProperty("api.host") + "/feed/2/BAIDU_CPU_APP_ID/detail/1001";
        // The extras are the ones each screen reads at start: a search word, a page url, a news id
        // or a nid.
        Intent[] intents = {
                intent("activity.AboutActivity"), intent("activity.Collect2Activity"), intent("activity.CollectActivity"),
                intent("activity.HistoryActivity"), intent("activity.InviteActivity"), intent("activity.MessageActivity"),
                intent("activity.account.LoginActivity"), intent("activity.account.personal.PersonalActivity"),
                intent("activity.api360.News360APIActivity"), intent("activity.channel.ChannelsActivity"),
                intent("activity.packet.PacketActivity"), intent("activity.packet.Packet2Activity"),
                intent("activity.player.VideoPlayerActivity"), intent("activity.search.SearchActivity"),
                intent("activity.search.ResultActivity").putExtra("word", "夜市"),
                intent("activity.share.ShareActivity"), intent("activity.share.ShareActivity2"),
                intent("news.NewsWebActivity").putExtra("url", article), intent("news.NewsVideoWebActivity").putExtra("url", article),
                intent("news.NewsDetailActivity").putExtra("id", "1001"), intent("news.AdWebActivity").putExtra("url", article),
                intent("news.CommentActivity").putExtra("nid", "1001").putExtra("url", article), intent("news.InputActivity").putExtra("nid", "1001"),
                intent("web.WebActivity").putExtra("url", article), intent("update.UpdateActivity"), intent("TransparentActivity"),
                intent("libs.activity.InviteActivity"), intent("libs.activity.account.personal.PersonalActivity"),
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.brivonia.app.activity.QMBaseActivity"),
        };
        // Failures are collected rather than thrown, so one run names every screen that fails;
        // comparing with an empty list prints them all.
        List<String> failed = new ArrayList<>();
        for (Intent i : intents) {
            try {
                AppRunner.launch(i);
                // Runs work posted during start-up inside the try, so a crash there is counted
                // against this screen; any intent it returns is discarded.
                AppRunner.waitForStart(300);
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(i.getComponent().getShortClassName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void oldLoginTakesTheStandInsCodeAndTheOldChannelEditorSavesItsOrder() throws Exception {
        String mobile = "13800000007";
        Activity login = open("activity.account.LoginActivity");
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        final TextView check = (TextView) login.findViewById(R.id.checkCode);
        // The wait until the code button is disabled is the test's sign that the code request was
        // sent; the code is then read from the backend's record.
        check.performClick();
        await(() -> !check.isEnabled());
        ((EditText) login.findViewById(R.id.passwd)).setText(runner.server.loginCode(mobile));
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        // A successful login finishes the screen with RESULT_OK and keeps Session.token equal to
        // the token saved in the prefs.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(Session.token, DeviceInfo.getPrefs().getString("access_token", null));
        // The channel list cached under "localchannels" is read after login; its first two
        // selected names are saved for the order check.
        JSONObject saved = new JSONObject(CacheHelper.loadCache(login, "localchannels", 0L).getCache());
        String first = saved.getJSONArray("selected").getJSONObject(0).getString("chaname");
        String second = saved.getJSONArray("selected").getJSONObject(1).getString("chaname");

        ChannelsActivity editor = (ChannelsActivity) open("activity.channel.ChannelsActivity");
        // The assertions below expect a move from 1 to 2 to swap the first two entries of the
        // saved "selected" array; for example, [A, B, ...] becomes [B, A, ...].
        editor.onItemMoved(1, 2);
        // Leaving the editor saves the new order and finishes it with RESULT_OK.
        editor.findViewById(R.id.icon_exit).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        saved = new JSONObject(CacheHelper.loadCache(editor, "localchannels", 0L).getCache());
        assertEquals(second, saved.getJSONArray("selected").getJSONObject(0).getString("chaname"));
        assertEquals(first, saved.getJSONArray("selected").getJSONObject(1).getString("chaname"));
    }

    @Test
    public void aBannedNumberGetsTheBanNoticeOfBothCopies() throws Exception {
        // With the number marked as banned, asking for a code is expected to open the
        // BlockadeAccountCustomDialog from the activity.account package.
        runner.server.setBanned("13800000003", true);
        Activity login = open("activity.account.LoginActivity");
        ((EditText) login.findViewById(R.id.username)).setText("13800000003");
        login.findViewById(R.id.checkCode).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof com.obvovik.news.activity.account.BlockadeAccountCustomDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_go).performClick();
        // The tv_go button is expected to end in this toast here, since the app it leads to is not
        // installed under Robolectric.
        assertEquals("请安装手机QQ", ShadowToast.getTextOfLatestToast());
        notice.findViewById(R.id.img_dismiss).performClick();
        assertTrue(!notice.isShowing());

        // The copy from the libs package is built directly, because no screen in this test opens
        // it.
        notice = new com.obvovik.news.libs.activity.account.BlockadeAccountCustomDialog(login);
        notice.show();
        notice.findViewById(R.id.img_dismiss).performClick();
        assertTrue(!notice.isShowing());
        Dialog help = new com.obvovik.news.libs.dialog.TaskHelpDialog(login);
        help.show();
        assertTrue(help.isShowing());
    }

    @Test
    public void theTaskHelpClosesOnItsCloseButton() throws Exception {
        // Any launched screen serves as the dialog's context.
        Dialog help = new com.obvovik.news.libs.dialog.TaskHelpDialog(open("activity.account.LoginActivity"));
        help.show();
        help.findViewById(R.id.task_help_close).performClick();
        assertTrue(!help.isShowing());
    }

    @Test
    public void bothOldSettingsScreensChangeTheNickname() throws Exception {
        runner.login("13800000002");
        // The two settings screens come from different packages; each change is checked on its own
        // screen.
        changeNickname(open("activity.account.personal.PersonalActivity"), "新昵称");
        changeNickname(open("libs.activity.account.personal.PersonalActivity"), "另一个昵称");
    }

    private static void changeNickname(Activity settings, String nickname) throws Exception {
        settings.findViewById(R.id.p_name).performClick();
        // Tapping the name row is expected to open an AlertDialog; find takes the first EditText
        // in that dialog's view tree.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(nickname);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait lasts until the saved user JSON in the prefs holds the new name, that is, until
        // the server's reply has been stored, and only then is the label checked.
        await(() -> DeviceInfo.getPrefs().getString("user", "").contains(nickname));
        assertEquals(nickname, ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void oldFavouritesHistoryAndMessagesListWhatTheStandInAndTheLocalStoreHold() throws Exception {
        runner.login("13800000011");
        RequestParams params = new RequestParams();
        // One params object is reused, with a new nid set on each pass before the request.
        for (String nid : new String[]{"1001", "1002", "1003", "2001"}) {
            params.putString("nid", nid);
            BlockingHttpClient.requestJson(params, "news/addFavorite");
        }
        ReadRecord.saveReadHistory("1003", "文章::手机电池越用越不耐用的原因::1003");
        // See nextSecond: the lists ask for records before the current whole second, so the
        // records made above must fall into an earlier second.
        AppRunner.nextSecond();

        Activity all = open("activity.Collect2Activity");
        awaitText(all, "业余马拉松报名人数创新高");
        awaitText(all, "三分钟学会包饺子");
        // The older screen's tabs each list their own type, and each deletes what is selected in it.
        CollectActivity collect = (CollectActivity) open("activity.CollectActivity");
        // Ids 1001–1003 belong to the article tab and are listed newest first; 2001 belongs to the
        // video tab.
        await(() -> favourites(collect, 0).size() == 3 && favourites(collect, 1).size() == 1);
        assertEquals(Arrays.asList("1003", "1002", "1001"), favourites(collect, 0));
        assertEquals(Arrays.asList("2001"), favourites(collect, 1));
        // The video tab goes first, then articles. Each pass switches the page, enters edit mode,
        // selects row 0 and deletes it. Row 0 of the articles is 1003, so 1002 and 1001 remain,
        // and the video tab ends empty.
        for (int tab : new int[]{1, 0}) {
            ((ViewPager) collect.findViewById(R.id.viewPager)).setCurrentItem(tab);
            collect.findViewById(R.id.editor).performClick();
            ListView list = tab(collect, tab);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            collect.findViewById(R.id.delete).performClick();
            await(() -> favourites(collect, tab).size() == (tab == 0 ? 2 : 0));
        }
        assertEquals(Arrays.asList("1002", "1001"), favourites(collect, 0));
        // History comes from the read record saved locally above; messages come from the backend.
        awaitText(open("activity.HistoryActivity"), "手机电池越用越不耐用的原因");
        awaitText(open("activity.MessageActivity"), "新用户奖励");
    }

    @Test
    public void oldReaderShowsTheFavouriteAndPostsACommentFromTheOldInput() throws Exception {
        runner.login("13800000002");
        RequestParams params = new RequestParams();
        // Favouriting 1002 first should make the reader's collect button selected.
        params.putString("nid", "1002");
        BlockingHttpClient.requestJson(params, "news/addFavorite");
        // The app's login signs in to the comment service as well.
        AccountHelper.syncCyanAccount(RuntimeEnvironment.getApplication(), null);
        Activity reader = AppRunner.launch(intent("news.NewsWebActivity")
                .putExtra("url", System.getProperty("api.host") + "/feed/3/BAIDU_CPU_APP_ID/detail/1002")).get();
        await(reader.findViewById(R.id.collect)::isSelected);
        // The tap sits inside the polled condition, so it is retried on every pass until a start
        // for result has been recorded.
        await(() -> {
            reader.findViewById(R.id.input).performClick();
            return shadowOf(reader).peekNextStartedActivityForResult() != null;
        });
        Intent toInput = shadowOf(reader).getNextStartedActivityForResult().intent;
        Activity input = AppRunner.launch(toInput).get();
        ((EditText) input.findViewById(R.id.input)).setText("马拉松加油");
        // Enter is expected to finish the input screen; its result is then handed back to the
        // reader by hand, as Android would, and the reader posts the comment.
        input.findViewById(R.id.input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(input.isFinishing());
        shadowOf(reader).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        await(() -> ShadowToast.showedToast("评论成功"));
    }

    @Test
    public void oldBrowserShowsThePageAndItsBridgeOpensTheOldInvite() throws Exception {
        runner.login("13800000001");
        String page = System.getProperty("api.host") + "/pages/taskcenter";
        Activity browser = AppRunner.launch(intent("web.WebActivity").putExtra("url", page)).get();
        WebView web = find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebJavaScript bridge = (WebJavaScript) shadowOf(web).getJavascriptInterface("native");
        // The backend is expected to give this number the user id 10001.
        assertEquals("10001", bridge.userId());
        bridge.jumpInvitefriend();
        shadowOf(Looper.getMainLooper()).idle();
        // The old invite screen is expected to open for a result.
        assertEquals(InviteActivity.class.getName(), shadowOf(browser).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A link that no installed app opens is handed on all the same, and so is the next screen after it.
        while (shadowOf(browser).getNextStartedActivity() != null) {
            // the screens opened above
        }
        // Starts recorded earlier are drained first, so the list below holds only what these two
        // calls start. A start with no component is recorded by its action, which lets the browser
        // hand-off show up as ACTION_VIEW.
        bridge.openUrlWithBrowser(page);
        bridge.jumpInvitefriend();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(browser).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW) && started.contains(InviteActivity.class.getName()));
    }

    @Test
    public void oldBrowsersBridgeSharesNothingForAChannelThatIsNoNumber() throws Exception {
        String page = System.getProperty("api.host") + "/more/faq";
        Activity browser = AppRunner.launch(intent("web.WebActivity").putExtra("url", page)).get();
        WebView web = find(browser.getWindow().getDecorView(), WebView.class);
        ((WebJavaScript) shadowOf(web).getJavascriptInterface("native")).share1("常见问题", page, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void oldBrowserSaysSoWhenAPictureCannotBeSaved() throws Exception {
        String page = System.getProperty("api.host") + "/more/faq";
        Activity browser = AppRunner.launch(intent("web.WebActivity").putExtra("url", page)).get();
        // Unlike the test in WebActivityTest, this bridge is called directly on the test thread.
        WebJavaScript bridge = (WebJavaScript) shadowOf(find(browser.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("native");
        // The storage folder can't be written: a plain file stands where it should be.
        File storage = Environment.getExternalStorageDirectory();
        for (File file : storage.listFiles()) {
            delete(file);
        }
        assertTrue(storage.delete() && storage.createNewFile());
        bridge.justSaveImage(System.getProperty("api.host") + "/img/news/1001.png");
        // The wait ends on the first toast; none has appeared in this test before the save.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    private static void delete(File file) {
        // Deletes children before their parent, because a directory must be empty before it can be
        // deleted.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void oldCommentScreenPostsAComment() throws Exception {
        runner.login("13800000002");
        String article = System.getProperty("api.host") + "/feed/2/BAIDU_CPU_APP_ID/detail/1001";
        Activity comments = AppRunner.launch(intent("news.CommentActivity").putExtra("nid", "1001").putExtra("url", article)
                .putExtra("title", "老城区的夜市重新开张").putExtra("channel", "2")).get();
        EditText input = (EditText) comments.findViewById(R.id.input);
        input.setText("夜市的小吃很好吃");
        // Enter is refused with a toast until the comment topic has loaded.
        await(() -> {
            ShadowToast.reset();
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            return !"正在初始化，请稍后".equals(ShadowToast.getTextOfLatestToast());
        });
        // Once it has been posted, the comment is expected to appear among the screen's texts.
        awaitText(comments, "夜市的小吃很好吃");
    }

    @Test
    public void oldWalletsListTheRecords() throws Exception {
        runner.login("13800000012");
        // Both wallet screens are expected to list the same record from the backend.
        awaitText(open("activity.packet.PacketActivity"), "新用户奖励");
        awaitText(open("activity.packet.Packet2Activity"), "新用户奖励");
    }

    @Test
    public void oldInviteScreensListTheFriends() throws Exception {
        runner.login("13800000001");
        // The backend is expected to return three friends for this number, so both screens show a
        // count of 3.
        awaitText(open("activity.InviteActivity"), "好友贡献榜 ( 3 人)");
        awaitText(open("libs.activity.InviteActivity"), "好友贡献榜 ( 3 人)");
    }

    @Test
    public void oldInviteScreensLoadTheFriendsOnATapAfterAFailedRequest() throws Exception {
        runner.login("13800000001");
        // With the server stopped, the first list request fails and the footer should switch to
        // its tap-to-load text.
        runner.server.stop();
        Activity[] screens = {open("activity.InviteActivity"), open("libs.activity.InviteActivity")};
        List<View> footers = new ArrayList<>();
        for (Activity invite : screens) {
            ListView list = (ListView) invite.findViewById(R.id.list);
            // The footer is fetched as the adapter's last row; the same view is kept so it can be
            // tapped later.
            final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            await(() -> "点击加载更多".equals(((TextView) footer.findViewById(R.id.loadmore)).getText().toString()));
            footers.add(footer);
        }
        // The server is back: a tap on the footer asks for the list again.
        runner.serverBack();
        for (int i = 0; i < screens.length; i++) {
            footers.get(i).performClick();
            awaitText(screens[i], "好友贡献榜 ( 3 人)");
        }
    }

    @Test
    public void oldLoginScreenKeepsOneFormWhenRecreated() throws Exception {
        ActivityController<? extends Activity> login = AppRunner.launch(intent("activity.account.LoginActivity"));
        // After recreate, exactly one LoginFragment must be present, not one from before and one
        // from after.
        login.recreate();
        assertEquals(1, login.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.obvovik.news.activity.account.LoginFragment).count());
    }

    @Test
    public void oldSettingsShowTheCacheLeftAfterClearing() throws Exception {
        runner.login("13800000002");
        // A file written while the cache is cleared stays.
        File kept = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kept.dat");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            // 300 × 1024 bytes, so the size label expected after clearing reads 300KB.
            out.write(new byte[300 * 1024]);
        }
        // The modification time is set one minute ahead of now.
        kept.setLastModified(System.currentTimeMillis() + 60000);
        Activity settings = open("activity.account.personal.PersonalActivity");
        TextView cache = (TextView) settings.findViewById(R.id.user_cache);
        await(() -> cache.getText().length() > 0);
        settings.findViewById(R.id.p_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label is emptied so the wait below sees only the value written after clearing, not
        // the one from before.
        cache.setText("");
        await(() -> cache.getText().length() > 0);
        assertEquals("300KB", cache.getText().toString());
    }

    @Test
    public void oldShareScreensAnswerThroughTheShareStandIns() throws Exception {
        Share share = new Share();
        share.setTitle("老城区的夜市重新开张");
        share.setShareurl(System.getProperty("api.host") + "/feed/2/BAIDU_CPU_APP_ID/detail/1001");
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A real 8×8 PNG is written, so the share model points at an image that can be
            // decoded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share.setSharepic(pic.getPath());
        Activity panel = AppRunner.launch(intent("activity.share.ShareActivity2").putExtra("shareModel", share)).get();
        panel.findViewById(R.id.share_wx).performClick();
        // With no such app installed, the first share button is expected to give a toast; the
        // second is expected to end the panel.
        assertEquals("请安装微信后再分享哦", ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.share_qq).performClick();
        await(panel::isFinishing);

        Activity sheet = AppRunner.launch(intent("activity.share.ShareActivity").putExtra("shareModel", share)).get();
        // ShareActivity shows its choices in a dialog, so the button is looked up there.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        await(sheet::isFinishing);
    }

    @Test
    public void oldUpdateScreenDownloadsTheNewVersion() throws Exception {
        // The version offered by the backend is turned into the Version extra the update screen
        // reads.
        JSONObject v = BlockingHttpClient.requestJson(new RequestParams(), "tool/androidVersionUp");
        Version version = new Version(v.getInt("versionCode"), v.getString("versionName"), v.getString("url"), v.getString("forceUpdate"));
        Activity update = AppRunner.launch(intent("update.UpdateActivity").putExtra("version", version)).get();
        update.findViewById(R.id.update).performClick();
        // The download runs on its own thread; the install it then posts is not run here (under
        // Robolectric the download folder lies outside the file provider's root).
        for (int i = 0; i < 600 && !ApkDownloader.getApkFile(version).isFile(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ApkDownloader.getApkFile(version).isFile());
        Thread.sleep(300); // lets the thread queue its install step here, where it stays unrun
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity about = open("activity.AboutActivity");
        // The About screen is expected to show the version name with a "V" prefix.
        assertTrue(AppRunner.texts(about).contains("V" + AppUtils.getVersionName(about)));
    }

    @Test
    public void the360ScreenGetsATokenAndAList() throws Exception {
        Activity api = open("activity.api360.News360APIActivity");
        api.findViewById(R.id.getToken).performClick();
        // Each button is expected to end in its own success toast; the list is requested only
        // after the token has arrived.
        await(() -> "获取token成功".equals(ShadowToast.getTextOfLatestToast()));
        api.findViewById(R.id.getList).performClick();
        await(() -> "获取列表数据成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReturnAfterALongBackgroundStartsOneNewSessionForThe360Calls() throws Exception {
        String first = SessionUtil.getSessionId();
        // The app went to the background two hours ago; now the 360 screen comes up.
        DeviceInfo.getPrefs().edit().putLong("_key_for_session_back_time", System.currentTimeMillis() - 7200000L).commit();
        open("activity.api360.News360APIActivity");
        String session = SessionUtil.getSessionId();
        assertNotEquals(first, session);
        Thread.sleep(10);
        open("activity.AboutActivity");
        // A second screen opened soon after must keep that id, so the return produces exactly one
        // new session.
        assertEquals(session, SessionUtil.getSessionId());
    }

    @Test
    public void videoPlayerAndTransparentScreensOpenAndClose() throws Exception {
        Activity player = open("activity.player.VideoPlayerActivity");
        assertNotNull(player.findViewById(android.R.id.content));
        // Back is expected to finish the player.
        player.onBackPressed();
        assertTrue(player.isFinishing());

        Activity transparent = open("TransparentActivity");
        assertTrue(!transparent.isFinishing());
        // The screen finishes by itself within 300 ms of looper time, with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(transparent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transparent).getResultCode());
    }

    /**
     * Searches depth first in pre-order and returns the first view of the type, or null if there
     * is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
