/*
 * Handles reading state. It derives paging cursors from loaded lists, keeps per-day read marks in
 * device preferences keyed by prefix plus id, and keeps a history set in a key-value store under
 * "read_history".
 */
package com.obvovik.news.libs.utils;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.brivonia.constant.OrderType;
import com.zentenix.kvstore.KVManager;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.model.PointInfo;

import java.util.List;

/**
 * 已读记录
 */
public class ReadRecord {
    /**
     * An empty or null list gives the current time in whole seconds; 1234567890 ms becomes
     * "1234567". Otherwise, "before" takes the last item's creation value, and any other order,
     * including null, takes the first item's.
     */
    public static String getNewsCursor(OrderType orderType, List<PointInfo> itemList) {
        String cursor;
        if (itemList == null || itemList.isEmpty()) {
            cursor = Long.toString(System.currentTimeMillis() / 1000);
        } else {
            if (OrderType.before == orderType) {
                cursor = itemList.get(itemList.size() - 1).getCreatedAt();
            } else {
                cursor = itemList.get(0).getCreatedAt();
            }
        }
        return cursor;
    }

    /**
     * Applies the same cursor rule as getNewsCursor to collected items.
     */
    public static String getItemCursor(OrderType orderType, List<CollectItem> itemList) {
        String cursor;
        if (itemList == null || itemList.isEmpty()) {
            cursor = Long.toString(System.currentTimeMillis() / 1000);
        } else {
            if (OrderType.before == orderType) {
                cursor = itemList.get(itemList.size() - 1).getCreatedAt();
            } else {
                cursor = itemList.get(0).getCreatedAt();
            }
        }
        return cursor;
    }

    /**
     * 判断今天是否已经阅读
     */
    public static boolean isReadToday(@NonNull String prefix, @NonNull String gdid) {
        // -1 means no mark is stored. The key joins prefix and id with no separator, so "a"+"bc"
        // and "ab"+"c" share the same mark.
        long readTimeMillis = DeviceInfo.getPrefs().getLong(prefix + gdid, -1L);
        if (readTimeMillis == -1L) {
            return false;
        }
        // isToday compares against the current day in the device's local time zone, so a mark made
        // before midnight reads as false after it.
        return DateUtils.isToday(readTimeMillis);
    }

    /**
     * 记录已经阅读的信息
     */
    public static void markRead(@NonNull String prefix, @NonNull String gdid) {
        // apply() writes asynchronously, but later reads in this process already see the new
        // value.
        DeviceInfo.getPrefs().edit().putLong(prefix + gdid, System.currentTimeMillis()).apply();
    }


    /**
     * 保存新闻已阅记录
     */
    public static void saveReadHistory(String feedId,String title){
        // The title is stored as the value, but isReadHistory checks only whether the key exists.
        KVManager.getInstance().put("read_history",feedId,title);
    }

    /**
     * 是否已阅读
     */
    public static boolean isReadHistory(String feedId){
        return KVManager.getInstance().contains("read_history",feedId);
    }
}
