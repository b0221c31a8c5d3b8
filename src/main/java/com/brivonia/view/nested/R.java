package com.brivonia.view.nested;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f060024;
	}

	public static final class attr {
		public static final int header = 0x7f010187;
		public static final int sub_header = 0x7f010188;
		public static final int taber = 0x7f010189;
		public static final int viewpager = 0x7f01018a;
	}

	public static final class styleable {
		public static final int[] nestedscroll = new int[] {
				0x7f010187, // header
				0x7f010188, // sub_header
				0x7f010189, // taber
				0x7f01018a // viewpager
		};
		public static final int nestedscroll_header = 0;
		public static final int nestedscroll_sub_header = 1;
		public static final int nestedscroll_taber = 2;
		public static final int nestedscroll_viewpager = 3;
	}
}
