package com.obvovik.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.brivonia.app.event.EventMessage;
import com.brivonia.app.event.EventBus;
import com.brivonia.network.NetworkUtils;
import com.brivonia.util.AppUtils;

/**
 * 监控手机的网络状态
 */
public class MobileStatusReceiver extends BroadcastReceiver {
    /**
     * Only CONNECTIVITY_ACTION is acted on; other actions are just logged. Each connectivity
     * broadcast posts one EventMessage, with a different code for network available and network lost.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MobileStatusReceiver", "onReceive: " + intent.getAction() + " " + AppUtils.getVersionName(context));
        //判断网络状态是否已经改变
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (context != null) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Log.i("MobileStatusReceiver", "the network is normal");
                    EventBus.getInstance().post(new EventMessage(3, 104));
                } else {
                    Log.e("MobileStatusReceiver", "the network is lost");
                    EventBus.getInstance().post(new EventMessage(3, 103));
                }
            }
        }
    }
}
