/*
 * Static fields hold one province and city name that are shared across the whole process.
 */
package com.obbero.players.util;

public class CityModel {
	
	/**
	 * 当前省份
	 */
	public static String province;
	/**
	 * 当前城市
	 */
	public static String cityName;

}
