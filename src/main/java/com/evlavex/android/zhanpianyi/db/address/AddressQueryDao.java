/*
 * Declares the address store's operations: reading provinces and cities, saving provinces, cities
 * and districts one at a time or as lists, and checking whether an entity's table exists. Each of
 * these reports its outcome as a list or a boolean.
 */
package com.evlavex.android.zhanpianyi.db.address;

import com.evlavex.android.zhanpianyi.models.address.City;
import com.evlavex.android.zhanpianyi.models.address.District;
import com.evlavex.android.zhanpianyi.models.address.Province;

import java.util.List;

public interface AddressQueryDao {

	List<Province> queryAllProvince();

	List<City> queryAllCity();

	boolean insertProvince(Province bean);

	boolean insertCity(City bean);

	boolean insertDistrict(District bean);

	//save
	boolean insertProvinceAll(List<Province> bean);

	boolean insertCityAll(List<City> bean);

	boolean insertDistrictAll(List<District> bean);

	boolean tableIsExist(Class<?> entityType);

}
