/*
 * Holds a fixed list of region names in which index 0 is a placeholder prompt and each later index
 * serves as that region's id. getCitys exposes the same names in the same order, each wrapped in a
 * one-entry map under "key", for list adapters. getCityId and getCityName convert between a name
 * and its index.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CityUtil {
	private static final ArrayList<String> provinces;
	private static final ArrayList<HashMap<String, String>> values;
	static {
		provinces = new ArrayList<String>();
		provinces.add("请选择城市");
		provinces.add("北京市");
		provinces.add("天津市");
		provinces.add("上海市");
		provinces.add("重庆市");
		
		provinces.add("河北省");
		provinces.add("河南省");
		provinces.add("云南省");
		provinces.add("辽宁省");
		provinces.add("黑龙江省");
		
		provinces.add("湖南省");
		provinces.add("安徽省");
		provinces.add("山东省");
		provinces.add("新疆维吾尔");
		provinces.add("江苏省");
		
		provinces.add("浙江省");
		provinces.add("江西省");
		provinces.add("湖北省");
		provinces.add("广西壮族");
		provinces.add("甘肃省");

		
		provinces.add("山西省");
		provinces.add("内蒙古");
		provinces.add("陕西省");
		provinces.add("吉林省");
		provinces.add("福建省");
		
		provinces.add("贵州省");
		provinces.add("广东省");
		provinces.add("青海省");
		provinces.add("西藏");
		provinces.add("四川省");
		
		provinces.add("宁夏回族");
		provinces.add("海南省");
		provinces.add("台湾省");
		provinces.add("香港特别行政区");
		provinces.add("澳门特别行政区");
		// Built once in the static initializer. For every i, values.get(i).get("key") equals
		// provinces.get(i), so a selected list position is also the id.
		values = new ArrayList<HashMap<String,String>>(provinces.size());
		for(int i = 0; i < provinces.size(); i++){
			HashMap<String, String> tmp = new HashMap<String, String>();
			tmp.put("key", provinces.get(i));
			values.add(tmp);
		}
	}
	private static CityUtil instance = null;
	
	private CityUtil(){
		super();
	}
	public static CityUtil getInstance(){
		if(instance == null){
			instance = new CityUtil();
		}
		return instance;
	}
	/**
	 * Returns the shared list itself, so a change made by one caller is seen by every later
	 * caller.
	 */
	public ArrayList<HashMap<String, String>> getCitys(){
		return values;
	}
	
	/**
	 * Compares ignoring case and returns the first match, so "上海市" gives 3. An unknown or null
	 * name gives 0, the placeholder entry.
	 */
	public int getCityId(String city){
		for(int i = 0; i < provinces.size(); i++){
			if(provinces.get(i).equalsIgnoreCase(city)){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * id must be 0 to 34 for the 35 entries; any other value throws IndexOutOfBoundsException.
	 */
	public String getCityName(int id){
		return provinces.get(id);
	}
}
