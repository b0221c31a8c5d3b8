package com.brivonia.constant;

/**
 * Paging direction sent as "ordertype": before pages back from the cursor, after forward from it.
 */
public enum OrderType {
	before("before"),
	after("after");
	
	OrderType(String label) {
		this.label = label;
	}

	String label;

	@Override public String toString() {
		return label;
	}
}
