/*
 * Two static entry points into the wallet screens. startPacketForResult opens Packet3Activity
 * directly for a logged-in user; otherwise it hands the intent to AccountHelper.startWithLogin
 * with request code 1001. openUserPacket starts UserPacketActivity for result 1114 with a fade
 * transition.
 */
package com.obvovik.news.libs.activity.packet;

import android.app.Activity;
import android.content.Intent;

import com.brivonia.activity.UserPacketActivity;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;

public class PacketLauncher {

    /**
     * 打开钱包主页
     */
    public static void startPacketForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, Packet3Activity.class);
        if (AccountHelper.isLoggedIn()) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            AccountHelper.startWithLogin(activity, 1001, intent);
        }
    }

    // 打开用户钱包页面
    public static void openUserPacket(Activity activity) {

        Intent intent = new Intent(activity, UserPacketActivity.class);
        activity.startActivityForResult(intent, 1114);
        activity.overridePendingTransition(R.anim.anim_alpha_start, R.anim.anim_alpha_end);
    }
}
