package com.allfree.security;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Wraps the joined request parameters ("k=v&k=v", values not URL-encoded) for the API: the whole
 * string travels as the one form field "data", Base64 (UTF-8, no line breaks). The server decodes
 * it back the same way.
 */
public class Security {
    public static Object[] encryptParams(String params) {
        return new Object[]{"data", Base64.encodeToString(params.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP)};
    }
}
