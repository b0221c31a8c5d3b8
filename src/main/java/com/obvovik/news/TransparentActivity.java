/*
 * Starts with RESULT_CANCELED, then after 300 ms sets RESULT_OK and finishes itself. A caller
 * waiting for a result sees cancelled only if the activity ends before the delay runs.
 */
package com.obvovik.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvovik.news.activity.abstracts.BaseActionBarActivity;

@Deprecated
public class TransparentActivity extends BaseActionBarActivity implements Runnable {
    private Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
         public boolean handleMessage(Message msg) {
            return false;
        }
    });

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        mHandler.postDelayed(this, 300L);
    }

    public void run() {
        setResult(RESULT_OK);
        finish();
    }
}
