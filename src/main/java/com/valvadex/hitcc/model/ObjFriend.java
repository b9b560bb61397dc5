/*
 * Adds friend id, pinyin, sort key, status and email to the fields inherited from ObjUser, each a
 * plain string with a getter and setter. Nothing here derives sortKey from friend_pinyin; callers
 * set each one separately, so the two can differ.
 */
package com.valvadex.hitcc.model;

/** Stand-in bean written from its callers: a contact; an ObjUser plus friend fields. */
public class ObjFriend extends ObjUser {

	private String friend_id;
	private String friend_pinyin;
	private String sortKey;
	private String status;
	private String email;

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getFriend_pinyin() {
		return friend_pinyin;
	}

	public void setFriend_pinyin(String friend_pinyin) {
		this.friend_pinyin = friend_pinyin;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
