package com.brivonia.constant;

/**
 * Paging direction sent as "ordertype": before pages back from the cursor.
 */
public enum OrderType {
    before
}
