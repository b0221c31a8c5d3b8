/*
 * Holds one row of an integer-valued table, read from a cursor already moved onto that row.
 * getValue returns the value boxed as a Long, even for numbers put as Integer.
 */
package com.zentenix.kvstore;

import android.database.Cursor;

import java.io.Serializable;

/**
 * 说明: 数据条目
 */

class LongItem implements KVItem, Serializable {
    private long id;
    private String key;
    private long value;
    private long createTime;
    private long updateTime;

    @Override
    public Object getValue() {
        return getLongValue();
    }

    public LongItem(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.key = cursor.getString(cursor.getColumnIndex("key"));
        // The value is read as a long, so any stored integer fits without narrowing.
        this.value = cursor.getLong(cursor.getColumnIndex("value"));
        this.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
    }

    public Long getLongValue() {
        return value;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }
}
