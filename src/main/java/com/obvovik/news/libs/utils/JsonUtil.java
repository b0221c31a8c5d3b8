/*
 * Treats null, "", "{}" and "[]" as empty JSON. Padded forms such as "{ }" do not count as empty.
 */
package com.obvovik.news.libs.utils;

import android.text.TextUtils;

public class JsonUtil {

    public static boolean isEmptyJson(String result) {
        return TextUtils.isEmpty(result) || "{}".equals(result) || "[]".equals(result);
    }

}
