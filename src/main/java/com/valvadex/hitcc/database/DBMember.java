/*
 * Defines the member table, which links member ids to chat room ids, and converts ObjMember
 * objects to and from its rows; the readers take chatroomid from position 1 and memberId from
 * position 2, after _id at 0.
 */
package com.valvadex.hitcc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvadex.hitcc.model.ObjMember;

import java.util.ArrayList;

public class DBMember {
	final String TABLE_MEMBER = "member";
	final String ID_CHATROOM = "_id";
	final String CHATROOM_ID = "chatroomid";
	final String MEMBER_ID = "memberId";
	/**
	 * No unique constraint covers the pair, so inserting the same member for the same room twice
	 * stores two rows.
	 */
	final String CREATE_TABLE_MEMBER = "create table member (_id integer primary key autoincrement, "
			+ "chatroomid text, "
			+ "memberId text" + ");";
	
	public String getTableMember() {
		return TABLE_MEMBER;
	}
	public String getChatRoomId() {
		return CHATROOM_ID;
	}
	public String getMemberId() {
		return MEMBER_ID;
	}
	public String getCreateTableMember(){
		return this.CREATE_TABLE_MEMBER;
	}

	public ContentValues getValues(ObjMember objMember) {
		ContentValues values = new ContentValues();
		values.put(CHATROOM_ID, objMember.getChatRoomId());
		values.put(MEMBER_ID, objMember.getMemberId());
		return values;
	}
	
	/**
	 * Keeps only the last row read and returns null if the cursor is empty.
	 */
	public ObjMember getObjMember(Cursor c) {
		ObjMember objMember = null;
		while (c.moveToNext()) {
			objMember = new ObjMember();
			objMember.setChatRoomId(c.getString(1));
			objMember.setMemberId(c.getString(2));
		}
		return objMember;
	}
	
	/**
	 * Collects all remaining rows, for example every member of one room when the query filters on
	 * chatroomid.
	 */
	public ArrayList<ObjMember> getGroupMembers(Cursor c) {
		ArrayList<ObjMember> arrayList = new ArrayList<ObjMember>();
		while (c.moveToNext()) {
			ObjMember objMember = new ObjMember();
			objMember.setChatRoomId(c.getString(1));
			objMember.setMemberId(c.getString(2));
			arrayList.add(objMember);
		}
		return arrayList;
	}

}
