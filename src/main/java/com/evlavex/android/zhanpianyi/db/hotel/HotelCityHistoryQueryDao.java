package com.evlavex.android.zhanpianyi.db.hotel;

import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotelHistoryBase;

import java.util.List;

/**
 * 历史访问存储
 *
 */
public interface HotelCityHistoryQueryDao {

    /**
     * 查询出库里最新的四条数据
     */
    List<RegionForHotelHistoryBase> queryAllHistoryHotelCities();

    /**
     * 将数据库里的数据转化为已有的模型
     */
    List<RegionForHotel> conventHotelBeanTypeAndLimit4Records(List<RegionForHotelHistoryBase> dbDatas);

    /**
     * 保存或更新最近查询的一个热门区域
     */
    boolean saveOrUpdateHistoryHotelCity(RegionForHotel region);
}
