/*
 * Orders hotel entries by price, given either as HotelBaseVO objects or as maps holding a "Price"
 * value; both overloads parse the price as a double and share the same ordering.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import com.evlavex.android.zhanpianyi.models.hotel.HotelBaseVO;

import java.util.Comparator;
import java.util.Map;

public class FliterPriceComparator implements Comparator<Map<String, Object>> {

	boolean isHighToLow = true;

	public FliterPriceComparator(boolean isHighToLow) {
		this.isHighToLow = isHighToLow;
	}

	/**
	 * Not the Comparator override, so callers must invoke it directly. If either price fails to
	 * parse, both become 0.0 and the pair compares equal. With isHighToLow true, 120 against 80
	 * gives 1, so the larger price sorts later; false reverses the signs.
	 */
	public int compare(HotelBaseVO lhs, HotelBaseVO rhs) {
		int result = 0;
		double lP = 0.0;
		double rP = 0.0;
		try {
			lP = Double.valueOf(lhs.getPrice());
			rP = Double.valueOf(rhs.getPrice());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			lP = 0.0;
			rP = 0.0;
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
		double lP = 0.0;
		double rP = 0.0;
		try {
			// Each side is parsed on its own, so an unparsable price counts as 0.0 and sorts as
			// the cheapest.
			lP = Double.valueOf(lhs.get("Price").toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			lP = 0.0;
		}
		try {
			rP = Double.valueOf(rhs.get("Price").toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			rP = 0.0;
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
