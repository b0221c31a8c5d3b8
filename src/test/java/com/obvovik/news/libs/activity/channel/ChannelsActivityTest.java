/*
 * Opens the channel editor from the main screen and checks that the home tab strip follows its
 * edits, both on return and after the main screen starts again. strip reads the tab titles from
 * the home fragment, cell finds a grid item by adapter position, and touch sends one synthetic
 * event to the grid at a cell's centre, shifted sideways. The test taps one channel out of the
 * user's list and drags another with a long press and moves. It then passes the editor's result
 * back to the main activity by hand.
 */
package com.obvovik.news.libs.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovik.news.AppRunner;
import com.obvovik.news.R;
import com.obvovik.news.activity.MainActivity;
import com.obvovik.news.activity.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private static List<String> strip(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
        // The tab titles sit in the first child of the taber view.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.taber)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // each position used must be on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, View at, float shift) {
        int[] where = new int[2];
        at.getLocationInWindow(where);
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent expects coordinates local to the receiving view, so the cell's window
        // position minus the grid's, plus half its size, gives its centre inside the grid.
        MotionEvent event = MotionEvent.obtain(now, now, action, where[0] - origin[0] + at.getWidth() / 2f + shift,
                where[1] - origin[1] + at.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event is handed back to the pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void editorMovesAndReordersChannelsAndHomeFollowsAlsoAfterARestart() throws Exception {
        MainActivity main = runner.startMain();
        assertEquals(Arrays.asList("推荐", "娱乐", "体育", "科技"), strip(main));

        main.findViewById(R.id.editor).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent the editor button started is launched by hand through the runner.
        ChannelsActivity editor = runner.open(intent);
        RecyclerView grid = (RecyclerView) editor.findViewById(R.id.recyclerView);

        // Mine: 推荐 娱乐 体育 科技; others: 财经 汽车. Tapping 娱乐 moves it to the others.
        cell(grid, 2).findViewById(R.id.tvChannel).performClick();
        // Idling for a second lets the move animation and any posted updates finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Drag 科技 (now at 3) onto 体育 (at 2): a long press picks it up, the finger moves it there.
        View source = cell(grid, 3);
        View target = cell(grid, 2);
        // DOWN comes first so the grid tracks the gesture; the long click starts the drag, and the
        // moves end a quarter cell width left of each centre.
        touch(grid, MotionEvent.ACTION_DOWN, source, 0);
        source.findViewById(R.id.rlItemView).performLongClick();
        touch(grid, MotionEvent.ACTION_MOVE, source, -target.getWidth() / 4f);
        touch(grid, MotionEvent.ACTION_MOVE, target, -target.getWidth() / 4f);
        touch(grid, MotionEvent.ACTION_UP, target, -target.getWidth() / 4f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        editor.findViewById(R.id.icon_exit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result code and intent are handed to main by hand, because the test, not
        // the framework, delivers results here.
        shadowOf(main).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap the list is 推荐 体育 科技, and the drag swaps the last two, giving the order
        // asserted.
        assertEquals(Arrays.asList("推荐", "科技", "体育"), strip(main));

        // A freshly started main screen must show the same order, so the edit was saved and not
        // only held in memory.
        assertEquals(Arrays.asList("推荐", "科技", "体育"), strip(runner.startMain()));
    }
}
