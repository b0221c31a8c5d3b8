/*
 * Connection categories whose toString returns a short label rather than the constant name; for
 * example, CONNECT_TYPE_WIFI prints "wifi" and CONNECT_TYPE_DISCONNECT prints "disconnect".
 */
package com.brivonia.network;

/**
 * 连接类型枚举
 */
public enum ConnectType {
    CONNECT_TYPE_WIFI("wifi"),
    CONNECT_TYPE_MOBILE("mobile"),
    CONNECT_TYPE_OTHER("unknown"),
    CONNECT_TYPE_DISCONNECT("disconnect"),
    ;

    private String label;

    ConnectType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
