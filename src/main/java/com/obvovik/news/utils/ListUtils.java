package com.obvovik.news.utils;

import com.obvovik.news.libs.cache.CacheHelper;

public class ListUtils {

    /**
     * Remembers the comment topic bound to a news id, under "topic_" + nid.
     */
    public static void saveTopicId(String nid, long topicId) {
        CacheHelper.saveString("topic_" + nid, Long.toString(topicId));
    }
}
