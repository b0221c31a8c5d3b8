/*
 * Holds one row of a text-valued table, read from a cursor that KVManager has already moved onto
 * that row; getValue returns the stored string.
 */
package com.zentenix.kvstore;

import android.database.Cursor;

import java.io.Serializable;

/**
 * 说明: 数据条目
 */

class StringItem implements KVItem, Serializable {
    private long id;
    private String key;
    private String value;
    private long createTime;
    private long updateTime;

    @Override
    public Object getValue() {
        return getStringValue();
    }

    /**
     * Columns are looked up by name, and every table KVManager creates uses the same five column
     * names, so this reads a row from any of them.
     */
    public StringItem(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.key = cursor.getString(cursor.getColumnIndex("key"));
        this.value = cursor.getString(cursor.getColumnIndex("value"));
        this.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
    }

    public String getStringValue() {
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
