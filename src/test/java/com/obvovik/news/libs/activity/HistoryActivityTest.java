/*
 * Checks the history screen without the server runner. Three read records are saved directly
 * through ReadRecord, then the screen is built, and its list, item click and clear dialog are
 * driven. The clear step runs twice, once cancelled and once confirmed, and a second screen checks
 * that the clearing lasted.
 */
package com.obvovik.news.libs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.obvovik.news.libs.R;
import com.obvovik.news.libs.utils.ReadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsReadsNewestFirstOpensOneAndClearsOnlyAfterConfirming() throws Exception {
        // What the article page records once a page has its title: kind::title::url.
        ReadRecord.saveReadHistory("1001", "文章::老城区的夜市重新开张::http://news.example/detail/1001");
        // The pauses keep the three saves apart; the list is expected newest first, so 1002, 2001,
        // 1001.
        Thread.sleep(5);
        ReadRecord.saveReadHistory("2001", "视频::三分钟学会包饺子::http://news.example/detail/2001");
        Thread.sleep(5);
        ReadRecord.saveReadHistory("1002", "文章::业余马拉松报名人数创新高::http://news.example/detail/1002");

        Activity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter has one row beyond the records, so three records give 4 - 1 = 3.
        assertEquals(3, list.getAdapter().getCount() - 1);
        assertEquals("业余马拉松报名人数创新高", title(list, 0));
        assertEquals("三分钟学会包饺子", title(list, 1));
        assertEquals("老城区的夜市重新开张", title(list, 2));

        // Row 1 is the video record, so the click opens the video page with that record's URL.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsVideoWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://news.example/detail/2001", next.getStringExtra("url"));

        activity.findViewById(R.id.actionbar_right_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancelling keeps all three records.
        assertEquals(3, list.getAdapter().getCount() - 1);

        activity.findViewById(R.id.actionbar_right_txt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        assertEquals(0, list.getAdapter().getCount() - 1);
        assertTrue(!confirm.isShowing());

        // A new screen reads the records again, so the clear must have lasted.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getCount() - 1);
        activity.findViewById(R.id.actionbar_right_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // On an empty history the dialog still appears, and confirming it shows a toast instead.
        assertEquals("空", ShadowToast.getTextOfLatestToast());
    }

    private static String title(ListView list, int position) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title))
                .getText().toString();
    }
}
