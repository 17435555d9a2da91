/*
 * xUtils DbUtils entity for a city row of zpy_city in the bundled region database. It also carries
 * a letter that is kept only in memory and used for sorting with PinyinComp_City.
 */
package com.evlavex.android.zhanpianyi.models.mine;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 城市(本地库 zpydb_0206.data)
 */
@Table(name = "zpy_city")
public class ZpyCityX {

	@Id(column = "id")
	private int id;
	private String name;
	private String hanyupinyin;
	/**
	 * Held as text while ZpyProvince's id is an int, so matching a city to its province needs a
	 * conversion.
	 */
	private String province_id;
	private int region_id;
	private int type;
	// 排序用的首字母
	@Transient
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHanyupinyin() {
		return hanyupinyin;
	}

	public String getProvinceId() {
		return province_id;
	}

	public void setProvinceId(String provinceId) {
		this.province_id = provinceId;
	}

	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
