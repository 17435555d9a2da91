/*
 * Serializable sub-area entity in the SubRegionForHotel table, keyed by uniqueMark. It links to
 * its parent area through superiorUniqueMark.
 */
package com.evlavex.android.zhanpianyi.models.hotel;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * @ClassName: RegionSubForHotel
 * @Descript: 酒店获取的城市区域子实体
 */
@Table(name = "SubRegionForHotel")
public class RegionSubForHotel extends RegionForHotelBase implements
		Serializable {

	// 上级码
	public String superiorUniqueMark;

	// 唯一标识
	@Id(column = "uniqueMark")
	public String uniqueMark;

	/**
	 * Displays as the Chinese name.
	 */
	@Override
	public String toString() {
		return nameInHanzi;
	}

}
