/*
 * Checks the favourites screen against the test server. Favourites are added with the same request
 * the article page sends, then the screen is built, waited on and driven by clicks. setUp logs in
 * one account for each test, and tearDown stops the runner. The helper open builds a new screen
 * each time, so a second open reads the list again rather than reusing the first screen's state.
 */
package com.obvovik.news.libs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.http.BlockingHttpClient;
import com.brivonia.http.RequestParams;
import com.obvovik.news.AppRunner;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.view.LoadMoreState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Collect2ActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start();
        runner.login("13900000013");
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void listsFavouritesNewestFirstDeletesTheSelectedOneAndOpensTheOther() throws Exception {
        favourite("1001");
        favourite("1002");

        ListView list = open();
        // The adapter counts one row more than there are favourites, so one is taken off: two
        // favourites give 3 - 1 = 2.
        assertEquals(2, list.getAdapter().getCount() - 1);
        // The later favourite's title must come before the earlier one's in the screen's texts,
        // which is the newest-first order.
        assertTrue(AppRunner.texts((Activity) list.getContext()).indexOf("业余马拉松报名人数创新高")
                < AppRunner.texts((Activity) list.getContext()).indexOf("老城区的夜市重新开张"));

        Activity activity = (Activity) list.getContext();
        // Editor mode has to be on first; only then does a row click select the row and delete act
        // on it.
        activity.findViewById(R.id.editor).performClick();
        row(list, 0).performClick();
        activity.findViewById(R.id.delete).performClick();
        // Deletion finishes later, so this polls for up to 100 rounds while the count still reads
        // 2.
        for (int i = 0; i < 100 && list.getAdapter().getCount() - 1 == 2; i++) {
            AppRunner.waitForStart(100);
        }
        assertEquals(1, list.getAdapter().getCount() - 1);

        list = open();
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertTrue(AppRunner.texts((Activity) list.getContext()).contains("老城区的夜市重新开张"));
        // With 1002 deleted, the one row left is 1001, so the started page's URL must end in
        // /detail/1001.
        row(list, 0).performClick();
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/detail/1001"));
    }

    @Test
    public void noFavouritesShowsTheEmptyViewAndDeletingNothingIsRefused() throws Exception {
        ListView list = open();
        Activity activity = (Activity) list.getContext();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toaster).getVisibility());

        activity.findViewById(R.id.editor).performClick();
        activity.findViewById(R.id.delete).performClick();
        assertEquals("请选择您要删除的内容", ShadowToast.getTextOfLatestToast());
    }

    /** What the article page's favourite button sends. */
    private static void favourite(String nid) throws Exception {
        RequestParams params = new RequestParams();
        params.putString("nid", nid);
        BlockingHttpClient.requestJson(params, "news/addFavorite");
    }

    /** Opens the favourites and waits until the first page has landed. */
    private static ListView open() throws Exception {
        AppRunner.nextSecond();
        Activity activity = Robolectric.buildActivity(Collect2Activity.class).setup().get();
        TextView footer = (TextView) activity.findViewById(R.id.loadmore);
        // Polls while the footer still shows the loading text, for up to 100 rounds; if time runs
        // out, the list is returned as it stands.
        for (int i = 0; i < 100 && LoadMoreState.LOADING.getText().equals(footer.getText().toString()); i++) {
            AppRunner.waitForStart(100);
        }
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view with no convertView, so a click on it reaches only the listeners
        // the adapter set on that view.
        return list.getAdapter().getView(position, null, list);
    }
}
