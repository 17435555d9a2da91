/*
 * Reads hotel regions: every RegionForHotel entry, or the RegionSubForHotel entries filed under a
 * given superiorUniqueMark.
 */
package com.evlavex.android.zhanpianyi.db.hotel;

import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.models.hotel.RegionSubForHotel;

import java.util.List;

public interface HotelCityQueryDao {

    List<RegionForHotel> queryAllHotelCities();

    List<RegionSubForHotel> queryAllSubHotelRegion(String superiorUniqueMark);

}
