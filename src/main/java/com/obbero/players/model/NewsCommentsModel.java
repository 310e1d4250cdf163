/*
 * Plain data holder for one news comment, with the same fields as a list comment plus a news_id
 * String.
 */
package com.obbero.players.model;

public class NewsCommentsModel {
	public String id;
	public String atlas_id;
	public String content;
	public String user_id;
	public String add_time;
	public String user_name;
	public String user_logo;
	public String news_id;
}
