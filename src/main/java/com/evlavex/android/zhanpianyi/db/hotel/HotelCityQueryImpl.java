/*
 * Reads hotel regions and their sub-regions from the hotel.data SQLite database through xUtils
 * DbUtils, opened in the constructor with transactions and debug logging enabled. This class only
 * reads and has no write methods. Each query catches DbException, prints it, and returns an empty
 * list in its place.
 */
package com.evlavex.android.zhanpianyi.db.hotel;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.models.hotel.RegionSubForHotel;

import java.util.ArrayList;
import java.util.List;

public class HotelCityQueryImpl implements HotelCityQueryDao {

    DbUtils dbUtils;

    /**
     * The same file name as HotelCityHistoryQueryImpl, so both classes work on one database.
     */
    public static final String DB_NAME = "hotel.data";

    public HotelCityQueryImpl(Context context) {

        dbUtils = DbUtils.create(context, DB_NAME);
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
    }


    @Override
    public List<RegionForHotel> queryAllHotelCities() {
        List<RegionForHotel> temp;
        try {
            // Loads the whole RegionForHotel table with no filter or ordering.
            temp = dbUtils.findAll(RegionForHotel.class);
        } catch (DbException e) {
            e.printStackTrace();
            temp = new ArrayList<>();
        }
        return temp;

    }

    @Override
    public List<RegionSubForHotel> queryAllSubHotelRegion(String superiorUniqueMark) {
        List<RegionSubForHotel> temp;
        try {
            // Matches rows whose superiorUniqueMark column equals the argument exactly, so a mark
            // with no stored children yields no rows.
            temp = dbUtils.findAll(
                    Selector.from(RegionSubForHotel.class)
                    .where(WhereBuilder.b("superiorUniqueMark","=",superiorUniqueMark)));
            LogUtils.i("子数据-->"+temp);
        } catch (DbException e) {
            e.printStackTrace();
            temp = new ArrayList<>();
        }
        return temp;
    }



}
