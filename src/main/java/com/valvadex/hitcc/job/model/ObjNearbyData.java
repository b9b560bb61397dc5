/*
 * Keeps every value as a string, distance and gender included, so callers parse or compare them as
 * text. Only friend_status has a setter, which makes it the one field that can change after the
 * object is built.
 */
package com.valvadex.hitcc.job.model;

/** Bean written from its callers: a person nearby (Gson, JSON nearByData[]); gender "True"/"False". */
public class ObjNearbyData {
	private String login_id;
	private String nick_name;
	private String avatar_link;
	private String gender;
	private String distance;
	private String friend_status;

	public String getLogin_id() { return login_id; }
	public String getNick_name() { return nick_name; }
	public String getAvatar_link() { return avatar_link; }
	public String getGender() { return gender; }
	public String getDistance() { return distance; }
	public String getFriend_status() { return friend_status; }
	public void setFriend_status(String friend_status) { this.friend_status = friend_status; }
}
