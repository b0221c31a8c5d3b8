/*
 * Stores short strings under one fixed database name in a key-value store and reads them back as
 * Cache objects, marking each stale or not from the entry's update time. Comment counts sit on top
 * of this: a count is saved as decimal text under a key built from a fixed prefix and the id.
 * Loading parses that text back and gives 0 when nothing is stored.
 */
package com.obvovik.news.libs.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivonia.app.AppContextHolder;
import com.zentenix.kvstore.KVItem;
import com.zentenix.kvstore.KVManager;

public class CacheHelper  {

    public static void saveCommentCount(long id, long count) {

        String text = Long.toString(count);

        saveString("sohu_comment_" + id, text);
    }

    public static long loadCommentCount(long id) {

        // A max age of 0 means the loaded entry is never marked stale, so any stored count is
        // used.
        Cache cache = loadCache(AppContextHolder.getInstance().getContext(), "sohu_comment_" + id, 0);
        return cache != null && !TextUtils.isEmpty(cache.getCache()) ? Long.valueOf(cache
                .getCache()).longValue() : 0;
    }

    private static SharedPreferences preferences = null;

    public static void saveString(String key, String value) {
        saveToPreferences(AppContextHolder.getInstance().getContext(), key, value);
    }

    public static void saveToPreferences(Context context, String key, String value) {

        // An empty or null value, or a null context, is dropped silently, so nothing is written
        // and any older value stays.
        if (!TextUtils.isEmpty(value) && context != null) {
            KVManager.getInstance().put(NEWS_DB, key, value);
        }
    }

    private static final String NEWS_DB = "greendao_resource";


    public static Cache loadCache(Context context, String key, long cacheTime) {

        Cache cacheObj = null;
        if (context != null) {
            KVItem kvItem = KVManager.getInstance().get(NEWS_DB,key);
            if (kvItem != null) {
                long cacheTimestamp = kvItem.getUpdateTime();
                // A cacheTime of 0 turns off expiry. Otherwise, for example, an entry stored at
                // 1000 and read at 4000 with cacheTime 3000 is stale, since 3000 >= 3000.
                boolean timeout = System.currentTimeMillis() - cacheTimestamp >= cacheTime && cacheTime != 0;

                if (timeout) {
                    cacheObj = new Cache((String) kvItem.getValue(), cacheTimestamp, true);//超期
                } else {
                    cacheObj = new Cache((String) kvItem.getValue(), cacheTimestamp, false);
                }
            }
        }
        return cacheObj;

    }

}
