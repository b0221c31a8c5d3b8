/*
 * ScrollView that finds its FlexWebView by tag. While that view is in flex mode, it tracks whether
 * the user has scrolled to the view's end and how long the view has stayed flexed. All checks run
 * inside over-scroll callbacks rather than on a timer, so the listener fires on the first callback
 * after both conditions hold.
 */
package com.obvovik.news.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NewsScrollView extends ScrollView {

    private static final String TAG = "NewsScrollView";

    private static final int TIME = 15000;

    private FlexWebView mFlexWebView;

    private long mStayStart = 0;

    private boolean mArrived = false;

    private boolean mTaskfinish = false;

    private TaskFinishListener taskFinishListener;


    public interface TaskFinishListener {
        void onTaskFinished();
    }

    public NewsScrollView(Context context) {
        this(context, null);
    }

    public NewsScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // Reports the task once the end of the expanded web view was reached and TIME ms have passed
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if (mFlexWebView == null) {
            // The lookup repeats on each callback until a view is found, and after that the result
            // is cached.
            mFlexWebView = (FlexWebView) findViewWithTag("flex_web");
        }

        if (mFlexWebView != null && mFlexWebView.isFlex()) {
            if (!mArrived) {
                int height = getHeight();
                int webHeight = mFlexWebView.getHeight();
                // For example, a 1000-pixel viewport at scrollY 1600 over a 2500-pixel web view
                // gives 2600 > 2500, so the end counts as reached; once true, it stays true.
                mArrived = (height + scrollY > webHeight);
            }


            if (mStayStart == 0) {
                mStayStart = System.currentTimeMillis();
            } else if (mArrived && System.currentTimeMillis() - mStayStart > TIME) {
                // The done flag is set only when a listener exists, so a listener set later can
                // still be notified once.
                if (taskFinishListener != null && !mTaskfinish) {
                    mTaskfinish = true;
                    taskFinishListener.onTaskFinished();
                }
            }
        } else {
            // Leaving flex mode restarts the clock but keeps mArrived.
            mStayStart = 0;
        }
    }

    public void setTaskFinishListener(TaskFinishListener taskFinishListener) {
        this.taskFinishListener = taskFinishListener;
    }

    public TaskFinishListener getTaskFinishListener() {
        return taskFinishListener;
    }
}
