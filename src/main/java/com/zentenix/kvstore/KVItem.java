/*
 * Common view of a stored row: its value and its two timestamps.
 */
package com.zentenix.kvstore;

/**
 * 数据条目基类
 */
public interface KVItem<T> {
    public T getValue();
    public long getCreateTime();
    public long getUpdateTime();
}
