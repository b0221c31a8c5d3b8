/*
 * Tests the search flow under Robolectric against the server that AppRunner starts per test.
 * Pressing Enter on empty input only shows a toast; with a word typed, SearchActivity starts the
 * results screen for a result, passing the word as an extra. The results screen is launched from
 * that intent and polled until the expected row appears, and tapping the row opens
 * NewsDetailActivity with that article's id. Returning a cancelled result to the search screen
 * leaves the word on it.
 */
package com.obvovik.news.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovik.news.AppRunner;
import com.obvovik.news.R;
import com.obvovik.news.news.NewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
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
    public void searchListsTheStandInsResultsAndATapOpensTheArticle() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.actionbar_input);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        // Enter with empty input must show the "too short" toast and start nothing.
        input.dispatchKeyEvent(enter);
        assertEquals("输入过短", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        input.setText("家");
        input.dispatchKeyEvent(enter);
        // The results screen is started for a result, so it is read from the for-result queue, not
        // the plain one.
        Intent results = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals("家", results.getStringExtra("word"));

        // AppRunner.launch builds the results activity from the captured intent, since Robolectric
        // does not start it on its own.
        Activity result = AppRunner.launch(results).get();
        View row = null;
        // Polls up to 400 × 50 ms, about 20 s, because rows appear only after the server answers
        // and the list lays them out.
        for (int i = 0; i < 400 && row == null; i++) {
            AppRunner.waitForStart(50);
            row = find(result.findViewById(R.id.recycler), "家庭记账的三个小方法");
        }
        assertTrue(AppRunner.texts(result).contains("家用路由器该放在哪里"));
        row.performClick();
        Intent article = shadowOf(result).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The row tapped must open the detail screen with id 1004.
        assertEquals("1004", article.getStringExtra("id"));

        // A cancelled result back on the search screen must leave the word visible there.
        shadowOf(search).receiveResult(results, Activity.RESULT_CANCELED, null);
        assertTrue(AppRunner.texts(search).contains("家"));
    }

    /** The row (direct child of the list) that shows the text. */
    private static View find(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            View title = group.getChildAt(i).findViewById(R.id.title);
            if (title instanceof TextView && text.equals(((TextView) title).getText().toString())) {
                return group.getChildAt(i);
            }
        }
        return null;
    }
}
