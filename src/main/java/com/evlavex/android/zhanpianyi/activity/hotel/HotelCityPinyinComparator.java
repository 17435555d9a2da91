/*
 * Sorts hotel cities for an indexed list: entries whose sortLetters is "$" come first, then
 * entries marked hot with becomesHot "1", then letter groups with "*" before the rest and "#"
 * after them.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;

import java.util.Comparator;

public class HotelCityPinyinComparator implements Comparator<RegionForHotel> {

	@Override
	public int compare(RegionForHotel o1, RegionForHotel o2) {
		int result = 0;
		if ("$".equals(o1.sortLetters)) {
			return "$".equals(o2.sortLetters) ? 0 : -1;
		} else if ("$".equals(o2.sortLetters)) {
			return 1;
		}else if ("1".equals(o1.becomesHot)) {
			return "1".equals(o2.becomesHot) ? 0 : -1;
		}else if ("1".equals(o2.becomesHot)) {
			return 1;
		} else if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("*") || o2.sortLetters.equals("#")) {
			LogUtils.i("o1-1--->" + o1);
			return -1;
		} else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("*")) {
			LogUtils.i("o1-2--->" + o1);
			return 1;
		} else {
			// Remaining letters compare as strings, so "B" against "G" gives a negative result.
			result = o1.sortLetters.compareTo(o2.sortLetters);
		}

		return result;
	}

}
