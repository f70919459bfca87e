package com.zalraro.cornerlabel;

public final class R {
	 public static final class attr {
		 public static final int tl_background = 2130772190;
		 public static final int tl_label = 2130772187;
		 public static final int tl_labelColor = 2130772189;
		 public static final int tl_labelSize = 2130772188;
		 public static final int tl_position = 2130772186;
	 }

	 public static final class id {
		 public static final int bottomLeft = 2131689530;
		 public static final int bottomRight = 2131689531;
		 public static final int topLeft = 2131689532;
		 public static final int topRight = 2131689533;
	 }

	 public static final class string {
		   public static final int app_name = 2131230757;
	 }

	 public static final class styleable {
		   public static final int[] CornerLabel = {
				   R.attr.tl_position, R.attr.tl_label, R.attr.tl_labelSize, R.attr.tl_labelColor, R.attr.tl_background };
		   public static final int CornerLabel_tl_background = 4;
		   public static final int CornerLabel_tl_label = 1;
		   public static final int CornerLabel_tl_labelColor = 3;
		   public static final int CornerLabel_tl_labelSize = 2;
		   public static final int CornerLabel_tl_position = 0;
	 }
}
