/*
 * xUtils DbUtils entity for a district row in the District table. It is the bottom of the chain,
 * has no child finder, and is reached from City through parentId.
 */
package com.evlavex.android.zhanpianyi.models.address;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 区县，parentId为所属城市的addressId
 */
@Table(name = "District")
public class District {

	// 行号，由数据库生成
	@Id(column = "id")
	private int id;

	private int addressType;
	private int addressId;
	/**
	 * City's finder matches this column against its own addressId, so a wrong value hides the
	 * district from its city.
	 */
	private int parentId;
	private int parentType;
	private String addressTypeName;
	private String parentTypeName;
	private String addressName;

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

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
}
