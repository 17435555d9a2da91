/*
 * Stores and reads address records (provinces, cities and districts) in a local SQLite database
 * named DB_NAME through the xUtils DbUtils ORM. The constructor opens or creates that database
 * once and enables transactions and debug logging, and every method uses that one handle. Each
 * method catches DbException and prints its stack trace. Queries then return an empty list,
 * inserts and tableIsExist return false, and DropDB returns nothing, so no DbException reaches the
 * caller.
 */
package com.evlavex.android.zhanpianyi.db.address;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.evlavex.android.zhanpianyi.models.address.City;
import com.evlavex.android.zhanpianyi.models.address.District;
import com.evlavex.android.zhanpianyi.models.address.Province;

import java.util.ArrayList;
import java.util.List;

public class AddressQueryImpl implements AddressQueryDao {

	/**
	 * Single DbUtils handle created in the constructor and shared by every query and insert below.
	 */
	DbUtils dbUtils;

	public static final String DB_NAME = "Address.data";

	public AddressQueryImpl(Context context) {
		dbUtils = DbUtils.create(context, DB_NAME);
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);
	}

	/**
	 * Drops the whole Address.data database through DbUtils; a failure is only printed, and the
	 * caller cannot tell it happened.
	 */
	public void DropDB() {
		try {
			dbUtils.dropDb();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<Province> queryAllProvince() {
		List<Province> temp;
		try {
			// Only rows whose addressType column equals 1 are returned; queryAllCity applies no
			// such filter and returns every City row.
			temp = dbUtils.findAll(Selector
					.from(Province.class)
					.where("addressType", "=", Integer.valueOf(1)));
		} catch (DbException e) {
			e.printStackTrace();
			// On failure the caller gets an empty list rather than null, so a loop over the result
			// still runs without a check.
			temp = new ArrayList<Province>();
		}
		return temp;
	}

	@Override
	public List<City> queryAllCity() {
		List<City> temp;
		try {
			temp = dbUtils.findAll(Selector
					.from(City.class));
		} catch (DbException e) {
			e.printStackTrace();
			temp = new ArrayList<City>();
		}
		return temp;
	}

	@Override
	public boolean insertProvince(Province bean) {
		try {
			// Returns true only if save completed without a DbException; the bean's own fields are
			// what get written.
			dbUtils.save(bean);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertCity(City bean) {
		try {
			dbUtils.save(bean);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertDistrict(District bean) {
		try {
			dbUtils.save(bean);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertProvinceAll(List<Province> beans) {
		try {
			// The list is saved through one saveAll call, so any DbException gives a single false
			// for the whole list with no per-item result.
			dbUtils.saveAll(beans);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertCityAll(List<City> beans) {
		try {
			dbUtils.saveAll(beans);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertDistrictAll(List<District> beans) {
		try {
			dbUtils.saveAll(beans);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean tableIsExist(Class<?> entityType) {
		// Starts false so that a DbException during the check reads the same as "table absent".
		boolean isExist = false;
		try {
			isExist = dbUtils.tableIsExist(entityType);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}



}
