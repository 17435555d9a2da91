/*
 * Keeps a short history of hotel regions in the hotel.data SQLite database through xUtils DbUtils.
 * saveOrUpdateHistoryHotelCity copies a RegionForHotel into a RegionForHotelHistoryBase stamped
 * with the current time. queryAllHistoryHotelCities reads back the four newest rows by that stamp,
 * and conventHotelBeanTypeAndLimit4Records turns them into RegionForHotel objects marked with
 * sortLetters "$". The usual order is query, then convert. Conversion caps its output at four
 * entries by itself, so it also accepts a longer list.
 */
package com.evlavex.android.zhanpianyi.db.hotel;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotelHistoryBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史访问存储
 */
public class HotelCityHistoryQueryImpl implements HotelCityHistoryQueryDao {


    DbUtils dbUtils;

    /**
     * Same file name as HotelCityQueryImpl uses, so both classes open one database file.
     */
    public static final String DB_NAME = "hotel.data";

    public HotelCityHistoryQueryImpl(Context context) {

        dbUtils = DbUtils.create(context, DB_NAME);
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
    }

    @Override
    public List<RegionForHotelHistoryBase> queryAllHistoryHotelCities() {
        List<RegionForHotelHistoryBase> temp;
        try {
            // orderBy with true sorts becomesHot in descending order, so the most recently saved
            // regions come first and limit(4) keeps only those four.
            temp = dbUtils.findAll(
                    Selector.from(RegionForHotelHistoryBase.class)
                            .orderBy("becomesHot",true)
                            .limit(4));
        } catch (DbException e) {
            LogUtils.i("查询历史失败--->" + e.getMessage());
            e.printStackTrace();
            // A failed query returns an empty list, which the conversion method turns into an
            // empty result.
            temp = new ArrayList<>();
        }
        return temp;

    }


    @Override
    public List<RegionForHotel> conventHotelBeanTypeAndLimit4Records(List<RegionForHotelHistoryBase> dbDatas) {

        List<RegionForHotel> temp = new ArrayList<>();
        // Stops at four rows or at the end of the list, whichever comes first: 6 rows give 4, 2
        // rows give 2, and an empty list gives an empty result.
        for (int i = 0;i<dbDatas.size()&&i<4;i++) {
            RegionForHotelHistoryBase curHistoryBean = dbDatas.get(i);
            RegionForHotel curForRet = new RegionForHotel();
            curForRet.uniqueMark = curHistoryBean.uniqueMark;
            curForRet.abbreviationInPinyin = curHistoryBean.abbreviationInPinyin;
            curForRet.aleph = curHistoryBean.aleph;
            // Here becomesHot carries the save timestamp from the history table, not the region's
            // original value.
            curForRet.becomesHot = curHistoryBean.becomesHot;
            curForRet.latitude = curHistoryBean.latitude;
            curForRet.logintude = curHistoryBean.logintude;
            curForRet.nameInHanzi = curHistoryBean.nameInHanzi;
            curForRet.nameInPinyin = curHistoryBean.nameInPinyin;
            // Every converted entry gets "$" as sortLetters, whatever was stored.
            curForRet.sortLetters = "$";
            temp.add(curForRet);
        }

        return temp;
    }

    @Override
    public boolean saveOrUpdateHistoryHotelCity(RegionForHotel region) {

        RegionForHotelHistoryBase curForRet = new RegionForHotelHistoryBase();
        curForRet.uniqueMark = region.uniqueMark;
        curForRet.abbreviationInPinyin = region.abbreviationInPinyin;
        curForRet.aleph = region.aleph;
        curForRet.latitude = region.latitude;
        curForRet.logintude = region.logintude;
        curForRet.nameInHanzi = region.nameInHanzi;
        curForRet.nameInPinyin = region.nameInPinyin;
        curForRet.sortLetters = "$";
        // Replaces the region's own becomesHot with the current time in milliseconds as a string.
        // Timestamps with the same number of digits sort the same as text and as numbers, which
        // the descending order in the query relies on.
        curForRet.becomesHot = System.currentTimeMillis()+"";
        LogUtils.i("插入数据--->"+curForRet);

        try {
            // saveOrUpdate updates the row whose id matches this bean, or inserts a new one. The
            // fresh stamp then moves it to the top of the history query.
            dbUtils.saveOrUpdate(curForRet);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.i("插入数据失败--->"+e.getMessage());
        }

        return false;
    }
}
