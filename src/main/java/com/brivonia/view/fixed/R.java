package com.brivonia.view.fixed;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f060024;
	}

	public static final class styleable {
		public static final int fixed_size_android_layout_height = 1;
		public static final int fixed_size_android_layout_width = 0;
		public final static int[] fixed_size = new int[] {
				android.R.attr.layout_width, android.R.attr.layout_height };
	}
}
