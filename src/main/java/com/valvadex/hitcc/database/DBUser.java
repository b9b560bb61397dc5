/*
 * Defines the user table and converts ObjUser objects to and from its rows, with getValues
 * building inserts and getDBUser reading one user back by column position.
 */
package com.valvadex.hitcc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvadex.hitcc.model.ObjUser;

public class DBUser {
	final String TABLE_USER = "user";
	final String ID_USER = "_id";
	final String USER_LOGIN_ID = "loginid";
	final String USER_NAME = "username";
	final String USER_NICK_NAME = "usernickname";
	final String USER_IMGURL = "useravatar";
	final String USER_ID = "user_id";
	/**
	 * loginid is unique, so a second insert with the same login id conflicts with the stored row.
	 * Readers use positions loginid 1, username 2, usernickname 3, user_id 4, useravatar 5.
	 */
	final String CREATE_TABLE_USER = "create table user (_id integer primary key autoincrement, "
			+ "loginid text unique, "
			+ "username text, "
			+ "usernickname text, "
			+ "user_id text, "
			+ "useravatar text" + ");";

	public String getTableUser(){
		return TABLE_USER;
	}
	
	public String getCreateTableUser(){
		return this.CREATE_TABLE_USER;
	}
	
	public String getUserLoginId(){
		return this.USER_LOGIN_ID;
	}
	
	public String getUserName(){
		return this.USER_NAME;
	}
	
	public String getUserNickName(){
		return this.USER_NICK_NAME;
	}
	
	public String getUserImgurl(){
		return this.USER_IMGURL;
	}
	
	/**
	 * Returns the last row's user, or null when the cursor is empty; since loginid is unique, a
	 * query filtered on it yields at most one row.
	 */
	public ObjUser getDBUser(Cursor c){
		ObjUser objUser = null;
		while (c.moveToNext()) {
			objUser = new ObjUser();
			objUser.setLoginId(c.getString(1));
			objUser.setName(c.getString(2));
			objUser.setNickName(c.getString(3));
			objUser.setUser_id(c.getString(4));
			objUser.setImgUrl(c.getString(5));
		}
		return objUser;
	}
	
	public ContentValues getValues(ObjUser objUser){
		ContentValues values = new ContentValues();
		values.put(USER_LOGIN_ID, objUser.getLoginId());
		values.put(USER_NAME,objUser.getName());
		values.put(USER_NICK_NAME, objUser.getNickName());
		values.put(USER_ID, objUser.getUser_id());
		values.put(USER_IMGURL, objUser.getImgUrl());
		return values;
	}
}
