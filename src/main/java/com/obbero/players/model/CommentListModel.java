/*
 * Plain data holder for one comment, storing ids, content, time and author fields as Strings.
 */
package com.obbero.players.model;

public class CommentListModel {
	public String id;
	public String atlas_id;
	public String content;
	public String user_id;
	public String add_time;
	public String user_name;
	public String user_logo;
}
