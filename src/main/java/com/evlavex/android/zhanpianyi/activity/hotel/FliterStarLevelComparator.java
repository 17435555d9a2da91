/*
 * Orders hotel entries by integer star level, from HotelBaseVO objects or from maps holding a
 * "Star" value, with the same ordering in both overloads.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import com.evlavex.android.zhanpianyi.models.hotel.HotelBaseVO;

import java.util.Comparator;
import java.util.Map;


public class FliterStarLevelComparator implements
		Comparator<Map<String, Object>> {

	boolean isHighToLow = true;

	public FliterStarLevelComparator(boolean isHighToLow) {
		this.isHighToLow = isHighToLow;
	}

	/**
	 * Reached only by direct calls, not through the Comparator interface. With isHighToLow true,
	 * stars 5 against 3 give 1, placing the higher level later; false flips the signs.
	 */
	public int compare(HotelBaseVO lhs, HotelBaseVO rhs) {
		int result = 0;
		int lP = 0;
		int rP = 0;
		try {
			lP = Integer.valueOf(lhs.getStar());
			rP = Integer.valueOf(rhs.getStar());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			lP = 0;
			rP = 0;
		}
		if (isHighToLow) {
			if (lP > rP) {
				result = 1;
			} else if (lP == rP) {

			} else {
				result = -1;
			}
		} else {
			if (lP > rP) {
				result = -1;
			} else if (lP == rP) {

			} else {
				result = 1;
			}
		}
		return result;
	}

	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		int result = 0;
		int lP = 0;
		int rP = 0;
		// One unparsable value resets both sides to 0, so that pair compares equal instead of only
		// the bad entry moving.
		try {
			lP = Integer.valueOf(lhs.get("Star").toString());
			rP = Integer.valueOf(rhs.get("Star").toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			lP = 0;
			rP = 0;
		}
		if (isHighToLow) {
			if (lP > rP) {
				result = 1;
			} else if (lP == rP) {

			} else {
				result = -1;
			}
		} else {
			if (lP > rP) {
				result = -1;
			} else if (lP == rP) {

			} else {
				result = 1;
			}
		}
		return result;
	}

}
