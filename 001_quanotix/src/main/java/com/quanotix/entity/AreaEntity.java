/*
 * Keeps flat lists of provinces, cities and regions and filters them by parent id, so a caller can
 * step from a province to its cities and from a city to its regions. Each nested type returns its
 * name as its display text.
 */
package com.quanotix.entity;

import com.quanotix.base.ParentEntity;

import java.util.ArrayList;
import java.util.List;

public class AreaEntity extends ParentEntity {
	public List<Province> provinceList;
	public List<City> cityList;
	public List<Region> areaList;

	/**
	 * Does a linear scan over cityList and returns a new list, which is empty when nothing
	 * matches; it throws NullPointerException if cityList is null.
	 */
	public List<City> getCityListByProvince(long provinceId) {
		List<City> list = new ArrayList<City>();
		for (City p : cityList) {
			if (p.province_id == provinceId) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Same scan over areaList, matching on city_id.
	 */
	public List<Region> getRegionListByCity(long cityId) {
		List<Region> list = new ArrayList<Region>();
		for (Region r : areaList) {
			if (r.city_id == cityId) {
				list.add(r);
			}
		}
		return list;
	}

	public static class Province implements IShowContent {
		public long id;
		public String name;
		@Override
		public CharSequence getShowContent() {
			return name;
		}
	}

	public static class City  implements IShowContent{
		public long id;
		public String name;
		public long province_id;
		@Override
		public CharSequence getShowContent() {
			return name;
		}
	}

	public static class Region implements IShowContent {
		public long id;
		public String name;
		public long city_id;
		@Override
		public CharSequence getShowContent() {
			return name;
		}
	}
}
