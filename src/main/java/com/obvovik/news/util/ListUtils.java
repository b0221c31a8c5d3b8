package com.obvovik.news.util;

import com.brivonia.constant.OrderType;
import com.obvovik.news.model.News;

import java.util.List;

public class ListUtils {

    /**
     * Paging cursor, by the rule of ReadRecord.getItemCursor: now in seconds for an empty list,
     * else the created_at of the last item for "before" and of the first for "after".
     */
    public static String getTimepoint(OrderType direction, List<News> news) {
        if (news.isEmpty()) {
            return Long.toString(System.currentTimeMillis() / 1000);
        }
        return (direction == OrderType.before ? news.get(news.size() - 1) : news.get(0)).getCreatedAt();
    }
}
