/*
 * Maps push-notification records to and from a SQLite table. The table and column names and the
 * create statement are kept here, getValues turns an ObjPushNotif into ContentValues for writes,
 * and getDBPushNotif reads rows back into objects.
 */
package com.valvadex.hitcc.job.home;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvadex.hitcc.job.model.ObjPushNotif;

import java.util.ArrayList;

public class DBPushNotif {
	public final String TABLE_PUSH_NOTIF = "pushnotif", 
			ID_PUSH_NOTIF = "_id", PUSH_NOTIF_ID = "pushnotifid",
			PUSH_NOTIF_TYPE = "pushnotiftype", PUSH_NOTIF_ID_RELATED = "pushnotifrelated",
			PUSH_NOTIF_ID_PARENT = "pushnotifparent";
	/**
	 * The type column is unique, so at most one row per notification type can exist, and a second
	 * insert with the same type conflicts.
	 */
	final String CREATE_TABLE_PUSH_NOTIF = "create table " + TABLE_PUSH_NOTIF
			+ " (" + ID_PUSH_NOTIF + " integer primary key autoincrement, " +
			PUSH_NOTIF_ID + " text, "+ PUSH_NOTIF_TYPE + " text unique, "
			+ PUSH_NOTIF_ID_RELATED + " text, "+ PUSH_NOTIF_ID_PARENT + " text);";
	
	public DBPushNotif() {
		super();
	}
	
	public ContentValues getValues(ObjPushNotif objPushNotif) {
		ContentValues values = new ContentValues();
		values.put(PUSH_NOTIF_ID, objPushNotif.getId());
		values.put(PUSH_NOTIF_TYPE, objPushNotif.getType());
		values.put(PUSH_NOTIF_ID_RELATED, objPushNotif.getIdRelated());
		values.put(PUSH_NOTIF_ID_PARENT, objPushNotif.getIdParent());
		return values;
	}
	
	public ArrayList<ObjPushNotif> getDBPushNotif(Cursor cursor) {
		ArrayList<ObjPushNotif> list = new ArrayList<ObjPushNotif>();
		
		// Reads from the cursor's current position onward and leaves the cursor open; an empty
		// cursor yields an empty list.
		while(cursor.moveToNext()){
			ObjPushNotif objPushNotif = new ObjPushNotif();
			// Indexes 1 to 4 assume the cursor holds all columns in create order, with index 0
			// being the skipped _id.
			objPushNotif.setId(cursor.getString(1));
			objPushNotif.setType(cursor.getString(2));
			objPushNotif.setIdRelated(cursor.getString(3));
			objPushNotif.setIdParent(cursor.getString(4));
			list.add(objPushNotif);
		}
		
		return list;
	}
	
	public String getCreateTablePushNotif() {
		return CREATE_TABLE_PUSH_NOTIF;
	}
	
	public String getTablePushNotif() {
		return TABLE_PUSH_NOTIF;
	}

	public String getIdPushNotif() {
		return ID_PUSH_NOTIF;
	}

	public String getPushNotifId() {
		return PUSH_NOTIF_ID;
	}
	
	public String getPushNotifType() {
		return PUSH_NOTIF_TYPE;
	}
	
	public String getPushNotifIdRelated() {
		return PUSH_NOTIF_ID_RELATED;
	}
	
	public String getPushNotifIdParent() {
		return PUSH_NOTIF_ID_PARENT;
	}
}
