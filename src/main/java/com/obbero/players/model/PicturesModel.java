/*
 * Plain data holder for one picture, storing its id, url, pic and related ids as Strings.
 */
package com.obbero.players.model;

public class PicturesModel {
	public String id;
	public String url;
	public String pic;
	public String pic_id;
	public String programa_id;
}
