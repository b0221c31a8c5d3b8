package com.obvovik.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivonia.http.BlockingHttpClient;
import com.brivonia.http.RequestParams;
import com.obvovik.news.activity.LoadingActivity;
import com.obvovik.news.activity.MainActivity;
import com.obvovik.news.backend.BackendServer;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the backend stand-in: starts the server, points the API hosts at it,
 * turns the main looper until an activity is started, and shows what a screen holds.
 */
public class AppRunner {
    public BackendServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public AppRunner start() throws Exception {
        // Robolectric keeps static fields between tests, but not the saved prefs: each test begins logged out.
        Session.token = null;
        Session.user = null;
        server = new BackendServer();
        int port = server.start(0);
        System.setProperty("api.host", "http://127.0.0.1:" + port);
        return this;
    }

    public void stop() {
        // Screens left open stay on the app-wide event bus: close them as Android would.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the stopped stand-in again, with its state, on the port that the app points at. */
    public void serverBack() throws Exception {
        String host = System.getProperty("api.host");
        server.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
    }

    /** Starts the stand-in again from its data with one text replaced, and points the app at it. */
    public void restartWith(String text, String replacement) throws Exception {
        server.stop();
        File data = File.createTempFile("backend", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/backend/data/backend.json")),
                StandardCharsets.UTF_8).replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        server = new BackendServer(data);
        System.setProperty("api.host", "http://127.0.0.1:" + server.start(0));
    }

    /** Runs the start (switches and channels from the stand-in), then opens the main screen it leads to. */
    public MainActivity startMain() throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier start opened
        }
        // The splash has routed on (and saved the switches) once it finishes.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        for (int i = 0; i < 300 && !loading.isFinishing(); i++) {
            waitForStart(100);
        }
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Opens a screen as {@link #launch} does, and closes it when the runner stops. */
    public <T extends Activity> T open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = launch(intent);
        opened.add(screen);
        return (T) screen.get();
    }

    /**
     * Logs in as a person would with the code the stand-in sent, through the app's own client, and keeps the
     * session where the login screen keeps it.
     */
    public void login(String mobile) throws Exception {
        RequestParams params = new RequestParams();
        params.putString("mobile", mobile);
        BlockingHttpClient.requestJson(params, "auth/sendMobileLoginCode");
        params = new RequestParams();
        params.putString("mobile", mobile);
        params.putString("code", server.loginCode(mobile));
        JSONObject user = BlockingHttpClient.requestJson(params, "auth/accessToken");
        DeviceInfo.getPrefs().edit().putString("access_token", user.getString("access_token"))
                .putString("user", user.toString()).commit();
        AccountHelper.restoreSession();
        nextSecond();
    }

    /**
     * Waits for the wall clock's second to turn. A list asks for the records before "now" in whole
     * seconds, so one made in the second the list opens in may be left out.
     */
    public static void nextSecond() throws InterruptedException {
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    /** Turns the main looper (and its clock) until the app starts an activity, or the time runs out. */
    public static Intent waitForStart(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of the visible TextViews on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Creates and binds the list's row at the position, as the list would show it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of each row as its adapter binds it. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(text(row(list, i)).trim());
        }
        return rows;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The text of the latest toast, also when the app shows it in its own toast layout. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_txt);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Turns the main looper until the check gives a value that is neither null nor false, and returns it. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
