/*
 * xUtils DbUtils entity for a province row of zpy_province in the bundled region database, with a
 * memory-only sort letter used by PinyinComp_Pro.
 */
package com.evlavex.android.zhanpianyi.models.mine;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 省份(本地库 zpydb_0206.data)
 */
@Table(name = "zpy_province")
public class ZpyProvince {

	@Id(column = "id")
	private int id;
	private String name;
	private String hanyupinyin;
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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
