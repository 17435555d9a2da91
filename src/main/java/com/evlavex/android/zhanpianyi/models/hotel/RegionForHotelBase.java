/*
 * Serializable base for hotel city-area records. It holds the Chinese name, full pinyin, first
 * letter, pinyin abbreviation, latitude, longitude and a hot-spot marker, all as public Strings.
 * Subclasses add an id and their own table mapping.
 */
package com.evlavex.android.zhanpianyi.models.hotel;

import java.io.Serializable;

/**
 * @ClassName: RegionForHotelBase
 * @Descript: 基础实体
 */
public class RegionForHotelBase implements Serializable {

	public String nameInHanzi;// 名称
	public String nameInPinyin;// 全拼
	public String aleph;// 首字母
	public String abbreviationInPinyin;// 缩写
	public String latitude;// 纬度
	/**
	 * The field name is spelled logintude, and subclass constructors pass it under the same name.
	 */
	public String logintude;// 经度
	public String becomesHot;// 成为热点

	public RegionForHotelBase() {
	}

	/**
	 * Copies each argument into the field of the same name; the latitude and longitude stay as
	 * strings.
	 */
	public RegionForHotelBase(String nameInHanzi, String nameInPinyin, String aleph,
			String abbreviationInPinyin, String latitude, String logintude, String becomesHot) {
		this.nameInHanzi = nameInHanzi;
		this.nameInPinyin = nameInPinyin;
		this.aleph = aleph;
		this.abbreviationInPinyin = abbreviationInPinyin;
		this.latitude = latitude;
		this.logintude = logintude;
		this.becomesHot = becomesHot;
	}

	/**
	 * Gives the Chinese name so a bare object displays as that text.
	 */
	@Override
	public String toString() {
		return nameInHanzi;
	}

}
