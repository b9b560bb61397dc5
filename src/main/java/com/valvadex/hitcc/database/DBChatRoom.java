/*
 * Defines the chatroom table, which keeps one row per single or group conversation with its name,
 * avatar, last message, update time and read and display flags, and converts ObjChatRoom objects
 * to and from its rows. getValues and getGroupValues build inserts, each update method builds
 * values for a chosen subset of columns so an update leaves the others alone, and getDBChatRoom
 * and getChatRoom read rows by column position. Those positions follow CREATE_TABLE_CHATROOM with
 * _id at 0.
 */
package com.valvadex.hitcc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvadex.hitcc.model.ObjChatRoom;

import java.util.ArrayList;

public class DBChatRoom {
	final String TABLE_CHATROOM = "chatroom";
	final String ID_CHATROOM = "_id";
	final String CHATROOM_ID = "chatroomid";
	final String RECEIVER_ID = "receiverid";
	final String CHATROOM_NAME = "chatroomname";
	final String CHATROOM_AVATOR = "chatroomavator";
	final String IS_GROUP = "isgroupchat";
	final String LAST_MESSAGE = "lastmessage";
	final String UPDATE_TIME = "updatetime";
	final String GROUP_MEMBERS = "groupmembers";
	final String IS_READ = "isread";
	final String IS_DISPLAY = "isdisplay";
	/**
	 * Positions used by the readers: chatroomid 1, receiverid 2, chatroomname 3, chatroomavator 4,
	 * isgroupchat 5, lastmessage 6, updatetime 7, groupmembers 8, isread 9, isdisplay 10.
	 */
	final String CREATE_TABLE_CHATROOM = "create table chatroom (_id integer primary key autoincrement, "
			+ "chatroomid text, "
			+ "receiverid text, "
			+ "chatroomname text, " //如果是单聊用于存放用户昵称
			+ "chatroomavator text, "
			+ "isgroupchat integer, " //0 false就是单聊
			+ "lastmessage text, "
			+ "updatetime integer, "
			+ "groupmembers integer, "
			+ "isread integer, "
			+ "isdisplay integer" //1 true ,or 0 false
			+ ");";

	public String getIsRead() {
		return this.IS_READ;
	}

	public String getIsDisplay() {
		return this.IS_DISPLAY;
	}

	public String getGroupMembers() {
		return this.GROUP_MEMBERS;
	}

	public String getUpdateTime() {
		return this.UPDATE_TIME;
	}

	public String getChatRoomName() {
		return this.CHATROOM_NAME;
	}

	public String getChatRoomAvator() {
		return this.CHATROOM_AVATOR;
	}

	public String getTableChatRoom() {
		return this.TABLE_CHATROOM;
	}

	public String getLastMessage() {
		return this.LAST_MESSAGE;
	}

	public String getCreateTableChatRoom() {
		return this.CREATE_TABLE_CHATROOM;
	}

	public String getReceiverId() {
		return this.RECEIVER_ID;
	}

	public String getChatRoomId() {
		return this.CHATROOM_ID;
	}

	public String getIsGroup() {
		return this.IS_GROUP;
	}

	/**
	 * Writes every column except _id.
	 */
	public ContentValues getValues(ObjChatRoom objChatRoom) {
		ContentValues values = new ContentValues();
		values.put(CHATROOM_ID, objChatRoom.getChatRoomId());
		values.put(RECEIVER_ID, objChatRoom.getReceiverId());
		values.put(CHATROOM_NAME, objChatRoom.getChatRoomName());
		values.put(CHATROOM_AVATOR, objChatRoom.getChatRoomAvator());
		// The flag is stored as the text "1" or "0"; because the column is declared integer,
		// SQLite's type affinity converts it to the number 1 or 0, which the readers compare
		// against 1.
		if (objChatRoom.isGroup()) {
			values.put(IS_GROUP, "1");
		} else {
			values.put(IS_GROUP, "0");
		}
		values.put(LAST_MESSAGE, objChatRoom.getLastMessage());
		values.put(UPDATE_TIME, objChatRoom.getUpdateTime());
		values.put(GROUP_MEMBERS, objChatRoom.getGroupMemers());
		values.put(IS_READ, objChatRoom.isRead());
		values.put(IS_DISPLAY, objChatRoom.isDisplay());
		return values;
	}

	/**
	 * Unlike getValues, puts isGroup() as a boolean and leaves out lastmessage, isread and
	 * isdisplay; the schema gives those columns no default, so a row inserted from these values
	 * holds null there until an update method sets them.
	 */
	public ContentValues getGroupValues(ObjChatRoom objChatRoom) {
		ContentValues values = new ContentValues();
		values.put(CHATROOM_ID, objChatRoom.getChatRoomId());
		values.put(RECEIVER_ID, objChatRoom.getReceiverId());
		values.put(CHATROOM_NAME, objChatRoom.getChatRoomName());
		values.put(CHATROOM_AVATOR, objChatRoom.getChatRoomAvator());
		values.put(IS_GROUP, objChatRoom.isGroup());
		values.put(UPDATE_TIME, objChatRoom.getUpdateTime());
		values.put(GROUP_MEMBERS, objChatRoom.getGroupMemers());
		return values;
	}

	/**
	 * Sets last message, update time, display flag and read flag and nothing else, so name, avatar
	 * and group fields of the matched row stay as they are.
	 */
	public ContentValues updateValues(ObjChatRoom objChatRoom) {
		ContentValues values = new ContentValues();
		values.put(LAST_MESSAGE, objChatRoom.getLastMessage());
		values.put(UPDATE_TIME, objChatRoom.getUpdateTime());
		values.put(IS_DISPLAY, objChatRoom.isDisplay());
		values.put(IS_READ, objChatRoom.isRead());
		return values;
	}

	/**
	 * Same as updateValues but without isread, so the row's read state survives the update.
	 */
	public ContentValues updateMessageAndTime(ObjChatRoom objChatRoom) {
		ContentValues values = new ContentValues();
		values.put(LAST_MESSAGE, objChatRoom.getLastMessage());
		values.put(UPDATE_TIME, objChatRoom.getUpdateTime());
		values.put(IS_DISPLAY, objChatRoom.isDisplay());
		return values;
	}

	public ContentValues updateGroupName(ObjChatRoom objChatRoom) {
		ContentValues values = new ContentValues();
		values.put(CHATROOM_NAME, objChatRoom.getChatRoomName());
		return values;
	}

	public ContentValues updateGroupAvator(ObjChatRoom objChatRoom) {
		ContentValues values = new ContentValues();
		values.put(CHATROOM_AVATOR, objChatRoom.getChatRoomAvator());
		return values;
	}

	/**
	 * Writes name, avatar and update time together; a null name or avatar in the object becomes
	 * null in the row.
	 */
	public ContentValues updateGroupMessage(ObjChatRoom objChatRoom) {
		ContentValues values = new ContentValues();
		values.put(CHATROOM_NAME, objChatRoom.getChatRoomName());
		values.put(CHATROOM_AVATOR, objChatRoom.getChatRoomAvator());
		values.put(UPDATE_TIME, objChatRoom.getUpdateTime());
		return values;
	}

	/**
	 * Takes raw ints instead of booleans, so callers pass 1 or 0 directly; the readers treat only
	 * 1 as true.
	 */
	public ContentValues updateGroupIsDisplayOrRead(int isDisplay, int isRead,
			String lastMessage) {
		ContentValues values = new ContentValues();
		values.put(IS_DISPLAY, isDisplay);
		values.put(IS_READ, isRead); // 1 is read
		values.put(LAST_MESSAGE, lastMessage);
		return values;
	}

	// 在会话界面的删除聊天
	public ContentValues updateChatRoomForDelete(int isDisplay, int isRead) {
		ContentValues values = new ContentValues();
		values.put(IS_DISPLAY, isDisplay); // 0 is not display
		values.put(IS_READ, isRead); // 1 is read
		// Replaces the stored last message with the fixed text "txt" rather than a caller value.
		values.put(LAST_MESSAGE, "txt");
		return values;
	}

	//更新聊天的阅读状态
	public ContentValues updateGroupIsRead(int isRead) {
		ContentValues values = new ContentValues();
		values.put(IS_READ, isRead); // 1 is read
		return values;
	}

	/**
	 * Reads all remaining rows into a list, empty if there are none, and leaves the cursor open;
	 * flags are true only for the value 1.
	 */
	public ArrayList<ObjChatRoom> getDBChatRoom(Cursor c) {
		ArrayList<ObjChatRoom> arrayList = new ArrayList<ObjChatRoom>();
		while (c.moveToNext()) {
			ObjChatRoom objChat = new ObjChatRoom();
			objChat.setChatRoomId(c.getString(1));
			objChat.setReceiverId(c.getString(2));
			objChat.setChatRoomName(c.getString(3));
			objChat.setChatRoomAvator(c.getString(4));
			objChat.setGroup(c.getInt(5) == 1 ? true : false);
			objChat.setLastMessage(c.getString(6));
			objChat.setUpdateTime(c.getLong(7));
			objChat.setGroupMemers(c.getInt(8));
			objChat.setRead(c.getInt(9) == 1 ? true : false);
			objChat.setDisplay(c.getInt(10) == 1 ? true : false);
			arrayList.add(objChat);
		}
		return arrayList;
	}

	/**
	 * Keeps only the last row the cursor yields and returns null for an empty cursor.
	 */
	public ObjChatRoom getChatRoom(Cursor c) {
		ObjChatRoom objChat = null;
		while (c.moveToNext()) {
			objChat = new ObjChatRoom();
			objChat.setChatRoomId(c.getString(1));
			objChat.setReceiverId(c.getString(2));
			objChat.setChatRoomName(c.getString(3));
			objChat.setChatRoomAvator(c.getString(4));
			objChat.setGroup(c.getInt(5) == 1 ? true : false);
			objChat.setLastMessage(c.getString(6));
			objChat.setUpdateTime(c.getLong(7));
			objChat.setGroupMemers(c.getInt(8));
			objChat.setRead(c.getInt(9) == 1 ? true : false);
			objChat.setDisplay(c.getInt(10) == 1 ? true : false);
		}
		return objChat;
	}

}
