/*
 * Plain data holder for one video news entry, storing its id, thumbnail, title, source, flag,
 * intro and link.
 */
package com.obbero.players.model;

public class VideoNewsModel {
	public String id;
	public String thumb_pic;
	public String title;
	public String from; 
	public String is_exclusive;
	public String intro;
	public String link;
}
