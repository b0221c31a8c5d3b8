/*
 * Opens the invite screen: directly for a result with request code 1009 when logged in, otherwise
 * through the login flow with request code 1001, handing the invite intent along.
 */
package com.obvovik.news.libs.activity.invite;

import android.app.Activity;
import android.content.Intent;

import com.obvovik.news.libs.activity.account.AccountHelper;

public class InviteLauncher {
    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, NewInviteActivity.class);
        if (AccountHelper.isLoggedIn()) {
            activity.startActivityForResult(intent, 1009);
        } else {
            AccountHelper.startWithLogin(activity, 1001, intent);
        }
    }
}
