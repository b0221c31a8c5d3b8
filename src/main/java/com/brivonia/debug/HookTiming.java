package com.brivonia.debug;

public enum HookTiming {
	before("before"),
	after("after");
	
	HookTiming(String label) {
		this.label = label;
	}

	String label;

	@Override public String toString() {
		return label;
	}
}
