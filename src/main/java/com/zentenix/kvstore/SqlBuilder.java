/*
 * Builds the text that follows a table name in a select: a where condition on createtime, an order
 * by, and a limit with offset, meant to be called in that order. Each method appends to one shared
 * buffer and returns the builder for chaining.
 */
package com.zentenix.kvstore;

import android.util.Log;

/**
 * 说明: 简单sql语句生成器，需按顺序使用
 */

public final class SqlBuilder {

    private final StringBuilder builder = new StringBuilder();

    /**
     * Example: whereCreateTime("1000", true) on an empty builder gives " where createtime<=1000";
     * the time is appended as given, unquoted.
     */
    public SqlBuilder whereCreateTime(String time, boolean eq) {
        ensureWhere();
        builder.append(" ");
        builder.append("createtime");
        builder.append(eq ? "<=" : "<");
        builder.append(time);
        return this;
    }

    /**
     * Example: orderBy(2, "updatetime", "key") appends " order by updatetime,key desc"; any desc
     * other than 2 gives asc.
     */
    public SqlBuilder orderBy(int desc, String... strs) {
        builder.append(" ");
        builder.append("order by ");
        for (int i = 0; i < strs.length; i++) {
            builder.append(strs[i]);
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);

        builder.append(" ");
        switch (desc) {
            default:
            case 1:
                builder.append("asc");
                break;
            case 2:
                builder.append("desc");
                break;
        }
        return this;
    }

    /**
     * Example: limitOffset(20, 10) appends " limit 10 offset 20".
     */
    public SqlBuilder limitOffset(int offset, int limit) {
        builder.append(" ");
        builder.append("limit ");
        builder.append(limit);
        builder.append(" ");
        builder.append("offset ");
        builder.append(offset);
        return this;
    }

    private void ensureWhere() {
        String s = builder.toString();
        if (s.startsWith(" limit ")) {
            Log.e("Where", "you can't set limit before where.");
        }
        if (!s.startsWith(" where")) {
            builder.append(" ");
            builder.append("where");
        }
    }


    public String build() {
        return builder.toString();
    }


}
