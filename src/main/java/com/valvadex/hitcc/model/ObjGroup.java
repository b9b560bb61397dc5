/*
 * Holds one chat group's id, name, photo and join time, with getters and setters. join_time is a
 * long starting at 0, so a group built without setJoin_time reads as joined at 0.
 */
package com.valvadex.hitcc.model;

/** Stand-in bean written from its callers: a saved chat group (local DB). */
public class ObjGroup {

	private String group_id;
	private String group_name;
	private String group_photo;
	private long join_time;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_photo() {
		return group_photo;
	}

	public void setGroup_photo(String group_photo) {
		this.group_photo = group_photo;
	}

	public long getJoin_time() {
		return join_time;
	}

	public void setJoin_time(long join_time) {
		this.join_time = join_time;
	}

}
