/*
 * Defines the friend table and builds insert values from an ObjFriend, tagging each row with the
 * login id active at the time of the call so that friends of different accounts share one table.
 */
package com.valvadex.hitcc.database;

import android.content.ContentValues;

import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.GlobalVariables;

public class DBFriend {
	public final String TABLE_FRIEND = "friend";
	public final String ID_FRIEND = "_id";	
	public final String FRIEND_ID = "friend_id";
	public final String FRIEND_PINYIN = "friend_pinYin";
	public final String FRIEND_CURRENTLOGINID = "current_loginId";
	public final String USER_ID = "user_id";
	/**
	 * friend_id is unique across the whole table, not per login id, so inserting a friend_id
	 * already present, whatever its current_loginId, violates the constraint.
	 */
	final String CREATE_TABLE_FRIEND = "create table friend (_id integer primary key autoincrement, " 
			+ "friend_id text unique, " 
			+ "friend_pinYin text, "
			+ "user_id text, "
			+ "current_loginId text" + "); ";
	
	public String getCreateTableFriend(){
		return this.CREATE_TABLE_FRIEND;
	}
	
	public String getTableFriend(){
		return this.TABLE_FRIEND;
	}
	
	public String getIdFriend(){
		return this.ID_FRIEND;
	}
	
	public String getFriendId(){
		return this.FRIEND_ID;
	}
	
	public String getFriendPinYin(){
		return this.FRIEND_PINYIN;
	}
	
	public String getFriendCurrentLoginId(){
		return this.FRIEND_CURRENTLOGINID;
	}
	public String getUSER_ID() {
		return USER_ID;
	}

	public ContentValues getValues(ObjFriend objFriend) {
		ContentValues values = new ContentValues();
		values.put(FRIEND_ID, objFriend.getFriend_id());
		values.put(FRIEND_PINYIN, objFriend.getFriend_pinyin());
		values.put(USER_ID, objFriend.getUser_id());
		//当前使用这个登录帐号绑定的好友，如果使用另一个帐号登录则显示另一些好友
		values.put(FRIEND_CURRENTLOGINID, GlobalVariables.LOGIN_ID);
		return values;
	}

}
