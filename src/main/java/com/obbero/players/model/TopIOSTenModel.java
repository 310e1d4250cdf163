/*
 * Plain data holder for one ranked app entry, storing its id, link, icon, name and intro.
 */
package com.obbero.players.model;

public class TopIOSTenModel {

	public String id;
	public String link;
	public String icon;
	public String name;
	public String intro;
}
