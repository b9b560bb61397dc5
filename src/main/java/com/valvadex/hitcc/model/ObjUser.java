package com.valvadex.hitcc.model;

import java.io.Serializable;

/** Stand-in bean written from its callers: a chat user (local DB, group member JSON, "object" extra). */
public class ObjUser implements Serializable {

	private String loginId;
	private String name;
	/** "" rather than null: the profile screens call length() on it for a fresh object. */
	private String nickName = "";
	private String imgUrl;
	private String user_id;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
