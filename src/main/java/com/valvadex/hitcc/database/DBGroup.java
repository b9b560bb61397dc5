/*
 * Defines the chatgroup table and converts ObjGroup objects to and from its rows: getValues for
 * inserts, three update builders for name and avatar, and getDBGroup for reading rows by column
 * position.
 */
package com.valvadex.hitcc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvadex.hitcc.model.ObjGroup;

import java.util.ArrayList;

public class DBGroup {
	final String TABLE_GROUP = "chatgroup";
	final String ID_GROUP = "_id";
	final String GROUP_ID = "groupid";
	final String GROUP_NAME = "groupname";
	final String GROUP_AVATOR = "groupavator";
	final String JOIN_TIME = "jointime";
	/**
	 * Readers use positions _id 0, groupid 1, groupname 2, groupavator 3, jointime 4, so column
	 * order here must match getDBGroup.
	 */
	final String CREATE_TABLE_GROUP = "create table chatgroup (_id integer primary key autoincrement, "
			+ "groupid text, "
			+ "groupname text, "
			+ "groupavator text, "
			+ "jointime integer);";
	public String getTableGroup(){
		return TABLE_GROUP;
	}
	public String getCreateTableGroup(){
		return CREATE_TABLE_GROUP;
	}
	
	public String getGroup_id(){
		return GROUP_ID;
	}
	
	public String getGroup_name(){
		return GROUP_NAME;
	}
	
	/**
	 * Returns the avatar column under the photo name used by ObjGroup.
	 */
	public String getGroup_photo(){
		return GROUP_AVATOR;
	}
	
	public String getJoin_time(){
		return JOIN_TIME;
	}

	/**
	 * Reads every remaining row into a list, empty if the cursor has none, and leaves the cursor
	 * open for the caller.
	 */
	public ArrayList<ObjGroup> getDBGroup(Cursor c) {
		ArrayList<ObjGroup> arrayList = new ArrayList<ObjGroup>();
		while (c.moveToNext()) {
			ObjGroup objGroup = new ObjGroup();
			objGroup.setGroup_id(c.getString(1));
			objGroup.setGroup_name(c.getString(2));
			objGroup.setGroup_photo(c.getString(3));
			objGroup.setJoin_time(c.getLong(4));
			arrayList.add(objGroup);
		}
		return arrayList;
	}

	/**
	 * Leaves out _id so SQLite assigns it on insert; groupid has no unique constraint, so repeated
	 * inserts of one group make duplicate rows.
	 */
	public ContentValues getValues(ObjGroup objGroup) {
		ContentValues values = new ContentValues();
		values.put(GROUP_ID, objGroup.getGroup_id());
		values.put(GROUP_NAME, objGroup.getGroup_name());
		values.put(GROUP_AVATOR, objGroup.getGroup_photo());
		values.put(JOIN_TIME, objGroup.getJoin_time());
		return values;
	}
	public ContentValues updateGroupName(ObjGroup objGroup) {
		ContentValues values = new ContentValues();
		values.put(GROUP_NAME, objGroup.getGroup_name());
		return values;
	}
	
	public ContentValues updateGroupAvator(ObjGroup objGroup) {
		ContentValues values = new ContentValues();
		values.put(GROUP_AVATOR, objGroup.getGroup_photo());
		return values;
	}
	
	/**
	 * Writes both columns at once, so a null name or photo in the object clears that column.
	 */
	public ContentValues updateGroupNameOrAvator(ObjGroup objGroup) {
		ContentValues values = new ContentValues();
		values.put(GROUP_NAME, objGroup.getGroup_name());
		values.put(GROUP_AVATOR, objGroup.getGroup_photo());
		return values;
	}	

}
