/*
 * Holds one row of a blob-valued table, read from a cursor that KVManager has already moved onto
 * that row; getValue returns the stored bytes.
 */
package com.zentenix.kvstore;

import android.database.Cursor;

import java.io.Serializable;

/**
 * 说明: 数据存储条目
 */

class BlobItem implements KVItem<byte[]>, Serializable {
    private long id;
    private String key;
    private byte[] value;
    private long createTime;
    private long updateTime;

    @Override
    public byte[] getValue() {
        return getBlobValue();
    }

    /**
     * Columns are found by name, so the row must come from a table with _id, key, value,
     * createtime and updatetime columns.
     */
    public BlobItem(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.key = cursor.getString(cursor.getColumnIndex("key"));
        this.value = cursor.getBlob(cursor.getColumnIndex("value"));
        this.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
    }

    public byte[] getBlobValue() {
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
