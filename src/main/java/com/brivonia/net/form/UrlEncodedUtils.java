/*
 * Joins parameters in list order into one form-encoded string, percent-encoding each name and
 * value with the given charset.
 */
package com.brivonia.net.form;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds an application/x-www-form-urlencoded string ("a=1&b=2") from parameters.
 */
public class UrlEncodedUtils {

    public static String format(List<BasicNameValuePair> params, String charset) {
        StringBuilder result = new StringBuilder();
        for (BasicNameValuePair pair : params) {
            // The separator goes before every pair but the first, so an empty list yields an empty
            // string.
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encode(pair.getName(), charset)).append('=');
            // A null value leaves only "name=" with nothing after it.
            if (pair.getValue() != null) {
                result.append(encode(pair.getValue(), charset));
            }
        }
        return result.toString();
    }

    private static String encode(String content, String charset) {
        try {
            return URLEncoder.encode(content, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked exception, so callers need no try
            // block.
            throw new IllegalArgumentException(e);
        }
    }
}
