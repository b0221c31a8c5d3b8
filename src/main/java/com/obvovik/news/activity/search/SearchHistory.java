/*
 * Keeps search words most recent first. Each save or remove loads the whole stored JSON array,
 * edits the list and writes all of it back.
 */
package com.obvovik.news.activity.search;

import android.content.Context;
import android.text.TextUtils;

import com.obvovik.news.libs.cache.Cache;
import com.obvovik.news.libs.cache.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Search history: a JSON array of words in the cache under "history_search_keys", newest first.
 */
public class SearchHistory {
    private static final String HISTORY = "history_search_keys";

    public static void saveSearchWord(Context context, String word) {
        List<String> words = loadWords(context);
        // Removing the word first moves a repeated search to the front instead of listing it
        // twice.
        words.remove(word);
        words.add(0, word);
        CacheHelper.saveToPreferences(context, HISTORY, new JSONArray(words).toString());
    }

    public static void removeSearchWord(Context context, String word) {
        List<String> words = loadWords(context);
        words.remove(word);
        CacheHelper.saveToPreferences(context, HISTORY, new JSONArray(words).toString());
    }

    private static List<String> loadWords(Context context) {
        List<String> words = new ArrayList<>();
        // A missing cache, empty text or malformed JSON all give an empty list. For malformed text
        // the JSONArray constructor throws before anything is added, so the next save starts a
        // fresh history.
        Cache cache = CacheHelper.loadCache(context, HISTORY, 0);
        if (cache != null && !TextUtils.isEmpty(cache.getCache())) {
            try {
                JSONArray array = new JSONArray(cache.getCache());
                for (int i = 0; i < array.length(); i++) {
                    words.add(array.optString(i, null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return words;
    }
}
