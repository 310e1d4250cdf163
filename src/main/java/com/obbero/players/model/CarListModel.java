/*
 * Plain data holder for one car list entry, with every value stored as a public String field,
 * including the reserve flag.
 */
package com.obbero.players.model;

public class CarListModel {
	public String id;
	public String intro;
	public String title;
	public String is_reserve;
	public String link;
	public String val_one;
	public String val_two;
	public String key_one;
	public String key_two;
	public String logo;
	public String pic;
	public String name;
}
