/*
 * Defines integer codes that say which selection result is arriving: begin or end city, begin or
 * end date, hotel city, hotel stay dates or multi-select begin date.
 */
package com.evlavex.android.zhanpianyi.shareddatasets;

public class Constants {

	/**
	 * The values must stay unique because a receiver tells results apart only by these numbers;
	 * 444 and 501 break the steps of 100 but clash with none.
	 */
	public static class ONRECEIVE {
		public final static int select_begin_city = 100;	// 选择开始城市
		public final static int select_end_city = 200;		// 选择结束城市
		public final static int select_begin_date = 300;	// 选择开始日期
		public final static int select_end_date = 400;		// 选择结束日期
		public final static int select_hotel_city = 500;	// 选择酒店城市
		public final static int select_hotel_in_out_date = 501;	// 选择酒店入住退房日期
		public final static  int select_begin_date_by_timesquare = 444;//选择开始日期(多选)
	}

}
