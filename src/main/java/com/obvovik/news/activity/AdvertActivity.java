/*
 * Shows a splash advert image whose URL the loading screen stored under "ad_falsh", with a skip
 * button that also shows the countdown. A Handler runs countdownRunnable once a second. When the
 * count runs out, or when the user taps skip, enterMain opens MainActivity unless a live one
 * already exists, syncs the account and closes this screen.
 */
package com.obvovik.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.util.ImageLoadHelper;
import com.obvovik.news.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.common.DeviceInfo;
import com.brivonia.app.stack.ActivityStack;

public class AdvertActivity extends BaseActivity implements View.OnClickListener {
    private Handler handler;
    private int countdown;
    private TextView skipButton;
    private ImageView adImage;

    /**
     * Tick trace with countdown starting at 2: after 1 s the button reads "跳过\n2s" and countdown
     * becomes 1, so the tick posts again. After 2 s it reads "1s", countdown becomes 0 and the
     * main screen opens.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            skipButton.setText("跳过\n" + countdown + "s");
            countdown--;

            if (countdown > 0) {
                handler.postDelayed(countdownRunnable, 1000L);
            } else {
                enterMain();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_guide, true);

        adImage = (ImageView) findViewById(R.id.image);
        skipButton = (TextView) findViewById(R.id.skip);
        skipButton.setOnClickListener(this);

        String url = DeviceInfo.getPrefs().getString("ad_falsh", "");
        ImageLoadHelper.loadPlaceholderErrorAdviceImage(this, adImage, url);

        countdown = 2;
        handler = new Handler();
        handler.postDelayed(countdownRunnable, 1000L);
    }

    private void enterMain() {
        Activity activity = ActivityStack.getInstance().findActivity(MainActivity.class);

        if (activity == null || StatusBarUtil.isActivityDestroyed(activity)) {
            startActivity(new Intent(AdvertActivity.this, MainActivity.class));
        }
        AccountHelper.syncCyanAccount(AdvertActivity.this, null);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Removing the pending tick first stops the timer from calling enterMain a second
                // time after the skip.
                if (handler != null) {
                    handler.removeCallbacks(countdownRunnable);
                }
                enterMain();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so it cannot run against the destroyed activity.
        handler.removeCallbacks(countdownRunnable);
        countdownRunnable = null;
        super.onDestroy();
    }
}
