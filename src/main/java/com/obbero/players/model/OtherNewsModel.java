/*
 * Plain data holder for one news entry, with its counts, flags, link, type, intro and up to three
 * thumbnails all stored as Strings, not as numbers or booleans.
 */
package com.obbero.players.model;

public class OtherNewsModel {
	public String id;
	public String thumb;
	public String title;
	public String from;
	public String loves;
	public String comments;
	public String is_love;
	public String link;
	public String is_exclusive;
	public String thumb_one;
	public String thumb_two;
	public String thumb_three;
	public String type;
	public String thumb_pic;
	public String intro;
	public String is_enshrine;
}
