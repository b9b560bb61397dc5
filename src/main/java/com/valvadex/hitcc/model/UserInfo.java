package com.valvadex.hitcc.model;

import java.io.Serializable;

/** Stand-in bean written from its callers: a person in a contact group; field names are the JSON keys. */
public class UserInfo implements Serializable {

	private String user_account;
	private String display_name;
	private String nick_name;
	private String avatar_link;

	public String getUser_account() {
		return user_account;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getAvatar_link() {
		return avatar_link;
	}

}
