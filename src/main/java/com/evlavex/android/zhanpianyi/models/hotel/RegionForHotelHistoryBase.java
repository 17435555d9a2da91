/*
 * Serializable history entry for a hotel city area, mapped to the HistoricalRegionForHotel table
 * with uniqueMark as its id. It declares its own copy of the region fields instead of extending
 * RegionForHotelBase, which keeps this table's columns independent of the base class.
 */
package com.evlavex.android.zhanpianyi.models.hotel;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * @ClassName: RegionForHotelHistoryBase
 * @Descript: 酒店历史
 */
@Table(name = "HistoricalRegionForHotel")
public class RegionForHotelHistoryBase implements Serializable {

	// 唯一标识
	@Id(column = "uniqueMark")
	public String uniqueMark;

	public String nameInHanzi;// 名称
	public String nameInPinyin;// 全拼
	public String aleph;// 首字母
	public String abbreviationInPinyin;// 缩写
	public String latitude;// 纬度
	public String logintude;// 经度
	public String becomesHot;// 成为热点

	/**
	 * Transient tells xUtils not to store this column, so sortLetters must be set again after
	 * entries are loaded.
	 */
	@Transient
	public String sortLetters;// 排序数据

	public RegionForHotelHistoryBase() {
	}

	/**
	 * The id comes first here, unlike the RegionForHotel constructor, and sortLetters is left
	 * null.
	 */
	public RegionForHotelHistoryBase(String uniqueMark, String nameInHanzi, String nameInPinyin,
			String aleph, String abbreviationInPinyin, String latitude, String logintude,
			String becomesHot) {
		this.uniqueMark = uniqueMark;
		this.nameInHanzi = nameInHanzi;
		this.nameInPinyin = nameInPinyin;
		this.aleph = aleph;
		this.abbreviationInPinyin = abbreviationInPinyin;
		this.latitude = latitude;
		this.logintude = logintude;
		this.becomesHot = becomesHot;
	}

	/**
	 * Shows only the Chinese name.
	 */
	@Override
	public String toString() {
		return nameInHanzi;
	}

}
