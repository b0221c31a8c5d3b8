/*
 * Mobile network generations with display labels, where toString returns "2G", "3G" or "4G".
 * PHONE_NET_UNKNOWN prints "unknown", which also covers non-mobile and offline cases from
 * NetworkUtils.
 */
package com.brivonia.network;

/**
 * 手机连接2G,3G,4G等
 */
public enum PhoneNetType {
    PHONE_NET_2G("2G"),
    PHONE_NET_3G("3G"),
    PHONE_NET_4G("4G"),
    PHONE_NET_UNKNOWN("unknown"),
    ;

    private String label;

    PhoneNetType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
