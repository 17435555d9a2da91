/*
 * xUtils DbUtils entity for a province row in the Province table and the top of the Province,
 * City, District chain, with its cities loaded lazily through a finder.
 */
package com.evlavex.android.zhanpianyi.models.address;

import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.FinderLazyLoader;

/**
 * 省（addressType为1），下属城市的parentId为本省的addressId
 */
@Table(name = "Province")
public class Province {

	// 行号，由数据库生成
	@Id(column = "id")
	private int id;

	private int addressType;
	private int addressId;
	private int parentId;
	private int parentType;
	private String addressTypeName;
	private String parentTypeName;
	private String addressName;

	/**
	 * When accessed, this loads City rows whose parentId equals this province's addressId, and
	 * each City finds its District rows the same way.
	 */
	@Finder(valueColumn = "addressId", targetColumn = "parentId")
	private FinderLazyLoader<City> childrenCity;

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	/**
	 * Children point to this value, so changing it after cities are saved breaks the link to them.
	 */
	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public void setAddressTypeName(String addressTypeName) {
		this.addressTypeName = addressTypeName;
	}

	public void setParentTypeName(String parentTypeName) {
		this.parentTypeName = parentTypeName;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	/**
	 * 本省的城市（只对从数据库读出的对象有效）
	 */
	public FinderLazyLoader<City> getChildrenCity() {
		return childrenCity;
	}
}
