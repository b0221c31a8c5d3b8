// Stand-in for the Sina Weibo SDK's AccessTokenKeeper: keeps the Weibo sign-in token in the app's preferences.
package com.sina.weibo.sdk.auth.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
    private static final String PREFS = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /** The stored expiry is given back as the seconds left, so the token keeps its original end. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        bundle.putString("uid", prefs.getString("uid", ""));
        bundle.putString("access_token", prefs.getString("access_token", ""));
        long left = (prefs.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
        bundle.putString("expires_in", Long.toString(left));
        return Oauth2AccessToken.parseAccessToken(bundle);
    }
}
