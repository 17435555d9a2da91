/*
 * Serializable city-area entity mapped by the xUtils annotations to the RegionForHotel table. The
 * uniqueMark column is its id, and the name, pinyin and coordinate fields come from
 * RegionForHotelBase. It adds sortLetters for ordering.
 */
package com.evlavex.android.zhanpianyi.models.hotel;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * @ClassName: RegionForHotel
 * @Descript: 酒店获取的城市区域实体
 */
@Table(name = "RegionForHotel")
public class RegionForHotel extends RegionForHotelBase implements Serializable {

	// 唯一标识
	@Id(column = "uniqueMark")
	public String uniqueMark;

	// 排序使用数据
	public String sortLetters;

	/**
	 * An empty constructor lets instances be made without arguments and filled field by field.
	 */
	public RegionForHotel() {
	}

	/**
	 * Passes the first seven arguments to the base in its order and then sets the id and sort key.
	 */
	public RegionForHotel(String nameInHanzi, String nameInPinyin,
			String aleph, String abbreviationInPinyin, String latitude,
			String logintude, String becomesHot, String uniqueMark,
			String sortLetters) {
		super(nameInHanzi, nameInPinyin, aleph, abbreviationInPinyin, latitude,
				logintude, becomesHot);
		this.uniqueMark = uniqueMark;
		this.sortLetters = sortLetters;
	}

	/**
	 * Returns only the Chinese name, so list views and string joins show that name.
	 */
	@Override
	public String toString() {
		return nameInHanzi;
	}

}
