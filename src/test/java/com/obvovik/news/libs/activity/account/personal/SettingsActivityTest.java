package com.obvovik.news.libs.activity.account.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.view.IOSSwitch;
import com.obvovik.news.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Every test acts as this one account, and the nickname test logs it in a second time to read
     * back what was stored.
     */
    private static final String MOBILE = "13900000027";
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // The runner must be started before login can be called.
        runner = new AppRunner().start();
        runner.login(MOBILE);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void nicknameFontSizeAndPickedAvatarAreSavedOnTheServer() throws Exception {
        // setup() drives the activity through create, start and resume, so its views can be found
        // and clicked straight away.
        final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.p_name).performClick();
        // Confirming while the field is still empty must be refused with a toast before a real
        // name is tried.
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.p_name).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by a depth-first search of its decor view instead of by id.
        editText(nameDialog.getWindow().getDecorView()).setText("小明");
        confirm(nameDialog);
        // The save finishes asynchronously, so Session is polled instead of checked once.
        waitFor(() -> "小明".equals(Session.user.nickname));

        settings.findViewById(R.id.p_font).performClick();
        // Picks the big size; the label must read "大" here, and the user must hold "3" after
        // logging in again.
        ShadowDialog.getLatestDialog().findViewById(R.id.big).performClick();
        waitFor(() -> "大".equals(((TextView) settings.findViewById(R.id.user_font)).getText().toString()));

        ShadowActivity.IntentForResult crop = pickAndCrop(settings);
        // The crop result carries no data; the only cropped picture is the file pickAndCrop wrote
        // at the request's output path.
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Succeeds once the avatar turns into a path under "/files/".
        waitFor(() -> Session.user.avatar.contains("/files/"));

        // The asserts below read Session.user as reloaded by a second login, not the values the
        // screen set locally.
        runner.login(MOBILE);
        assertEquals("小明", Session.user.nickname);
        assertEquals("3", Session.user.fontsize);
        assertTrue(Session.user.avatar.endsWith(".jpg"));
    }

    @Test
    public void anAvatarUploadThatTheServerAnswersSlowlyIsStillSaved() throws Exception {
        final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The pick and crop are prepared first, so only the result delivery below meets the busy
        // server.
        ShadowActivity.IntentForResult crop = pickAndCrop(settings);

        // The server is busy for twelve seconds before it answers the upload.
        final CountDownLatch busy = new CountDownLatch(1);
        new Thread(() -> {
            // Holding the monitor of runner.server for 12000 ms blocks any code that synchronizes
            // on that same object until the sleep ends.
            synchronized (runner.server) {
                busy.countDown();
                try {
                    Thread.sleep(12000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the caught exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        // Waits until the thread really holds the monitor, so the crop result is delivered while
        // the server is blocked.
        busy.await();
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // waitFor allows 150 rounds of 100, a budget of 15000 that outlasts the 12000 ms hold.
        waitFor(() -> Session.user.avatar.contains("/files/"));
    }

    @Test
    public void bindingAnswersForAbsentWeChatAndWeiboAndAnUnaskedWeChatReplyBindsNothing() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView weibo = (TextView) settings.findViewById(R.id.user_weibo);
        // The account starts with nothing bound.
        assertEquals("点击绑定", ((TextView) settings.findViewById(R.id.user_weixin)).getText().toString());

        settings.findViewById(R.id.p_weixin).performClick();
        // No packages are installed yet, so both binding rows answer with a toast.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.p_weibo).performClick();
        assertEquals("请安装微博", ShadowToast.getTextOfLatestToast());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.sina.weibo";
        // Registers a package under that name with the shadow PackageManager, so the next click
        // gets past the install check and shows a progress dialog.
        shadowOf(settings.getPackageManager()).installPackage(app);
        settings.findViewById(R.id.p_weibo).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AppRunner.waitForStart(500);
        // After the wait the row still reads unbound, and the user's open_sina flag stays "0".
        assertEquals("点击绑定", weibo.getText().toString());
        assertEquals("0", Session.user.open_sina);

        // WeChat answers a sign-in this screen never asked for: WXEntryActivity passes it on, the screen drops it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.state = "forged";
        resp.url = "wx://oauth?code=c0de&state=forged";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // Builds the reply the way the WeChat SDK delivers one to WXEntryActivity, with a code and
        // a state this screen never issued.
        Intent reply = new Intent(settings, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // A one-element array lets the anonymous receiver hand the code back to the test.
        final String[] code = {null};
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getStringExtra("code");
            }
        }, new IntentFilter("weixin_result"));
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        AppRunner.waitForStart(500);
        // The entry activity finishes and forwards the code by local broadcast, yet neither the
        // label nor open_wechat changes.
        assertTrue(entry.isFinishing());
        assertEquals("c0de", code[0]);
        assertEquals("点击绑定", ((TextView) settings.findViewById(R.id.user_weixin)).getText().toString());
        assertEquals("0", Session.user.open_wechat);
    }

    @Test
    public void pushSwitchClearCacheAndLogOut() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 300 * 1024 = 307200 bytes, exactly 300 KB of junk in the app cache.
            out.write(new byte[300 * 1024]);
        }
        final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final TextView cache = (TextView) settings.findViewById(R.id.user_cache);
        // The cache size is filled in asynchronously, so the label is polled until it is
        // non-empty.
        waitFor(() -> cache.getText().length() > 0);
        // Strips "KB" and parses the number; other cached files can only add to it, hence >= 300
        // and not == 300.
        assertTrue(Integer.parseInt(cache.getText().toString().replace("KB", "")) >= 300);

        IOSSwitch push = (IOSSwitch) settings.findViewById(R.id.user_push);
        // The switch starts on.
        assertTrue(push.isSwitch());
        push.performClick();
        // With default false, this passes only once true has really been stored.
        waitFor(() -> DeviceInfo.getPrefs().getBoolean("umeng_push_is_off", false));
        push.performClick();
        // With default true, this passes only once false has really been stored, not merely when
        // the key is missing.
        waitFor(() -> !DeviceInfo.getPrefs().getBoolean("umeng_push_is_off", true));

        settings.findViewById(R.id.p_clear).performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // Both the junk file and the label are polled, since clearing and recounting finish after
        // the dialog closes.
        waitFor(() -> !junk.exists());
        waitFor(() -> "0KB".equals(cache.getText().toString()));

        final boolean[] loggedOut = {false};
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0] = true;
            }
        }, new IntentFilter(settings.getPackageName() + ".AppLogout"));
        settings.findViewById(R.id.p_logout).performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // confirm idles the main looper, which also runs the queued local broadcast, so the flag
        // is already set here.
        assertTrue(loggedOut[0]);
        assertFalse(AccountHelper.isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    /** Presses the dialog's positive button; the dialog answers it through the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the messages queued by the click stay pending and the checks after
        // confirm see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null if there
     * is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test inside the loop condition skips the loop for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Checks up to 150 times with AppRunner.waitForStart(100) between checks, then asserts one
     * final call, so a condition that never holds fails right here.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            AppRunner.waitForStart(100);
        }
        assertTrue(condition.call());
    }

    /**
     * The device has its storage card, a gallery and a cropper; the person picks a photo and the cropper writes its
     * picture. Returns the crop request, whose result is still to be sent.
     */
    private static ShadowActivity.IntentForResult pickAndCrop(Activity settings) throws Exception {
        // Marks external storage as mounted before the avatar row is clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager pm = shadowOf(settings.getPackageManager());
        handle(pm, "gallery", filter(Intent.ACTION_PICK, "content", null));
        handle(pm, "crop", filter("com.android.camera.action.CROP", "file", "image/*"));
        settings.findViewById(R.id.p_image).performClick();
        // Item 1 is the second entry of the avatar dialog; it must start the gallery pick checked
        // below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The picked photo is a 400 x 400 JPEG in the app's files directory.
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg"), 400);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        // The crop request must point at the photo just picked.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // Writes the 180 x 180 cropped picture at the output path named by the crop request.
        jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 180);
        return crop;
    }

    /**
     * Declared to throw because addDataType can reject a malformed MIME type.
     */
    private static IntentFilter filter(String action, String scheme, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents sent through startActivity match only filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null) {
            filter.addDataType(type);
        }
        return filter;
    }

    private static void handle(ShadowPackageManager pm, String name, IntentFilter filter) throws Exception {
        // For example, "crop" becomes component com.example.crop/com.example.crop.Main.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    private static File jpeg(File file, int size) throws Exception {
        // The crop output directory may not exist yet, so it is created first.
        file.getParentFile().mkdirs();
        // A new BufferedImage is all black; only a valid JPEG of the given size is needed.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
