/*
 * Checks login by code, ban handling, screen recreation and the first-run packet flow against the
 * test server the runner starts. Session.user and Session.token are static, so each test clears
 * them before and after it runs to keep a login from carrying into the next test. Login codes are
 * read back from runner.server.loginCode. Each check polls with the local waitFor. The
 * MainActivity controller is kept in a field so that tearDown can destroy it.
 */
package com.obvovik.news.libs.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivonia.activity.UserPacketActivity;
import com.obvovik.news.AppRunner;
import com.obvovik.news.activity.MainActivity;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.NewsWebActivity;
import com.obvovik.news.libs.activity.packet.Packet3Activity;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private AppRunner runner;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
        Session.user = null;
        Session.token = null;
    }

    @After
    public void tearDown() {
        // Destroyed so that its fragments leave the app-wide event bus.
        if (mainScreen != null) {
            mainScreen.destroy();
        }
        runner.stop();
        Session.user = null;
        Session.token = null;
    }

    /** Turns the main looper until the condition holds (replies land on OkHttp and AsyncTask threads). */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            AppRunner.waitForStart(100);
        }
        // Returns the condition's last value, so assertTrue fails once the 150 rounds run out.
        return condition.call();
    }

    @Test
    public void loginByCodeRefusesBadNumberAndCodeThenLogsInAndStaysLoggedIn() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final EditText mobile = (EditText) login.findViewById(R.id.username);
        final EditText code = (EditText) login.findViewById(R.id.passwd);
        final TextView getCode = (TextView) login.findViewById(R.id.checkCode);

        login.findViewById(R.id.profile).performClick();
        // The agreement link opens the user agreement in the web screen.
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("/more/useragreement/"));

        getCode.performClick();
        // An empty number and then a seven-digit one are each refused with their own toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        mobile.setText("1390000");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        mobile.setText("13900000009");
        getCode.performClick();
        // A valid number starts a 60-second countdown and disables the button.
        assertTrue(waitFor(() -> "60s".equals(getCode.getText().toString())));
        assertFalse(getCode.isEnabled());

        code.setText("000000");
        login.findViewById(R.id.login).performClick();
        // A wrong code is refused, and the screen stays open.
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());

        // Uses the code the test server issued for this number.
        code.setText(runner.server.loginCode("13900000009"));
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Logging in also leaves a valid token.
        assertTrue(waitFor(AccountHelper::hasValidToken));

        // The next start: the session comes back from what the login saved.
        Session.user = null;
        Session.token = null;
        // Sets these prefs as after an earlier run; the last test leaves them unset, and there
        // MainActivity starts the first-run packet screen instead.
        DeviceInfo.getPrefs().edit().putBoolean("user_first_no_login", true).putLong("last_update", System.currentTimeMillis()).apply();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainScreen.get();
        main.findViewById(R.id.myView).performClick();
        // The Me tab greets the user by the number's last four digits and shows 100 coins.
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("hi 用户0009") && AppRunner.texts(main).contains("100金币")));
    }

    @Test
    public void aRecreatedLoginScreenKeepsOneForm() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // Recreating the screen must not add a second form view or a second fragment.
        screen.recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.content)).getChildCount());
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void serverRefusalsShowTheBanDialogAndLogOut() throws Exception {
        runner.server.setBanned("13800000002", true);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        login.findViewById(R.id.checkCode).performClick();

        // For a banned number, the code request ends in the ban dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForbiddenDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No code is issued for the banned number.
        assertNull(runner.server.loginCode("13800000002"));

        // Logged in here, then on another device: this device's next call (the Me tab's profile) answers 10023.
        runner.login("13800000001");
        String here = Session.token;
        // A second login for the same number; the token from the first login is kept as this
        // device's token.
        runner.login("13800000001");
        DeviceInfo.getPrefs().edit().putString("access_token", here).putBoolean("user_first_no_login", true)
                .putLong("last_update", System.currentTimeMillis()).commit();
        // Both the prefs and the session carry the older token, as they would after a restart on
        // this device.
        Session.token = here;
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainScreen.get();
        main.findViewById(R.id.myView).performClick();
        // The Me tab's profile call is refused, the session drops and the tab asks for login
        // again.
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("请登录")));
        assertFalse(AccountHelper.isLoggedIn());
    }

    @Test
    public void firstRunPacketRegistersANewUserAndLeadsToTheWallet() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // With none of the prefs set, the main screen starts the first-run packet screen.
        Intent packet = AppRunner.waitForStart(5000);
        assertEquals(UserPacketActivity.class.getName(), packet.getComponent().getClassName());
        Activity packetScreen = AppRunner.launch(packet).get();
        packetScreen.findViewById(R.id.get_packet).performClick();
        Intent register = shadowOf(packetScreen).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        final Activity screen = AppRunner.launch(register).get();
        ((EditText) screen.findViewById(R.id.username)).setText("13900000010");
        screen.findViewById(R.id.checkCode).performClick();
        // Polls until the test server has issued a code for this number.
        assertTrue(waitFor(() -> runner.server.loginCode("13900000010") != null));
        ((EditText) screen.findViewById(R.id.passwd)).setText(runner.server.loginCode("13900000010"));
        final TextView button = (TextView) screen.findViewById(R.id.login);
        button.performClick();
        // Registration has succeeded once the button shows its claim text and the registered panel
        // is visible.
        assertTrue(waitFor(() -> "前往领取".equals(button.getText().toString())));
        assertTrue(screen.findViewById(R.id.registed_content).isShown());

        button.performClick();
        // The second tap opens the wallet screen and closes the register screen.
        Intent wallet = shadowOf(screen).getNextStartedActivity();
        assertEquals(Packet3Activity.class.getName(), wallet.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
