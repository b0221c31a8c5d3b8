/*
 * Tests the update check from the main screen and from the about screen against the local server,
 * whose offered version is set with server.setVersion before each check. The main-screen test
 * follows the offer dialog through the download to the install intent, and then opens the
 * downloaded file as a zip. The about-screen test runs three server answers in turn on one screen:
 * a version that is not newer, a forced version that opens UpdateActivity and ignores back, and no
 * version, which sets a stored flag that hides the update button. Short AppRunner.waitForStart
 * calls serve as polling steps.
 */
package com.obvovik.news.libs.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.obvovik.news.AppRunner;
import com.obvovik.news.R;
import com.obvovik.news.activity.AboutActivity;
import com.obvovik.news.activity.MainActivity;
import com.obvovik.news.libs.common.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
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
    public void mainScreenOffersANewerVersionAndInstallsTheDownloadedFile() throws Exception {
        // On a device the public Download folder lies in the external storage root; Robolectric keeps them apart.
        File apk = ApkDownloader.getApkFile(new Version(910, "9.1.0", null, "n"));
        apk.getParentFile().mkdirs();
        // Two levels up from the file is the folder that holds the download folder.
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        runner.server.setVersion("9.1.0", 910, false);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The check runs 5 s after the start; other screens the start opens are passed over.
        Dialog offer = null;
        // Up to 100 steps of at most 100 ms each; started intents are dropped, and the offer is
        // the latest dialog only if it is an AlertDialog whose message names 9.1.0.
        for (int i = 0; i < 100 && offer == null; i++) {
            AppRunner.waitForStart(100);
            Dialog latest = ShadowDialog.getLatestDialog();
            offer = latest instanceof AlertDialog && shadowOf((AlertDialog) latest).getMessage().toString().contains("9.1.0") ? latest : null;
        }
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = null;
        // Started intents are skipped until one has ACTION_VIEW.
        for (int i = 0; i < 200 && (install == null || !Intent.ACTION_VIEW.equals(install.getAction())); i++) {
            install = AppRunner.waitForStart(100);
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);
        // The progress bar must have reached 99 or more when the install starts.
        assertTrue(progress.getProgress() >= 99);
        assertTrue(install.getData().toString().endsWith(apk.getName()));
        // Opening the download as a ZipFile checks that it is an archive with a version.txt entry.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("version.txt"));
        }
    }

    @Test
    public void forcedUpdateHoldsBackAndSameOrReviewedVersionOffersNothing() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // Version code 1 brings the already-latest toast.
        runner.server.setVersion("1.0", 1, false);
        about.findViewById(R.id.update).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppRunner.waitForStart(100);
        }
        assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());

        runner.server.setVersion("9.2.0", 920, true);
        about.findViewById(R.id.update).performClick();
        Intent forced = AppRunner.waitForStart(10000);
        assertEquals(UpdateActivity.class.getName(), forced.getComponent().getClassName());
        // The forced intent is launched so that the screen itself can be tested.
        Activity update = AppRunner.launch(forced).get();
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full back press, down then up, must not finish the forced update screen.
        assertFalse(update.isFinishing());

        runner.server.setVersion(null, 0, false);
        about.findViewById(R.id.update).performClick();
        // The answer with no version sets the reviewing_119 preference, and the loop waits until
        // it is stored.
        for (int i = 0; i < 100 && !DeviceInfo.getPrefs().getBoolean("reviewing_119", false); i++) {
            AppRunner.waitForStart(100);
        }
        assertTrue(DeviceInfo.getPrefs().getBoolean("reviewing_119", false));
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A new about screen reads the flag and hides its update button.
        assertEquals(View.GONE, about.findViewById(R.id.update).getVisibility());
    }
}
