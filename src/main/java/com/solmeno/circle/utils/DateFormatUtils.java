/*
 * Formats timestamps in milliseconds, either with a caller-supplied pattern or as a relative
 * Chinese label for the feed.
 */
package com.solmeno.circle.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
	
	public static long DAY_IN_MILLIMS = 24*3600*1000;
	public static long HOUR_IN_MILLIMS = 3600*1000;
	public static long MINIUS_IN_MILLIMS = 60*1000;
	
	public static long SECOND_IN_MILLIMS = 1000;


	public static String getFormatedDate(long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.CHINA);
		Date date = new Date(time);
		return sdf.format(date);
	}

	/**
	 * Days are counted in whole 24-hour spans before now, not calendar days. Examples: a gap of 3h
	 * gives "3小时前", 90s gives "1分钟前", 30h gives "昨天", and 3 days gives "3天前". At 8 days or more,
	 * the label is the month and day, or the full date when the year differs. A time up to a day
	 * in the future gives "现在"; further ahead, days is negative and gives "时间解析错误".
	 */
	public static String getCircleDate(long time) {
		//当前时间戳
		long curStamp = System.currentTimeMillis();
		Date curDate = new Date(curStamp);
		
		long gap = curStamp - time;
		int days = (int) (gap/DAY_IN_MILLIMS);
		String s =null;
		
		if(days==0){
			int hour = (int) (gap/HOUR_IN_MILLIMS);
			if(hour>0){
				s = String.valueOf(hour) + "小时前";
			}else{
				int min = (int) (gap/MINIUS_IN_MILLIMS);
				if(min>0){
					s = String.valueOf(min) + "分钟前";
				}else{
					s = "现在";
				}
			}
			
		}else if(days == 1){
			s = "昨天";
		}else if(days >1 && days <8){
			s = String.valueOf(days) + "天前";
		}else if(days>=8){
			Date date = new Date(time);
			int year = date.getYear();
			int curYear = curDate.getYear();
			if(curYear == year){
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日",Locale.CHINA);
				s = sdf.format(date);
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
				s = sdf.format(date);
			}
		}else {
			s = "时间解析错误";
		}
		
		return s;
			
	}
}
