package com.obvovik.news.libs.activity.account.personal;

import android.util.Base64;

/**
 * Standard Base64 on one line, with padding.
 */
public class Base64Encoder {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
