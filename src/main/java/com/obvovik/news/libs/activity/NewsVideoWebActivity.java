/*
 * Extends the news web page for video with a delayed "read" report and a mobile-data warning.
 * postReadTimer is called from onStart, after news info loads and on page finish, but it posts
 * only once the page has loaded and the screen is not finishing. run sends the read operation and
 * removes queued copies, and onStop cancels pending runs. When the page finishes on mobile data,
 * or a bus event of type 3 code 104 finds mobile data, a non-cancelable tip dialog appears unless
 * it was acknowledged or disabled. The same event on Wi-Fi dismisses it.
 */
package com.obvovik.news.libs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.network.ConnectType;
import com.brivonia.network.NetworkUtils;
import com.squareup.otto.Subscribe;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.model.NewsDetail;

public class NewsVideoWebActivity extends NewsWebActivity implements TickListener, Runnable {
    /**
     * The callback returns false, so messages fall through. The handler is used to post this
     * Runnable.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private Dialog dialog = null;
    /**
     * Set by the first dialog button. It keeps the tip hidden for the rest of this activity
     * instance.
     */
    private boolean tipAcknowledged = false;
    /**
     * Gate for postReadTimer: calls made before onPageFinished post nothing.
     */
    private boolean pageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onNewsInfoLoaded(NewsDetail data) {
        super.onNewsInfoLoaded(data);
        postReadTimer();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (NetworkUtils.getConnectType(this) == ConnectType.CONNECT_TYPE_MOBILE) {
            showMobileDataTip();
        }
        pageLoaded = true;
        postReadTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        postReadTimer();
    }

    @Subscribe
    public void onEventer(EventMessage event) {
        if (event.getType() == 3) {
            if (event.getCode() == 104) {
                ConnectType type = NetworkUtils.getConnectType(this);
                if (type == ConnectType.CONNECT_TYPE_WIFI) {
                    dismissTipDialog();
                } else if (type == ConnectType.CONNECT_TYPE_MOBILE) {
                    // Skips creating a dialog on an activity that is already destroyed.
                    if (!StatusBarUtil.isActivityDestroyed(this)) showMobileDataTip();
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pending report is cancelled on stop, and onStart posts a fresh one with the full
        // delay.
        handler.removeCallbacks(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
        dismissTipDialog();
    }

    private void postReadTimer() {
        if (pageLoaded && !isHasFinished()) {
            NewsDetail newsInfo = getNewsInfo();
            if (newsInfo != null) {
                // Seconds to milliseconds: "30" posts a 30000 ms delay. A value of 0, or no whole
                // number (empty, missing), means no read-success timer.
                int time = 0;
                try {
                    time = Integer.valueOf(newsInfo.getSecondsForReadSuccess());
                } catch (NumberFormatException e) {
                }
                // Each qualifying call posts another copy of this Runnable, and run removes the
                // extras when it fires.
                if (time != 0) {
                    handler.postDelayed(this, time * 1000);
                }
            }
        }
    }

    protected void dismissTipDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void run() {
        // Sends the notify at most once per firing and clears any other queued copies posted by
        // repeated postReadTimer calls.
        if (getNewsInfo() != null) {
            if (!StatusBarUtil.isActivityDestroyed(this)) {
                sendReadOperation();
            }
            handler.removeCallbacks(this);
        }
    }

    @Override
    protected int getType() {
        return 2;
    }

    private void showMobileDataTip() {
        // The tip shows only when no dialog is up, the "toast_net_is_not_wifi" pref is true (its
        // default), and the tip has not been acknowledged.
        if (dialog == null && DeviceInfo.getPrefs().getBoolean("toast_net_is_not_wifi", true)
                && !tipAcknowledged) {
            dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("您现在使用的是手机网络，请注意流量哦。")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            tipAcknowledged = true;
                            NewsVideoWebActivity.this.dialog = null;
                        }
                    }).setNegativeButton("本次不再提醒", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NewsVideoWebActivity.this.dialog = null;
                            // Persisting false turns the tip off in later sessions too, not just
                            // this one.
                            DeviceInfo.getPrefs().edit().putBoolean("toast_net_is_not_wifi", false)
                                    .apply();
                        }
                    }).setCancelable(false).create();
            dialog.show();
        }
    }

    @Override
    public void onTick(long seconds) {
        ToastUtil.showIfEnabled("开始计算...时长:" + seconds);
        // For example, 5 seconds posts run after 5000 ms.
        handler.postDelayed(this, 1000L * seconds);
    }
}
